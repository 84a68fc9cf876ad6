/*
 * Application subclass that adds nothing to the default startup.
 */
package com.exam.state;

import android.app.Application;

public class CitizenshipExamStateApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
