/*
 * Checks NetworkUtil against Robolectric's shadowed connectivity, Wi-Fi and telephony services of
 * the test application. net() builds a NetworkInfo of a type and an up or down state, and sets its
 * type name by reflection. It registers the info for its type and makes it active only when up, so
 * a network going down leaves the active info in place until a test clears it. The tests cover
 * availability and type, the permission behind the type check, turning Wi-Fi on, and the 460 IMSI
 * prefix.
 */
package com.zm.download;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Network checks on Robolectric's connectivity, Wi-Fi and telephony services. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the app's ConnectivityManager, shared by net() and the tests.
	 */
	ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));

	/** Sets a network as a device reports it, with its type name, which Robolectric's leave null. */
	void net(int type, boolean up) {
		NetworkInfo n = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		// Sets NetworkInfo's private type name: "WIFI" for Wi-Fi and "MOBILE" for any other type.
		ReflectionHelpers.setField(n, "mTypeName", type == TYPE_WIFI ? "WIFI" : "MOBILE");
		cm.setNetworkInfo(type, n);
		// Only an up network is made active; a down one leaves the active info as it was.
		if (up)
			cm.setActiveNetworkInfo(n);
	}

	@Test
	public void availabilityAndTypeFollowTheConnections() {
		net(TYPE_WIFI, false);
		net(TYPE_MOBILE, true);
		assertTrue(NetworkUtil.checkNetworkAvailable(app));
		// An active mobile network is reported as "GPRS".
		assertEquals("GPRS", NetworkUtil.getNetWorkType(app));
		assertFalse(NetworkUtil.isWiFiActive(app));

		// Wi-Fi going up becomes the active network, so the type switches to "WIFI".
		net(TYPE_WIFI, true);
		assertEquals("WIFI", NetworkUtil.getNetWorkType(app));
		assertTrue(NetworkUtil.isWiFiActive(app));

		net(TYPE_WIFI, false);
		net(TYPE_MOBILE, false);
		// Needed because net(..., false) leaves the last active info set; with none active,
		// availability is false and the type is "Unknown".
		cm.setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.checkNetworkAvailable(app));
		assertEquals("Unknown", NetworkUtil.getNetWorkType(app));
	}

	@Test
	public void typeIsUnknownWithoutTheNetworkStatePermission() {
		net(TYPE_WIFI, true);
		// Emptying the package's requested permissions makes the type "Unknown" even with Wi-Fi
		// up.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = new String[0];
		assertEquals("Unknown", NetworkUtil.getNetWorkType(app));
	}

	@Test
	public void enableWiFiTurnsItOnUnlessItIsAlreadyEnabling() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// While Wi-Fi is already enabling, enableWiFi does not turn it on, so it still reads as
		// not enabled.
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLING);
		NetworkUtil.enableWiFi(app);
		assertFalse(NetworkUtil.isWiFiEnabled(app));

		// From the disabled state, enableWiFi does turn it on.
		shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_DISABLED);
		NetworkUtil.enableWiFi(app);
		assertTrue(NetworkUtil.isWiFiEnabled(app));
	}

	@Test
	public void aChineseImsiStartsWith460() {
		// Reading the subscriber id requires READ_PHONE_STATE, which is granted first.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A 460 prefix is true, a 310 prefix is false, and a null id is false.
		shadowOf(tm).setSubscriberId("460001234567890");
		assertTrue(NetworkUtil.judgeChina(app));
		shadowOf(tm).setSubscriberId("310260000000000");
		assertFalse(NetworkUtil.judgeChina(app));
		shadowOf(tm).setSubscriberId(null);
		assertFalse(NetworkUtil.judgeChina(app));
	}
}
