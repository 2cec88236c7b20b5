/*
 * Sends log messages to logcat and, when staging is on, also appends each one as a "tag : message"
 * line to flint_log.txt at the root of external storage. Every logging method drops null messages.
 */
package com.solnefen.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class FlintLog {

	private static PrintWriter logger;
	private static String TAG = "Flint";
	public static final boolean DOLOG = true;

	/**
	 * when true, log lines are also appended to a file on external storage
	 */
	private static boolean staging = false;

	/**
	 * The file line uses the tag "FlintLog", while logcat uses TAG, which is "Flint".
	 */
	public static void e(String msg) {
		if (msg != null) {
			appendToLog("FlintLog", msg);
			Log.e(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (msg != null) {
			appendToLog(tag, msg);
			Log.e(tag, msg);
		}
	}

	public static void d(String msg) {
		if (msg != null) {
			appendToLog("FlintLog", msg);
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (msg != null) {
			appendToLog(tag, msg);
			Log.d(tag, msg);
		}
	}

	public static void appendToLog(String tag, String text) {
		if (staging) {
			// The file is opened, written, flushed and closed on every call, so no handle stays
			// open between messages; write errors are ignored.
			logger = getWriter();
			try {
				if (logger != null) {
					logger.println(tag + " : " + text);
					logger.flush();
					logger.close();
				}
			} catch (Exception e) {
			}
		}
	}

	static PrintWriter getWriter() {
		File dir = new File(Environment.getExternalStorageDirectory() + "");

		// Get log file
		File logFile = new File(dir, "flint_log.txt");

		// Create logger
		try {
			// Append mode keeps earlier lines; if the file cannot be opened, the trace is printed
			// and the field keeps its previous value.
			FileOutputStream out = new FileOutputStream(logFile, true);
			logger = new PrintWriter(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return logger;
	}

	public static void clearLog() {
		try {
			File targetLocation = new File(
					Environment.getExternalStorageDirectory(),
					"flint_log.txt");
			// Deletes the log file; any error is ignored.
			targetLocation.delete();
		} catch (Exception e) {
		}
	}

}
