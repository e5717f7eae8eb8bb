/*
 * Checks that AEESensor reports accelerometer readings scaled by 50 to whole numbers, and only
 * between start and release.
 */
package com.zm.aee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The accelerometer as the engine reads it. */
@RunWith(RobolectricTestRunner.class)
public class AEESensorTest {
	Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	ShadowSensorManager manager;

	void send(float... values) {
		manager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, values).build());
	}

	@Test
	public void readingsTimes50ArriveOnlyWhileStarted() {
		Context ctx = RuntimeEnvironment.getApplication();
		manager = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
		manager.addSensor(accel);
		AEESensor sensor = new AEESensor(ctx);
		// This reading arrives before start, so getX stays 0.
		send(3f, 3f, 3f);
		assertEquals(0, sensor.getX());
		sensor.start();
		send(1.5f, -9.81f, 0.2f);
		assertEquals(75, sensor.getX());
		// -9.81 times 50 is -490.5, which is reported as -490; 1.5 gives 75 and 0.2 gives 10.
		assertEquals(-490, sensor.getY());
		assertEquals(10, sensor.getZ());

		sensor.release();
		// release unregisters the listener, so later readings leave the last values in place, 75
		// for X.
		assertTrue(manager.getListeners().isEmpty());
		send(3f, 3f, 3f);
		assertEquals(75, sensor.getX());
	}
}
