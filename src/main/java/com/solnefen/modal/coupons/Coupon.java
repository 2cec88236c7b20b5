package com.solnefen.modal.coupons;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response envelope of GET_COUPONS_URL. The status element is not read here.
 */
@Root(name = "response", strict = false)
public class Coupon {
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
