/*
 * Keeps the latest accelerometer reading and exposes each axis as a scaled integer. The
 * constructor builds a listener that overwrites x, y and z on every event; start registers it and
 * release unregisters it, and nStarted makes repeated calls harmless. While stopped, the last
 * reading (or 0 before any event) is returned.
 */
package com.zm.aee;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AEESensor{
	private SensorManager sensorMgr;
	private Sensor sensor;
	private SensorEventListener listener;
	private float x=0,y=0,z=0;
	private int nStarted=0;
	public AEESensor(Context context) {
		sensorMgr=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor=sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		 listener=new SensorEventListener(){
		 public void onSensorChanged(SensorEvent e){
			 x=e.values[0];
			 y=e.values[1];
			 z=e.values[2];
		   }
		 public void onAccuracyChanged(Sensor s,int accuracy){}
		 };
	}
	public void start() {
		if(nStarted==0) {
			sensorMgr.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
			nStarted=1;
		}
	}
	public void release() {
		if(nStarted==1) {
			sensorMgr.unregisterListener(listener);
			nStarted=0;
		}
	}
	public int getX() {
		// Scales by 50 and truncates, so a reading of 9.81 gives 490.
		return (int)(x*50f);
	}
	public int getY() {
		return (int)(y*50f);
	}
	public int getZ() {
		return (int)(z*50f);
	}
}
