/*
 * Maps the coupons response's results element to two optional text fields, read by Simple XML in
 * its default strict mode, so an unmapped child element fails the read.
 */
package com.solnefen.modal.coupons;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "results")
public class Results {
    /**
     * The XML name is all lower case, firsttimestatus; the annotation, not the field name, decides
     * which element fills this field.
     */
    @Element(name = "firsttimestatus", required = false)
    private String firstTimeStatus;

    @Element(name = "coupons", required = false)
    private String coupons;

    public String getFirstTimeStatus() {
        return firstTimeStatus;
    }

    public void setFirstTimeStatus(String firsttimestatus) {
        this.firstTimeStatus = firsttimestatus;
    }

    public String getCoupons() {
        return coupons;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    @Override
    public String toString() {
        return "ClassPojo [firsttimestatus = " + firstTimeStatus + "]";
    }
}
