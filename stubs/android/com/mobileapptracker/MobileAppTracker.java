/* Stand-in for TUNE's MobileAppTracker attribution SDK (served by no registry here): measures nothing. */
package com.mobileapptracker;

import android.app.Activity;

public class MobileAppTracker {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }

    public void measureAction(String event, double revenue, String currency, String reference) {
    }
}
