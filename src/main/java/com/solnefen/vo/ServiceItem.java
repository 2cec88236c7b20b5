/*
 * Serializable holder for one line item of a charge. Name, amounts, tax, quantity, totals, key and
 * type are kept as strings, alongside three int fields for ordering, deletion selection and
 * custom-item marking. Each field is public and also has a plain getter and setter.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class ServiceItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String amount;
	/**
	 * Ordering is kept twice: displayOrder as text and displayOrederInt as an int. The class does
	 * not keep them in step, so setting one leaves the other unchanged.
	 */
	public String displayOrder;
	public String taxAmount;
	/**
	 * Accessors follow this spelling as getQuatinty and setQuatinty, so any reference to the
	 * quantity must use it.
	 */
	public String quatinty;
	public String totalAmount;
	public String subTotal;
	public String key;
	public String itemType;
	/**
	 * isTaxable is a String, not a boolean, and is returned exactly as stored.
	 */
	public String isTaxable;
	public String currencyAmount;
	public String totalCurrencyAmount; 
	public int displayOrederInt;  
	/**
	 * These int fields default to 0 until set; the class attaches no other meaning to their
	 * values.
	 */
	public int isSelectedForDeletion;  
	
	public int isCustomItem;


	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getQuatinty() {
		return quatinty;
	}

	public void setQuatinty(String quatinty) {
		this.quatinty = quatinty;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getIsTaxable() {
		return isTaxable;
	}

	public void setIsTaxable(String isTaxable) {
		this.isTaxable = isTaxable;
	}

	public String getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(String currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public String getTotalCurrencyAmount() {
		return totalCurrencyAmount;
	}

	public void setTotalCurrencyAmount(String totalCurrencyAmount) {
		this.totalCurrencyAmount = totalCurrencyAmount;
	} 
	
	public int getDisplayOrederInt() {
		return displayOrederInt;
	}

	public void setDisplayOrederInt(int displayOrederInt) {
		this.displayOrederInt = displayOrederInt;
	}
	
	public int getIsSelectedForDeletion() {
		return isSelectedForDeletion;
	}

	public void setIsSelectedForDeletion(int isSelectedForDeletion) {
		this.isSelectedForDeletion = isSelectedForDeletion;
	}
	
	public int getIsCustomItem() {
		return isCustomItem;
	}

	public void setIsCustomItem(int isCustomItem) {
		this.isCustomItem = isCustomItem;
	}
}
