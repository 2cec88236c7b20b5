/* Stand-in for Urban Airship's push service (served by no registry here): no push channel, so no APID. */
package com.urbanairship.push;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private static boolean pushEnabled;

    public static PushManager shared() {
        return INSTANCE;
    }

    public static void enablePush() {
        pushEnabled = true;
    }

    public static void disablePush() {
        pushEnabled = false;
    }

    public String getAPID() {
        return null;
    }
}
