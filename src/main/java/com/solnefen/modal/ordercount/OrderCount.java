package com.solnefen.modal.ordercount;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of GET_OPEN_ONLINE_ORDERS_COUNT. The status element is not read here.
 */
@Root(name = "response", strict = false)
public class OrderCount {
    @Element(name = "results", required = false)
    private Results results;

    public Results getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "ClassPojo [results = " + results + "]";
    }
}
