/*
 * Checks that AEESharetoWX.shareText starts an activity only when three conditions hold. The
 * target app, package com.tencent.mm, must be installed, its version code must be at least
 * 0x21020001, and the text must be non-empty. The started intent then carries the text and the
 * timeline scene.
 */
package com.zm.aee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Text shared to WeChat's timeline. */
@RunWith(RobolectricTestRunner.class)
public class AEESharetoWXTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * Registers the package name with the given long version code in the shadow package manager.
	 */
	void installWeChat(long versionCode) {
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.setLongVersionCode(versionCode);
		shadowOf(app.getPackageManager()).installPackage(wx);
	}

	@Test
	public void textGoesToTheTimelineOnlyWhenWeChatSupportsIt() {
		new AEESharetoWX(app).shareText("t", "hello"); // not installed
		installWeChat(0x21020000);
		new AEESharetoWX(app).shareText("t", "hello"); // too old for the timeline
		installWeChat(0x21020001);
		new AEESharetoWX(app).shareText("t", ""); // nothing to share
		// None of the three calls above started anything.
		assertNull(shadowOf(app).getNextStartedActivity());

		new AEESharetoWX(app).shareText("t", "hello");
		// The one activity started is addressed to the target package and carries the text as
		// EXTRA_TEXT.
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("hello", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra(WXAPIFactory.EXTRA_SCENE, 0));
	}
}
