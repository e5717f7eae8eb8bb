/*
 * Checks the login report. NewpplActivity's setup makes ZMPayUserHelper report the device to the
 * stub server, and forceUserMZPay then follows the server's answer. StubServers.start sets what
 * the stub answers, and getLastReport reads back the report so the test can check its imsi,
 * channel and appid. A second test maps IMSI prefixes to getNetwork values.
 */
package com.zm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.zm.Await;
import com.zm.ppldj.NewpplActivity;
import com.zm.ppldj.R;
import com.zm.stubs.StubServers;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The login report the game screen makes, and what the engine then asks of ZMPayUserHelper. */
@RunWith(RobolectricTestRunner.class)
public class ZMPayUserHelperTest {

	/**
	 * Sets the subscriber id that TelephonyManager returns; the report's imsi and getNetwork both
	 * depend on it.
	 */
	private static void setImsi(String imsi) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	@Test
	public void initReportsTheDeviceAndForceUserMZPayFollowsTheAnswer() throws Exception {
		setImsi("460001234567890");
		// With the stub started as 1, forceUserMZPay reaches 1; restarting it with 0 brings the
		// value back to 0.
		StubServers.start(1, 0);
		try {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the unzip flag goes there
			NewpplActivity game = Robolectric.buildActivity(NewpplActivity.class).setup().get();
			// The report goes out asynchronously, so the test polls for up to 10 seconds.
			Await.until(10000, () -> ZMPayUserHelper.forceUserMZPay() == 1);
			Map<String, String> report = StubServers.getLastReport();
			assertEquals("460001234567890", report.get("imsi"));
			assertEquals(game.getString(R.string.channel), report.get("channel"));
			assertEquals(String.valueOf(game.getResources().getInteger(R.integer.ppl_appid)), report.get("appid"));

			StubServers.start(0, 0);
			// A second init with the reported appid queries the stub again, which now answers 0.
			ZMPayUserHelper.getInstance(game).init(report.get("appid"), "");
			Await.until(10000, () -> ZMPayUserHelper.forceUserMZPay() == 0);
			// Every log line is checked to contain neither the reported imsi nor the clientip.
			for (ShadowLog.LogItem l : ShadowLog.getLogs()) // the device's ids go to the server only
				assertFalse(l.msg, l.msg.contains(report.get("imsi")) || l.msg.contains(report.get("clientip")));
		} finally {
			// Resets the stub to 0, 0 in finally so a failed assertion does not leave other tests
			// with a changed answer.
			StubServers.start(0, 0);
		}
	}

	@Test
	public void getNetworkFollowsTheImsisOperator() {
		ZMPayUserHelper.getInstance(RuntimeEnvironment.getApplication());
		// getInstance runs first with the application. An IMSI beginning 46002 gives network 1,
		// and one beginning 46001 gives 0.
		setImsi("460021234567890");
		assertEquals(1, ZMPayUserHelper.getNetwork());
		setImsi("460011234567890");
		assertEquals(0, ZMPayUserHelper.getNetwork());
	}
}
