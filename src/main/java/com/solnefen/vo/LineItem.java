/*
 * Holds one line item as seven strings with plain accessors and no logic; OnlineTransaction and
 * Transaction each keep a list of these as their service items.
 */
package com.solnefen.vo;

import java.io.Serializable;

/**
 * Line item of a card transaction or online order.
 */
public class LineItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemType;
	private String itemName;
	/**
	 * Price, quantity and the three amounts are kept as the strings received; nothing here parses
	 * them or checks that subTotal, taxAmount and total agree.
	 */
	private String price;
	private String quantity;
	private String subTotal;
	private String taxAmount;
	private String total;

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	/**
	 * Same value as getSubTotal().
	 */
	public String getSubtotal() {
		// Both spellings read the one field, so a reader asking for property subTotal or for
		// subtotal gets the same value; only subTotal has a setter.
		return subTotal;
	}

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
