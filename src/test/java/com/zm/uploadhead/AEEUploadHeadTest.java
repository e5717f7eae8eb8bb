/*
 * Walks the avatar flow. AEEUploadHeadHelper.takehead or takeheadex makes the game screen start
 * AEEUploadHead through the main looper. AEEUploadHead asks for a gallery pick or a camera shot,
 * then a crop, scales the crop to the requested size, saves it under the given name and sends
 * engine message 29. After takeheadex, takeHeadResultComm also sends a JSON message 27; after
 * takehead it sends none. The helper's static tick is reset before each test.
 */
package com.zm.uploadhead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.zm.ppldj.NewpplActivity;
import com.zm.stubs.MediaStoreStubProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The avatar: from the game screen to AEEUploadHead, a picture, a crop, the saved file and message 29. */
@RunWith(RobolectricTestRunner.class)
public class AEEUploadHeadTest {

	/**
	 * Field initializers run once per test instance, so each test gets a new game activity and its
	 * own head directory.
	 */
	NewpplActivity game = Robolectric.buildActivity(NewpplActivity.class).setup().get();
	File dir = new File(game.getFilesDir(), "head");
	AEEUploadHead head;

	@Before
	public void freshTick() {
		// takeHeadFrom ignores a call within 2 s of the last; the static tick outlives a test
		ReflectionHelpers.setStaticField(AEEUploadHeadHelper.class, "mLastActionTick", 0L);
		dir.mkdirs();
	}

	/** Starts the AEEUploadHead the game screen asked for (posted to the main looper); returns its first request. */
	IntentForResult startHead() {
		// The start is posted to the main looper, so the looper is drained first. The second
		// getNextStartedActivity returning null shows a flow makes exactly one start, which the
		// ignored-call test relies on.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(game).getNextStartedActivity();
		assertNull(shadowOf(game).getNextStartedActivity());
		head = Robolectric.buildActivity(AEEUploadHead.class, i).setup().get();
		return shadowOf(head).getNextStartedActivityForResult();
	}

	/** Answers the crop request for the picture with a 100x80 bitmap; returns the saved file's path. */
	String crop(Uri picture, int size, String name) {
		// The crop request must follow the pick or capture, for the same picture, with outputX
		// equal to the requested size.
		IntentForResult crop = shadowOf(head).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picture, crop.intent.getData());
		assertEquals(size, crop.intent.getIntExtra("outputX", 0));
		// The crop comes back as a 100x80 bitmap in the data extra. The saved file being size by
		// size, for example 32x32, shows AEEUploadHead scaled it.
		Bitmap cropped = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		shadowOf(head).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The tests pass dir both with and without a trailing slash; either way the picture must
		// be saved at this path.
		String saved = new File(dir, name).getPath();
		Bitmap b = BitmapFactory.decodeFile(saved);
		assertEquals(size, b.getWidth());
		assertEquals(size, b.getHeight());
		assertTrue(engineGot("message type=29 wparam=1 lparam=" + saved));
		assertTrue(head.isFinishing());
		return saved;
	}

	/**
	 * Matches by prefix, unlike the exact match in InputActivityTest.
	 */
	boolean engineGot(String prefix) {
		return ShadowLog.getLogsForTag("engine").stream().anyMatch(l -> l.msg.startsWith(prefix));
	}

	@Test
	public void galleryPictureIsCroppedScaledSavedAndSent() throws Exception {
		// Mode 0 goes to the gallery, and 32 by 32 is the requested output size.
		AEEUploadHeadHelper.takehead(dir.getPath() + "/", "me.png", 0, 32, 32);
		IntentForResult pick = startHead();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File photo = new File(dir, "photo.png");
		// Writes a real 100x80 PNG so the picked Uri points at an existing file.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(head).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		String saved = crop(Uri.fromFile(photo), 32, "me.png");
		// takehead asked for no JSON result
		AEEUploadHeadHelper.takeHeadResultComm(1, saved);
		assertFalse(engineGot("message type=27"));
	}

	@Test
	public void aCancelledPickSendsMinusOneAndACallSoonAfterIsIgnored() {
		AEEUploadHeadHelper.takehead(dir.getPath(), "me.png", 0, 32, 32);
		// The second call comes within 2 seconds of the first and is ignored, so startHead finds a
		// single AEEUploadHead start.
		AEEUploadHeadHelper.takehead(dir.getPath(), "me.png", 0, 32, 32);
		IntentForResult pick = startHead();
		shadowOf(head).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A cancelled pick sends wparam -1 with lparam null and finishes the activity without a
		// crop.
		assertTrue(engineGot("message type=29 wparam=-1 lparam=null"));
		assertTrue(head.isFinishing());
	}

	@Test
	public void cameraPhotoIsCroppedAndTakeheadexResultGoesAsJson() throws Exception {
		// Registers a stub provider under the MediaStore authority so the capture flow can make
		// its media entry.
		Robolectric.setupContentProvider(MediaStoreStubProvider.class, MediaStore.AUTHORITY);
		// Mode 1 goes to the camera.
		AEEUploadHeadHelper.takeheadex(dir.getPath(), "me.jpg", 1, 64, 64);
		IntentForResult shot = startHead();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// the platform made the camera's output file in dir (and gave the camera its media URI)
		File[] taken = dir.listFiles((d, n) -> n.endsWith(".jpg"));
		assertEquals(1, taken.length);
		shadowOf(head).receiveResult(shot.intent, Activity.RESULT_OK, null);
		String saved = crop(Uri.fromFile(taken[0]), 64, "me.jpg");
		// The camera's photo file is gone once the crop has been saved.
		assertFalse(taken[0].exists());
		AEEUploadHeadHelper.takeHeadResultComm(1, saved);
		// The saved path appears with each slash escaped as a backslash-slash, as a JSON encoder
		// writes it.
		assertTrue(engineGot("message type=27 wparam=3 lparam={\"ret\":1,\"imagepath\":\"" + saved.replace("/", "\\/") + "\"}"));
	}
}
