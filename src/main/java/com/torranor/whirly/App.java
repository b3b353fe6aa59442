/*
 * Keeps the running Application in a static field set in onCreate, so code that has no activity
 * can still reach a context and read the package's version name.
 */
package com.torranor.whirly;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The application object, kept so code without an activity (wpParser) can reach a context.
 */
public class App extends Application {
	private static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context context() {
		return instance;
	}

	/** The manifest's versionName. */
	public static String getVersion() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version is an empty string rather than an
			// exception.
			return "";
		}
	}
}
