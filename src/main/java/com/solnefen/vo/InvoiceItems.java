/*
 * One invoice line with name, price, quantity and tax amount, all held as strings, so callers work
 * out any totals after parsing them.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class InvoiceItems implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemName;
	private String price;
	/**
	 * A String, so a fractional or empty quantity is kept exactly as given.
	 */
	private String quantity;
	private String taxAmount;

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

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}
}
