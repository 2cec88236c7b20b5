/*
 * Wraps the config response's results element, whose only mapped child is the optional
 * accessConfiguration element; the getter returns null when that child is missing, and Simple's
 * default strict mode fails the read on any other child.
 */
package com.solnefen.modal.config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "results")
public class Results {
    @Element(name = "accessConfiguration", required = false)
    private AccessConfiguration accessConfiguration;

    public AccessConfiguration getAccessConfiguration() {
        return accessConfiguration;
    }

    public void setAccessConfiguration(AccessConfiguration accessConfiguration) {
        this.accessConfiguration = accessConfiguration;
    }

    @Override
    public String toString() {
        return "ClassPojo [accessConfiguration = " + accessConfiguration + "]";
    }
}
