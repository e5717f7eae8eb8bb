/*
 * Process-wide Application object; its onCreate runs the base class setup first.
 */
package com.zm.aee;

import android.app.Application;

public class AEEApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		getApplicationContext();
	}
}
