/*
 * Runs the launch chain under Robolectric. StartCheckActivity checks free external storage, starts
 * UnzipLibraryActivity and finishes; the unzip activity copies the engine library into the files
 * dir and then starts NewpplActivity. Free space is faked by registering ShadowStatFs stats on the
 * external storage directory, and a storage state other than mounted is treated like too little
 * space. Another test checks that when a file blocks the unzip flag's folder on one NewpplActivity
 * start, a later start writes the flag.
 */
package com.zm.ppldj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.zm.aee.UnzipLibraryActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/** The launch, as the README starts it: storage check, library copy, game screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Registers 100000 total blocks and bytes/4096 free and available blocks, relying on the
	 * shadow's 4096-byte block size. For example, 64 MiB gives 16384 blocks and 2 MiB gives 512.
	 */
	static void setFreeSpace(long bytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, (int) (bytes / 4096), (int) (bytes / 4096));
	}

	@Test
	public void launchCopiesTheEngineAndStartsTheGame() throws Exception {
		// Sends Robolectric's log output to standard out so the launch's log lines show in the
		// test output.
		ShadowLog.stream = System.out;
		setFreeSpace(64L * 1024 * 1024);
		StartCheckActivity check = Robolectric.buildActivity(StartCheckActivity.class).setup().get();
		Intent unzip = shadowOf(check).getNextStartedActivity();
		assertEquals(UnzipLibraryActivity.class.getName(), unzip.getComponent().getClassName());
		assertTrue(check.isFinishing());

		UnzipLibraryActivity unzipActivity = Robolectric.buildActivity(UnzipLibraryActivity.class, unzip).setup().get();
		Intent game = null;
		// The copy finishes asynchronously. The loop polls up to 100 times, sleeping 50 ms and
		// draining the main looper each round, which gives the unzip activity about 5 seconds to
		// start the game.
		for (int i = 0; i < 100 && game == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			game = shadowOf(unzipActivity).getNextStartedActivity();
		}
		assertEquals(NewpplActivity.class.getName(), game.getComponent().getClassName());
		// libppldj.so in the app's files dir is where the copy lands; a non-empty file shows bytes
		// were written.
		File so = new File(RuntimeEnvironment.getApplication().getFilesDir(), "libppldj.so");
		assertTrue(so.length() > 0);

		Robolectric.buildActivity(NewpplActivity.class, game).setup();
		// The created message under the engine tag shows the game screen's setup reached the
		// engine.
		assertTrue(ShadowLog.getLogsForTag("engine").stream().anyMatch(l -> l.msg.equals("created")));
	}

	@Test
	public void unzipFlagThatCouldNotBeWrittenIsWrittenOnTheNextStart() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Path of the unzip flag's folder under external storage. Creating a plain file at that
		// path stops the first start from making the folder.
		File dir = new File(Environment.getExternalStorageDirectory(), "zmaee/ppldj/0000232f");
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile()); // a file where the flag's folder goes
		Robolectric.buildActivity(NewpplActivity.class).setup();
		// Removing the blocking file lets the second start create the folder and write the .upd
		// flag inside it.
		dir.delete();
		Robolectric.buildActivity(NewpplActivity.class).setup();
		assertTrue(new File(dir, "0000232f.upd").exists());
	}

	@Test
	public void fullStorageShowsTheErrorDialogAndStartsNothing() {
		// 2 MiB free is below what the check accepts, so it shows its error dialog with the
		// storage-full message and starts no activity.
		setFreeSpace(2L * 1024 * 1024);
		StartCheckActivity check = Robolectric.buildActivity(StartCheckActivity.class).setup().get();
		assertNull(shadowOf(check).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("手机存储空间不足，请整理后重试。", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void unmountedStorageCountsAsFull() {
		// No StatFs stats are registered here; the removed state alone is enough to bring up the
		// dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		StartCheckActivity check = Robolectric.buildActivity(StartCheckActivity.class).setup().get();
		assertNull(shadowOf(check).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
