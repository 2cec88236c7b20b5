/*
 * Binds the dashboard Summary element to three nested summary objects plus a hasData text flag,
 * filled by Simple XML from matching child element names. strict=false on the type lets the server
 * send further elements without breaking the read. Nothing here combines or checks the nested
 * summaries against each other or against hasData.
 */
package com.solnefen.modal.dashboard;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The Summary element of the dashboard results. Every child is optional; a nested summary that
 * was not sent is null.
 */
@Root(name = "Summary", strict = false)
public class Summary {
    @Element(name = "monthlySalesSummary", required = false)
    private MonthlySalesSummary monthlySalesSummary;

    /**
     * hasData is kept as raw text; nothing here turns it into a boolean, so callers compare the
     * string themselves and must allow for null.
     */
    @Element(name = "hasData", required = false)
    private String hasData;

    @Element(name = "monthlyInvoicesSummary", required = false)
    private MonthlyInvoicesSummary monthlyInvoicesSummary;

    @Element(name = "weeklySales", required = false)
    private WeeklySales weeklySales;

    public MonthlySalesSummary getMonthlySalesSummary() {
        return monthlySalesSummary;
    }

    public void setMonthlySalesSummary(MonthlySalesSummary monthlySalesSummary) {
        this.monthlySalesSummary = monthlySalesSummary;
    }

    public String getHasData() {
        return hasData;
    }

    public void setHasData(String hasData) {
        this.hasData = hasData;
    }

    public MonthlyInvoicesSummary getMonthlyInvoicesSummary() {
        return monthlyInvoicesSummary;
    }

    public void setMonthlyInvoicesSummary(MonthlyInvoicesSummary monthlyInvoicesSummary) {
        this.monthlyInvoicesSummary = monthlyInvoicesSummary;
    }

    public WeeklySales getWeeklySales() {
        return weeklySales;
    }

    public void setWeeklySales(WeeklySales weeklySales) {
        this.weeklySales = weeklySales;
    }

    @Override
    public String toString() {
        // Nested summaries print through their own toString, and a missing one prints as null.
        return "ClassPojo [monthlySalesSummary = " + monthlySalesSummary + ", hasData = " + hasData + ", monthlyInvoicesSummary = " + monthlyInvoicesSummary + ", weeklySales = " + weeklySales + "]";
    }
}
