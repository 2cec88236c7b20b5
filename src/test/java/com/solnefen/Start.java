package com.solnefen;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start on the test host: `mvn -q test-compile exec:exec@start` runs StartRun, which
 * starts the stand-in server and the launcher, and prints the screen that the start reaches.
 */
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
