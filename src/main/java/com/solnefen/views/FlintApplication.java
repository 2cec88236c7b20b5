package com.solnefen.views;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import java.io.File;

public class FlintApplication extends Application {

	/** Set when a screen should go back to the dashboard once it resumes. */
	public static boolean gotoDashboard;
	/** Set while a test scan from the setup guide is running. */
	public static boolean isTestRun;

	private static FlintApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Constant.FILE_PATH_CREDENTIAL = new File(getFilesDir(), "credential").getPath();
	}

	/** A debuggable build talks to staging and lets screenshots be taken. */
	public static boolean isStagingBuild() {
		return instance != null && (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
