/*
 * Checks the status notification's lifecycle. NewpplActivity's setup requests NewpplStatusService,
 * and the test runs that service itself from the same intent. It fakes the process importance
 * ActivityManager reports. While the importance is background, the service shows one notification
 * titled ppldj whose content intent opens NewpplActivity; once it is foreground, the notification
 * goes away. The service reacts asynchronously, so waitFor polls the notification count.
 */
package com.zm.ppldj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/** The "app running" notification: shown while the game is in the background, hidden in front. */
@RunWith(RobolectricTestRunner.class)
public class NewpplStatusServiceTest {

	/**
	 * Replaces the running-process list with a single entry for this package, so the importance
	 * the service reads from ActivityManager is the one given here.
	 */
	static void setImportance(Context ctx, int importance) {
		RunningAppProcessInfo p = new RunningAppProcessInfo(ctx.getPackageName(), 1, null);
		p.importance = importance;
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	/**
	 * Polls up to 60 times at 100 ms, about 6 seconds. It returns the notifications even if the
	 * count was never reached, so the caller's size assertion reports the mismatch.
	 */
	static List<Notification> waitFor(ShadowNotificationManager nm, int count) throws InterruptedException {
		for (int i = 0; i < 60 && nm.size() != count; i++)
			Thread.sleep(100);
		return nm.getAllNotifications();
	}

	@Test
	public void notificationShowsInBackgroundAndHidesInForeground() throws Exception {
		NewpplActivity game = Robolectric.buildActivity(NewpplActivity.class).setup().get();
		Intent start = shadowOf(game).getNextStartedService();
		assertEquals(NewpplStatusService.class.getName(), start.getComponent().getClassName());
		ShadowNotificationManager nm = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
		setImportance(game, RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
		// The importance is set to background before the service starts, so its first look already
		// calls for the notification.
		ServiceController<NewpplStatusService> service = Robolectric.buildService(NewpplStatusService.class, start).create().startCommand(0, 1);
		try {
			List<Notification> shown = waitFor(nm, 1);
			assertEquals(1, shown.size());
			assertEquals("ppldj", shadowOf(shown.get(0)).getContentTitle());
			Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
			assertEquals(NewpplActivity.class.getName(), open.getComponent().getClassName());

			setImportance(game, RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
			assertEquals(0, waitFor(nm, 0).size());
		} finally {
			// Destroying in finally keeps the service from outliving a failed assertion.
			service.destroy();
		}
	}
}
