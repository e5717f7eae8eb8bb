/*
 * Tests NewpplActivity as the game screen, reading what it tells the engine from the "engine" log
 * tag. One test drives the lifecycle, a touch and two orientation changes through an
 * ActivityController. Another posts what codes 0 to 3 do through the message handler, running them
 * by idling the main looper. A third sends connectivity broadcasts with shadowed network states.
 * The last checks the unzip flag written on external storage when the stored version differs from
 * the package's. Storage is mounted before each test because the flag is written there.
 */
package com.zm.ppldj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zm.aee.AEEView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game screen: engine lifecycle, the message handler, configuration, network and touches. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
	/**
	 * The file the activity writes on the first start of a new version.
	 */
	private final File flag = new File(Environment.getExternalStorageDirectory(), "zmaee/ppldj/0000232f/0000232f.upd");

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static List<String> engine() {
		return ShadowLog.getLogsForTag("engine").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void engineFollowsTheScreenAndItsInput() {
		ActivityController<NewpplActivity> controller = Robolectric.buildActivity(NewpplActivity.class).setup();
		NewpplActivity activity = controller.get();
		controller.pause();
		controller.resume();
		// setup() yields "created" and "resume"; the pause and resume then add two more, making
		// the first four entries.
		assertEquals(List.of("created", "resume", "pause", "resume"), engine().subList(0, 4));

		// A down event at (12, 34) with default pressure is logged with p=1.00.
		AEEView.screenView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0));
		assertTrue(engine().contains("touch action=0 count=1 id=0 x=12.0 y=34.0 p=1.00"));

		Configuration portrait = new Configuration(activity.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		controller.configurationChange(portrait);
		// A switch to portrait sends no message 16; the switch to landscape does send it, with
		// wparam 0.
		assertFalse(engine().contains("message type=16 wparam=0 lparam=null"));
		Configuration landscape = new Configuration(portrait);
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertTrue(engine().contains("message type=16 wparam=0 lparam=null"));

		controller.pause().stop().destroy();
		// After pause, stop and destroy, "destroy" is the engine's last entry.
		assertEquals("destroy", engine().get(engine().size() - 1));
	}

	@Test
	public void messageHandlerSwitchesFullScreenAndOrientation() {
		NewpplActivity activity = Robolectric.buildActivity(NewpplActivity.class).setup().get();
		// Both flags are checked together; message 1 must set both and message 0 must clear both.
		int both = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		activity.getMessageHandler().sendEmptyMessage(1);
		// Messages are only queued, so idling the main looper runs them before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(both, activity.getWindow().getAttributes().flags & both);
		activity.getMessageHandler().sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & both);
		activity.getMessageHandler().sendEmptyMessage(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Message 2 requests landscape and message 3 requests portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		activity.getMessageHandler().sendEmptyMessage(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	static void setNetwork(int type, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// Every network is marked available; only its state and detailed state vary.
		shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}

	@Test
	public void onlyALostNetworkIsReported() {
		Robolectric.buildActivity(NewpplActivity.class).setup();
		Context app = RuntimeEnvironment.getApplication();
		// With mobile still connected, losing Wi-Fi reports nothing.
		setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(engine().stream().anyMatch(m -> m.startsWith("message type=27")));

		// Once mobile is also down, message 27 is sent with wparam -1.
		setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(engine().contains("message type=27 wparam=-1 lparam=null"));

		// a device with no mobile network reports the loss of wifi as well
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With no mobile info at all, a disconnected Wi-Fi alone sends a second message 27.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, engine().stream().filter(m -> m.equals("message type=27 wparam=-1 lparam=null")).count());
	}

	@Test
	public void firstStartOfANewVersionWritesTheUnzipFlag() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The package is at version 5 while the preference holds 3, so the activity sees a new
		// version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("version_key_mm_ppldj_b6", 3).commit();
		Robolectric.buildActivity(NewpplActivity.class).setup();
		// The flag's first byte is 3, the stored value, not the package's 5.
		assertEquals(3, Files.readAllBytes(flag.toPath())[0]);

		// After the first start, a second start writes no new flag.
		flag.delete();
		Robolectric.buildActivity(NewpplActivity.class).setup();
		assertFalse(flag.exists());
	}
}
