/* Stand-in for Crashlytics' crash reporter (served by no registry here): reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
