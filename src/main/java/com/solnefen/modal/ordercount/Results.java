/*
 * Data holder that Simple XML fills from a results element. The order count stays raw text and
 * remains null when the ordersCount child is absent.
 */
package com.solnefen.modal.ordercount;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="results")
public class Results 
{
	@Element(name="ordersCount", required=false)
	private String ordersCount;

	public String getOrdersCount() {
		return ordersCount;
	}

	public void setOrdersCount(String ordersCount) {
		this.ordersCount = ordersCount;
	}

	@Override
	public String toString() {
		return "ClassPojo [ordersCount = " + ordersCount + "]";
	}
	
	
	
}
