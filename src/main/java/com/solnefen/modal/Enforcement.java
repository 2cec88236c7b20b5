package com.solnefen.modal;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Free-plan limit state sent under results: paywall is "true" once the limit is reached, remaining
 * is what is left of it. Both are kept as text.
 */
@Root(name = "enforcement", strict = false)
public class Enforcement implements Serializable {

    private static final long serialVersionUID = 1L;

    @Element(name = "paywall", required = false)
    private String paywall;

    @Element(name = "remaining", required = false)
    private String remaining;

    public String getPaywall() {
        return paywall;
    }

    public String getRemaining() {
        return remaining;
    }

    @Override
    public String toString() {
        return "ClassPojo [paywall = " + paywall + ", remaining = " + remaining + "]";
    }
}
