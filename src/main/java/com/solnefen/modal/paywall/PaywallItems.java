/*
 * Wraps the list of paywall items. With inline set, each paywallitem element sits directly inside
 * the parent element with no extra wrapper, and Simple XML collects them in document order.
 */
package com.solnefen.modal.paywall;

import java.io.Serializable;
import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class PaywallItems implements Serializable
{
    @ElementList(entry = "paywallitem", inline = true)
    private ArrayList<PaywallItem> paywallitem;

    public ArrayList<PaywallItem> getPaywallitem() {
        return paywallitem;
    }

    public void setPaywallitem(ArrayList<PaywallItem> paywallItem) {
        this.paywallitem = paywallItem;
    }

    @Override
    public String toString() {
        return "ClassPojo [paywallitem = " + paywallitem + "]";
    }
}
