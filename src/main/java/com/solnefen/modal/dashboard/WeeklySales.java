/*
 * Holds the weekly summary as display text plus the per-day totals. Simple-XML reads each value
 * from the element of the same name and leaves it null when absent.
 */
package com.solnefen.modal.dashboard;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Weekly sales summary of the dashboard; amounts are text.
 */
@Root(name = "weeklySales", strict = false)
public class WeeklySales {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "total", required = false)
    private String total;

    /**
     * Start and end dates arrive already formatted for display and are not parsed here.
     */
    @Element(name = "startDateDisplay", required = false)
    private String startDateDisplay;

    @Element(name = "endDateDisplay", required = false)
    private String endDateDisplay;

    /**
     * Holds one Daily per daily element, in document order. The number of days comes from the XML
     * and is not fixed here.
     */
    @Element(name = "dailyTotal", required = false)
    private DailyTotal dailyTotal;

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public String getStartDateDisplay() {
        return startDateDisplay;
    }

    public String getEndDateDisplay() {
        return endDateDisplay;
    }

    public DailyTotal getDailyTotal() {
        return dailyTotal;
    }

    @Override
    public String toString() {
        return "ClassPojo [title = " + title + ", total = " + total + ", startDateDisplay = " + startDateDisplay + ", endDateDisplay = " + endDateDisplay + ", dailyTotal = " + dailyTotal + "]";
    }
}
