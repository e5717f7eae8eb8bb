/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, with only the members this code calls
 * (AEEActivity, InputActivity, AEEUmeng). Nothing is sent anywhere: each event (its id and
 * label or map) and the time between a begin and its end are recorded here and logged.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** One recorded event; label or map may be null, duration is -1 for a plain event. */
	public static class Event {
		public final String id;
		public final String label;
		public final Map<String, String> map;
		public final long duration;

		Event(String id, String label, Map<String, String> map, long duration) {
			this.id = id;
			this.label = label;
			this.map = map;
			this.duration = duration;
		}

		@Override
		public String toString() {
			return "Event{id=" + id + ", label=" + label + ", map=" + map + ", duration=" + duration + "}";
		}
	}

	private static final List<Event> mEvents = new ArrayList<Event>();
	private static final HashMap<String, Long> mBegins = new HashMap<String, Long>();
	private static long mResumeTime = -1;

	public static synchronized void onResume(Context context) {
		mResumeTime = SystemClock.elapsedRealtime();
		Log.i("aee", "MobclickAgent onResume " + context.getClass().getName());
	}

	public static synchronized void onPause(Context context) {
		long time = mResumeTime < 0 ? 0 : SystemClock.elapsedRealtime() - mResumeTime;
		mResumeTime = -1;
		Log.i("aee", "MobclickAgent onPause " + context.getClass().getName() + " session " + time + "ms");
	}

	public static void onEvent(Context context, String id) {
		record(new Event(id, null, null, -1));
	}

	public static void onEvent(Context context, String id, String label) {
		record(new Event(id, label, null, -1));
	}

	public static void onEvent(Context context, String id, HashMap<String, String> map) {
		record(new Event(id, null, new HashMap<String, String>(map), -1));
	}

	public static synchronized void onEventBegin(Context context, String id) {
		mBegins.put(id, SystemClock.elapsedRealtime());
		Log.i("aee", "MobclickAgent onEventBegin " + id);
	}

	/** An end without its begin is logged and dropped. */
	public static synchronized void onEventEnd(Context context, String id) {
		Long begin = mBegins.remove(id);
		if (begin == null) {
			Log.i("aee", "MobclickAgent onEventEnd " + id + " without begin");
			return;
		}
		record(new Event(id, null, null, SystemClock.elapsedRealtime() - begin));
	}

	private static synchronized void record(Event event) {
		mEvents.add(event);
		Log.i("aee", "MobclickAgent " + event);
	}

	/** The events recorded so far, oldest first. */
	public static synchronized List<Event> getEvents() {
		return new ArrayList<Event>(mEvents);
	}

	/** Forgets the recorded events and open begins. */
	public static synchronized void reset() {
		mEvents.clear();
		mBegins.clear();
	}
}
