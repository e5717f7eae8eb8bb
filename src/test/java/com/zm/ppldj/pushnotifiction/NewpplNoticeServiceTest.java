/*
 * Covers the push-message path. A User.action.AppSendMsgEx broadcast carrying this package's
 * hashCode and a msgJson extra starts NewpplNoticeService; the message is stored in the pmsg table
 * and later shown as a notification by the service's timer. tip builds one type-3 entry and
 * message wraps it in a push list. broadcast sends and drains the main looper, and stored reads
 * the table back. The services keep static mDbHelper and mPushMessageList fields across instances,
 * which the tests reach by reflection. Further tests cover the ShowWebView and StartDownload
 * broadcasts and the twin NoticeService.
 */
package com.zm.ppldj.pushnotifiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zm.Await;
import com.zm.aee.AEEWebViewActivity;
import com.zm.download.AEEDownloadManager;
import com.zm.push.datebase.DBHelper;
import com.zm.push.notification.NoticeService;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Push messages sent to the app by broadcast, stored, and shown by NewpplNoticeService's timer (first run after 6 s). */
@RunWith(RobolectricTestRunner.class)
public class NewpplNoticeServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A broadcast names its target by the package name's String.hashCode in packnamehashcode; as
	 * the other-package test shows, only this value starts this app's service.
	 */
	private final int own = app.getPackageName().hashCode();
	/**
	 * Set by start and destroyed in endProcess; it stays null in tests that never start the
	 * service.
	 */
	private ServiceController<NewpplNoticeService> service;

	/** Ends the "process": each test has its own data dir, so the service's static DBHelper must not outlive it. */
	@After
	public void endProcess() throws Exception {
		if (service != null) service.destroy();
		// Clearing the static field makes the next test's service open a new DBHelper on that
		// test's data dir.
		Field db = NewpplNoticeService.class.getDeclaredField("mDbHelper");
		db.setAccessible(true);
		db.set(null, null);
	}

	/**
	 * Formats today shifted by offset days as yyyy-MM-dd, the form show_begin and show_end take
	 * here. For example, day(-1) is yesterday and day(1) tomorrow.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A type-3 tip, begun yesterday, shown all day until showEnd. */
	static String tip(int seqid, String title, String showEnd, int showTimes) {
		// The title is inserted without escaping, so it must contain no quotes or backslashes.
		// show_times sets how many showings the tip gets, and a seqid of 0 is what the tests use
		// for a message without one.
		return "{\"canClear\":1,\"type\":3,\"icon\":0,\"tickerText\":\"" + title + "\",\"contentTitle\":\"" + title
				+ "\",\"contentText\":\"" + title + " text\",\"contentIntent\":\"\",\"show_times\":" + showTimes
				+ ",\"show_begin\":\"" + day(-1) + "\",\"show_end\":\"" + showEnd
				+ "\",\"day_show_begin\":\"00:00:00\",\"day_show_end\":\"23:59:59\",\"day_show_times\":5,\"month_show_times\":5,\"seqid\":"
				+ seqid + "}";
	}

	static String message(String tip) {
		// The fields around pushList are fixed, so two messages differ only in their tip. The
		// whole string is what the table stores and what stored is compared against.
		return "{\"lastUpdate\":\"2024-01-01 00:00:00\",\"req_interval\":60,\"show_interval\":1,\"pushList\":[" + tip + "]}";
	}

	/**
	 * Idling the main looper delivers the broadcast to its receiver before the caller looks for a
	 * started service or activity.
	 */
	void broadcast(String action, int packnamehashcode, String key, String value) {
		Intent intent = new Intent(action);
		intent.putExtra("packnamehashcode", packnamehashcode);
		intent.putExtra(key, value);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a message to this app; returns the service start it caused. */
	Intent send(int packnamehashcode, String json) {
		broadcast("User.action.AppSendMsgEx", packnamehashcode, "msgJson", json);
		// Null when the broadcast started no service, as happens for another package's hashCode.
		return shadowOf(app).getNextStartedService();
	}

	void start(Intent intent) {
		// Runs create and then startCommand with start id 1, as a first start would.
		service = Robolectric.buildService(NewpplNoticeService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Opens its own DBHelper, apart from the service's static one, and returns each row's
	 * msg_content in query order.
	 */
	List<String> stored() {
		DBHelper db = new DBHelper(app);
		db.open();
		List<String> rows = new ArrayList<String>();
		Cursor c = db.query("select msg_hashcode, msg_content from pmsg", null);
		while (c.moveToNext()) {
			// Each row's msg_hashcode must equal its content's String.hashCode, which checks how
			// the service keys the rows.
			assertEquals(c.getString(1).hashCode(), c.getInt(0));
			rows.add(c.getString(1));
		}
		c.close();
		db.close();
		return rows;
	}

	List<Notification> notifications() {
		return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
	}

	static String title(Notification n) {
		// Joins the notification's title and text extras with a slash, giving for example
		// Hello/Hello text.
		return n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void sentMessageIsStoredAndShownOnTheTimer() throws Exception {
		String json = message(tip(1, "Hello", day(1), 1));
		Intent started = send(own, json);
		assertEquals(NewpplNoticeService.class.getName(), started.getComponent().getClassName());
		start(started);
		assertEquals(List.of(json), stored());

		// A 15-second limit leaves room for the timer's first run 6 seconds after the service
		// starts.
		Await.until(15000, () -> notifications().size() == 1);
		assertEquals("Hello/Hello text", title(notifications().get(0)));
		// shown its show_times: it leaves the table
		Await.until(15000, () -> stored().isEmpty());
	}

	@Test
	public void expiredAndOtherPackagesMessagesAreNotShown() throws Exception {
		// Another package's hashCode starts nothing, so send returns null.
		assertNull(send("com.other.game".hashCode(), message(tip(2, "Other", day(1), 1))));
		// A show_end of 2000-01-01 is long past, so the message is stored but never due.
		String expired = message(tip(3, "Expired", "2000-01-01", 1));
		start(send(own, expired));
		assertEquals(List.of(expired), stored());

		// The aee log line that starts with do processPushTask marks a timer run. The extra 500 ms
		// lets any notification from that run be posted before the count is checked.
		Await.until(15000, () -> ShadowLog.getLogsForTag("aee").stream().anyMatch(l -> l.msg.startsWith("do processPushTask")));
		Thread.sleep(500);
		assertEquals(0, notifications().size());
	}

	@Test
	public void storedMessageComesBackOnceAfterARestart() throws Exception {
		// With show_times 2 the message has a second showing to give. The check after destroy
		// shows the row survives the service, as it would a process end.
		String json = message(tip(4, "Again", day(1), 2));
		Intent started = send(own, json);
		start(started);
		service.destroy();
		assertEquals(List.of(json), stored());

		start(started);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, NewpplNoticeService.class);
		// Listing the service as running is what lets the USER_PRESENT broadcast below start
		// nothing, as the null check confirms.
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
		broadcast(Intent.ACTION_USER_PRESENT, 0, "", "");
		assertNull(shadowOf(app).getNextStartedService());

		Await.until(15000, () -> notifications().size() == 1);
		assertEquals("Again/Again text", title(notifications().get(0)));
	}

	@Test
	public void messageWithoutSeqidIsHeldOnceAcrossStartCommands() throws Exception {
		start(send(own, message(tip(0, "Once", day(1), 1))));
		// A second startCommand with start id 2 must not add the same message again; the static
		// list still holds exactly one entry.
		service.startCommand(0, 2);
		Field list = NewpplNoticeService.class.getDeclaredField("mPushMessageList");
		list.setAccessible(true);
		assertEquals(1, ((List<?>) list.get(null)).size());
	}

	@Test
	public void messageWithTheSameSeqidReplacesTheStoredOne() throws Exception {
		start(send(own, message(tip(6, "Old", day(1), 1))));
		String json = message(tip(6, "New", day(1), 1));
		// Reuses seqid 6 while the first service is still running; the new message replaces the
		// stored row instead of adding a second one.
		send(own, json);
		assertEquals(List.of(json), stored());
	}

	@Test
	public void twinNoticeServiceReplacesTheStoredOneAndHoldsEachOnce() throws Exception {
		// NoticeService is a separate class with its own static fields. addAppMsgPush stores a
		// message directly, without a broadcast.
		ServiceController<NoticeService> twin = Robolectric.buildService(NoticeService.class).create();
		NoticeService.addAppMsgPush(app, message(tip(0, "Once", day(1), 1)));
		NoticeService.addAppMsgPush(app, message(tip(7, "Old", day(1), 1)));
		String json = message(tip(7, "New", day(1), 1));
		NoticeService.addAppMsgPush(app, json);
		twin.startCommand(0, 1);
		Field list = NoticeService.class.getDeclaredField("mPushMessageList");
		list.setAccessible(true);
		// Two held messages: the seqid-0 one, and seqid 7, whose New version replaced Old both in
		// the list and in the table.
		assertEquals(2, ((List<?>) list.get(null)).size());
		assertEquals(List.of(message(tip(0, "Once", day(1), 1)), json), stored());
		twin.destroy();
		// endProcess clears only NewpplNoticeService's helper, so NoticeService's static DBHelper
		// is cleared here.
		Field db = NoticeService.class.getDeclaredField("mDbHelper");
		db.setAccessible(true);
		db.set(null, null);
	}

	@Test
	public void showWebViewOpensThePage() {
		// The broadcast starts AEEWebViewActivity, whose content view holds the WebView as its
		// first child; that WebView loads the url.
		broadcast("User.action.ShowWebView", own, "url", "http://127.0.0.1/news.html");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(AEEWebViewActivity.class.getName(), page.getComponent().getClassName());
		AEEWebViewActivity activity = Robolectric.buildActivity(AEEWebViewActivity.class, page).setup().get();
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/news.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void startDownloadStartsTheDownload() throws Exception {
		// a server that takes the connection and never answers keeps the download running
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// Binds an ephemeral loopback port with a backlog of 1. Nothing ever reads from the
			// socket, so the download's request stays pending.
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/push/game.apk";
			broadcast("User.action.StartDownload", own, "url", url);
			// The toast text confirms the download was queued. A status beginning with 1| is taken
			// as the download running.
			assertEquals("加入下载队列", ShadowToast.getTextOfLatestToast());
			AEEDownloadManager downloads = AEEDownloadManager.GetInstance(app);
			try {
				Await.until(15000, () -> downloads.GetDownloadStatus(url).startsWith("1|"));
			} finally {
				// Stopping in finally ends the download before the server socket closes, even when
				// the wait times out.
				downloads.StopDownload(url);
			}
		}
		// Drains whatever the stop posted to the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
