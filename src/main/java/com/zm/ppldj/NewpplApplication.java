/*
 * Application subclass that adds nothing to the base startup.
 */
package com.zm.ppldj;

import android.app.Application;

public class NewpplApplication extends Application {
	  public void onCreate() {
	    super.onCreate();
	}
}
