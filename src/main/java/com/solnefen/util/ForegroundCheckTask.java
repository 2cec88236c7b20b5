/*
 * Reports on a background thread whether this app's process is currently marked as foreground by
 * ActivityManager.
 */
package com.solnefen.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

  @Override
  protected Boolean doInBackground(final Context... params) {
    // Only the first context is used, and its application context is taken.
    final Context context = params[0].getApplicationContext();
    return isAppOnForeground(context);
  }

  private boolean isAppOnForeground(final Context context) {
    final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
    // A null process list counts as not foreground.
    if (appProcesses == null) {
      return false;
    }
    final String packageName = context.getPackageName();
    for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      // Needs both foreground importance and a process name equal to the package name, so the
      // app's other processes do not match.
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName) ) {
        return true;
      }
    }
    return false;
  }
}
