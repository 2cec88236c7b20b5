/*
 * Top of the paywall response: holds the optional paywallitems element. A response without it
 * yields a null getPaywallitems, so callers must check before iterating.
 */
package com.solnefen.modal.paywall;

import org.simpleframework.xml.Element;

import java.io.Serializable;

public class Results implements Serializable
{
	@Element(name="paywallitems", required=false)
    private PaywallItems paywallItems;

	public PaywallItems getPaywallitems() {
		return paywallItems;
	}

	public void setPaywallitems(PaywallItems paywallItems) {
		this.paywallItems = paywallItems;
	}

	@Override
	public String toString() {
		return "ClassPojo [paywallitems = " + paywallItems + "]";
	}
	
}
