/* Stand-in for the Nanigans ad-attribution SDK (served by no registry here): sends no events. */
package com.nanigans.android.sdk;

public class NanigansEventManager {

    public enum TYPE { USER, VISIT, PURCHASE }

    private static final NanigansEventManager INSTANCE = new NanigansEventManager();

    private String userId;

    public static NanigansEventManager getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void trackAppLaunch(NanigansEventParameter... parameters) {
    }

    public void trackUserRegistration(String userId, NanigansEventParameter... parameters) {
    }

    public void trackNanigansEvent(TYPE type, String name, NanigansEventParameter... parameters) {
    }
}
