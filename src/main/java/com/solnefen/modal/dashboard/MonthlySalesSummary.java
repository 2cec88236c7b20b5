/*
 * Carries the five values of the monthly sales summary as sent. None is parsed, and nothing here
 * checks that online, charges and invoices relate to total.
 */
package com.solnefen.modal.dashboard;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Monthly sales summary of the dashboard; amounts are text.
 */
@Root(name = "monthlySalesSummary", strict = false)
public class MonthlySalesSummary {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "total", required = false)
    private String total;

    /**
     * An amount kept as text, null when its element is absent.
     */
    @Element(name = "online", required = false)
    private String online;

    @Element(name = "charges", required = false)
    private String charges;

    @Element(name = "invoices", required = false)
    private String invoices;

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getOnline() {
        return online;
    }

    public String getCharges() {
        return charges;
    }

    public String getInvoices() {
        return invoices;
    }

    /**
     * Prints the raw field values, including any that are null.
     */
    @Override
    public String toString() {
        return "ClassPojo [title = " + title + ", total = " + total + ", online = " + online + ", charges = " + charges + ", invoices = " + invoices + "]";
    }
}
