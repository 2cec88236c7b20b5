/*
 * Plain holder of seven text values with getters and setters. Nothing is parsed, trimmed or
 * validated, so each value stays exactly as it was set. Serializable, so an instance can be put
 * whole into a Bundle and read back.
 */
package com.solnefen.partenerLaunch;

import java.io.Serializable;

/**
 * Values handed over by a partner app that launched this app.
 */
public class PartnerDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resellerId;
	/**
	 * An amount kept as text. Parsing it, and handling a null or non-numeric value, is left to the
	 * reader.
	 */
	private String enteredAmount;
	private String customerName;
	private String mobileNumber;
	private String emailId;
	/**
	 * Tax kept as text in the same way as the amount.
	 */
	private String taxEntered;
	private String productName;

	/**
	 * Returns null until the setter has run.
	 */
	public String getResellerId() {
		return resellerId;
	}

	public void setResellerId(String resellerId) {
		this.resellerId = resellerId;
	}

	public String getEnteredAmount() {
		return enteredAmount;
	}

	public void setEnteredAmount(String enteredAmount) {
		this.enteredAmount = enteredAmount;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getTaxEntered() {
		return taxEntered;
	}

	public void setTaxEntered(String taxEntered) {
		this.taxEntered = taxEntered;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
}
