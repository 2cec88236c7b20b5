/* Stand-in for Fabric's SDK start-up (served by no registry here): starts nothing. */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics kit) {
    }
}
