package com.solnefen.modal.dashboard;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One day of the weekly sales chart; total is an amount as text.
 */
@Root(name = "daily", strict = false)
public class Daily {

    @Element(name = "total", required = false)
    private String total;

    public String getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "ClassPojo [total = " + total + "]";
    }
}
