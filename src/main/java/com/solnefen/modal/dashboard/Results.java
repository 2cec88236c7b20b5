/*
 * Maps the dashboard response's results element to an optional Summary and an optional enforcement
 * child; strict=false makes Simple skip any other elements instead of failing.
 */
package com.solnefen.modal.dashboard;

import com.solnefen.modal.Enforcement;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "results", strict = false)
public class Results {
    /**
     * The field shares its type's name, so inside this class a bare Summary used as a value means
     * this field.
     */
    @Element(name = "Summary", required = false)
    private Summary Summary;
    @Element(name = "enforcement", required = false)
    private Enforcement enforcement;

    public Enforcement getEnforcement() {
        return enforcement;
    }

    public void setEnforcement(Enforcement enforcement) {
        this.enforcement = enforcement;
    }

    public Summary getSummary() {
        return Summary;
    }

    public void setSummary(Summary Summary) {
        this.Summary = Summary;
    }

    @Override
    public String toString() {
        return "ClassPojo [Summary = " + Summary + "]";
    }
}
