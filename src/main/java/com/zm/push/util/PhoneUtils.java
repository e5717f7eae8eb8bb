/*
 * Reads values from a context given to getInfo: telephony identifiers, the app's version code,
 * integer and string resources, and the first IPv4 address of the device. Each getInfo call wraps
 * the context in a new instance, and every getter reads its value fresh.
 */
package com.zm.push.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.zm.charge.ExtendChargeUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class PhoneUtils {
	private Context mCtx;

	private PhoneUtils(Context ctx) {
		mCtx = ctx;
	}

	public static PhoneUtils getInfo(Context ctx) {
		return new PhoneUtils(ctx);
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getImsi() {
		return getTelephonyManager().getSubscriberId();
	}

	public String getIccid() {
		return getTelephonyManager().getSimSerialNumber();
	}

	public String getImei() {
		return getTelephonyManager().getDeviceId();
	}

	public int getApkVersion() {
		int version = 0;
		try {
			PackageInfo info = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
			// version stays 0 when the package manager cannot find this app's own package.
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public int getInteger(String name) {
		Resources rc = mCtx.getResources();
		int id = rc.getIdentifier(name, "integer", mCtx.getPackageName());
		// getIdentifier returns 0 when no integer resource has that name, and that becomes -1
		// here.
		if (id <= 0) return -1;
		return rc.getInteger(id);
	}

	public String getChannel() {
		return ExtendChargeUtil.GetResourceString(mCtx, "channel");
	}

	public String getClientIp() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			while (nets != null && nets.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// Only 4-byte addresses count, so 16-byte IPv6 addresses are skipped. The
					// first match in interface order wins.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Returns an empty string when no interface has a non-loopback IPv4 address, or when
		// listing the interfaces fails.
		return "";
	}
}
