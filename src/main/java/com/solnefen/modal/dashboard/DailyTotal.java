package com.solnefen.modal.dashboard;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The dailyTotal element: one daily element per day, no other wrapper.
 */
@Root(name = "dailyTotal", strict = false)
public class DailyTotal {

    @ElementList(entry = "daily", inline = true, required = false)
    private List<Daily> daily;

    public List<Daily> getDaily() {
        return daily;
    }

    @Override
    public String toString() {
        return "ClassPojo [daily = " + daily + "]";
    }
}
