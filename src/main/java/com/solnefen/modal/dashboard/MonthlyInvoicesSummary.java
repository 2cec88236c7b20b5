/*
 * Carries the five values of the monthly invoices summary as the server sent them. Nothing here
 * parses them or checks that paid, open and overdue relate to total.
 */
package com.solnefen.modal.dashboard;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Monthly invoices summary of the dashboard; amounts are text.
 */
@Root(name = "monthlyInvoicesSummary", strict = false)
public class MonthlyInvoicesSummary {

    /**
     * Display text, or null when the element is absent.
     */
    @Element(name = "title", required = false)
    private String title;

    @Element(name = "total", required = false)
    private String total;

    @Element(name = "paid", required = false)
    private String paid;

    @Element(name = "open", required = false)
    private String open;

    /**
     * Kept as text like the other amounts. Any number formatting or parsing is left to the reader.
     */
    @Element(name = "overdue", required = false)
    private String overdue;

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getPaid() {
        return paid;
    }

    public String getOpen() {
        return open;
    }

    public String getOverdue() {
        return overdue;
    }

    /**
     * Prints the raw field values, including any that are null.
     */
    @Override
    public String toString() {
        return "ClassPojo [title = " + title + ", total = " + total + ", paid = " + paid + ", open = " + open + ", overdue = " + overdue + "]";
    }
}
