/*
 * Sends analytics events to AEEUmeng and checks what the MobclickAgent stub records for each one.
 * event() packs an id, label, key and value into a Bundle. The test then sends one case per call,
 * in the order of the expected list. A non-empty label wins over the key. A JSON value becomes the
 * map in place of the key. Unparseable JSON or an empty id records nothing. A begin/end pair two
 * clock-seconds apart records a duration of 2000 ms.
 */
package com.zm.aee;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Analytics events as the engine sends them. */
@RunWith(RobolectricTestRunner.class)
public class AEEUmengTest {

	/**
	 * Every field is put even when null, so a null argument reads back as null through getString,
	 * the same as an absent key.
	 */
	static Bundle event(String evid, String label, String key, String value) {
		Bundle b = new Bundle();
		b.putString("evid", evid);
		b.putString("label", label);
		b.putString("key", key);
		b.putString("value", value);
		return b;
	}

	@Test
	public void eventsReachMobclickAgentInTheirForm() {
		// The agent's event list is reset first, so the asserted list holds only this test's
		// events.
		MobclickAgent.reset();
		AEEUmeng.SetContext(RuntimeEnvironment.getApplication());
		AEEUmeng.OnEvent(event("buy", "gold", "k", "v")); // the label wins
		// An empty label counts as none, so the key and value form the map {stage=3}.
		AEEUmeng.OnEvent(event("lv", "", "stage", "3"));
		AEEUmeng.OnEvent(event("lv", null, "stage", "{\"lv\":3}")); // the JSON's fields, key ignored
		AEEUmeng.OnEvent(event("lv", null, "stage", "{}")); // an empty map
		AEEUmeng.OnEvent(event("lv", null, "stage", "{bad}")); // nothing
		AEEUmeng.OnEvent(event("", "gold", null, null)); // nothing
		// A key with a null value gives no map at all (map=null), not an empty one.
		AEEUmeng.OnEvent(event("start", null, "stage", null));
		AEEUmeng.OnEventBegin(event("fight", null, null, null));
		// The shadow clock moves 2 s between begin and end, which OnEventEnd records as
		// duration=2000.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		AEEUmeng.OnEventEnd(event("fight", null, null, null));
		// Nine calls leave six records: the bad JSON and the empty id add none, and the begin/end
		// pair adds only one.
		assertEquals("[Event{id=buy, label=gold, map=null, duration=-1}, "
				+ "Event{id=lv, label=null, map={stage=3}, duration=-1}, "
				+ "Event{id=lv, label=null, map={lv=3}, duration=-1}, "
				+ "Event{id=lv, label=null, map={}, duration=-1}, "
				+ "Event{id=start, label=null, map=null, duration=-1}, "
				+ "Event{id=fight, label=null, map=null, duration=2000}]", MobclickAgent.getEvents().toString());
	}
}
