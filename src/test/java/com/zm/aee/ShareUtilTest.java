/*
 * Tests ShareUtil on a real NewpplActivity. addTextTarget installs fake activities that accept
 * ACTION_SEND text/plain in the shadow package manager. chooserPackages unwraps the next started
 * activity: a chooser whose EXTRA_INTENT is another chooser. It checks the text of the inner
 * chooser's first intent and collects the packages of that intent and of its initial intents.
 * engineGot scans the "engine" log tag for calls made to the engine. The tests cover which
 * installed targets are kept, when onlywx content goes to the engine's timeline instead of a
 * chooser, and the image intent that shareToTimeLine starts.
 */
package com.zm.aee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;

import com.zm.ppldj.NewpplActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Sharing from the game screen: the chooser of kept text targets, the timeline through the engine, WeChat's image share. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets a freshly set-up activity and
	 * package manager state.
	 */
	NewpplActivity game = Robolectric.buildActivity(NewpplActivity.class).setup().get();

	/** Installs an app whose activity takes ACTION_SEND text/plain. */
	void addTextTarget(String component) throws Exception {
		ComponentName cn = ComponentName.unflattenFromString(component);
		shadowOf(game.getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(game.getPackageManager()).addIntentFilterForActivity(cn, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
	}

	/** The packages of the started chooser's targets (a chooser in a chooser: its intent, then its initial ones). */
	Set<String> chooserPackages(String text) {
		// getNextStartedActivity also removes the intent from the shadow's queue, so each call
		// reads the next started one.
		Intent inner = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Intent first = inner.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(text, first.getStringExtra(Intent.EXTRA_TEXT));
		// Copied into a HashSet because Set.of is immutable; packages named twice collapse into
		// one entry.
		Set<String> packages = new HashSet<>(Set.of(first.getPackage()));
		for (Parcelable p : inner.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
			packages.add(((Intent) p).getPackage());
		return packages;
	}

	boolean engineGot(String start) {
		// Matches by prefix, so a caller can check either a call name alone or its full logged
		// arguments.
		return ShadowLog.getLogsForTag("engine").stream().anyMatch(l -> l.msg.startsWith(start));
	}

	@Test
	public void softShareOffersTheKeptTextTargets() throws Exception {
		// Eight targets are installed, but only the mms, email, tencent.blog and sina.weibo
		// packages must appear in the chooser.
		for (String c : new String[] { "com.android.mms/.Compose", "com.android.email/.Send", "com.tencent.blog/.Post",
				"com.sina.weibo/.Edit", "com.android.bluetooth/.opp.Launcher",
				"com.google.android.gm/.Compose", "com.tencent.mm/.ui.tools.ShareImgUI", "com.example.notes/.Note" })
			addTextTarget(c);
		// The content's commContent value, "play with me", becomes the shared EXTRA_TEXT.
		ShareUtil.softShare(game, "Come", "[\"commContent\":\"play with me\"]");
		assertEquals(Set.of("com.android.mms", "com.android.email", "com.tencent.blog", "com.sina.weibo"), chooserPackages("play with me"));
	}

	@Test
	public void onlyWxGoesToTheEngineTimelineOnceWeChatIsInstalled() throws Exception {
		addTextTarget("com.android.mms/.Compose");
		String content = "[\"wxContent\":\"come\",\"wxType\":\"1\",\"wxUrl\":\"u\",\"onlywx\":1]";
		// Without WeChat's share activity checkWeixin is false, so the onlywx content goes to the
		// chooser as plain text (the whole content string) and the engine gets no timeline call.
		assertFalse(ShareUtil.checkWeixin(game));
		ShareUtil.softShare(game, "T", content);
		assertEquals(Set.of("com.android.mms"), chooserPackages(content));
		assertFalse(engineGot("checkSupportTimeline"));

		// Installing com.tencent.mm's ShareImgUI is enough for checkWeixin to return true.
		addTextTarget("com.tencent.mm/.ui.tools.ShareImgUI");
		assertTrue(ShareUtil.checkWeixin(game));
		ShareUtil.softShare(game, "T", content);
		// With WeChat present no chooser is started at all.
		assertNull(shadowOf(game).getNextStartedActivity());
		// The engine gets a JSON built from the fields: wxType "1" becomes the number type 1,
		// wxContent becomes desc, wxUrl becomes contentvalue, and the title becomes remark.
		assertTrue(engineGot("showShareToTimeline title=T content={\"type\":1,\"desc\":\"come\",\"contentvalue\":\"u\",\"remark\":\"T\"}"));
	}

	@Test
	public void shareToTimeLineSendsWeChatTheScreenImage() {
		ShareUtil.shareToTimeLine(game, "x");
		Intent i = shadowOf(game).getNextStartedActivity();
		assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), i.getComponent());
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("image/*", i.getType());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "mainframe.jpg")),
				i.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
