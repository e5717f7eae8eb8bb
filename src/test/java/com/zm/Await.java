package com.zm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for what background threads make true, running the main looper's posts meanwhile. */
public final class Await {
	public static void until(long millis, BooleanSupplier done) throws InterruptedException {
		// Checks every 10 ms, so millis 1000 allows 100 checks. Each wait also runs the main
		// looper's posts.
		for (long i = 0; i < millis / 10 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
