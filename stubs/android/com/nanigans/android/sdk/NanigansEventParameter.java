/* Stand-in for the Nanigans ad-attribution SDK (served by no registry here): a name and a value. */
package com.nanigans.android.sdk;

public class NanigansEventParameter {

    private final String name;
    private final String value;

    public NanigansEventParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NanigansEventParameter(String name, int value) {
        this(name, String.valueOf(value));
    }
}
