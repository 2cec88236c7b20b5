package com.solnefen.modal.dashboard;

import com.solnefen.modal.Enforcement;

public class Results {
    /**
     * This field has the same name as its type. In expressions, Summary means this field, not the
     * class.
     */
    private Summary Summary;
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
