/*
 * Holds one payment method's key, timestamp, status, type, and account and identity numbers as
 * strings, with no logic.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private String creationTimestamp;
	private String isActive;
	private String paymentType;
	public String accountNumber;
	public String routingNumber;
	/**
	 * ssnNumber and taxIDNumber are plain private strings with accessor pairs, and they are part
	 * of the serialized form like every other field.
	 */
	private String ssnNumber;
	private String taxIDNumber;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * creationTimestamp, isActive and paymentType have setters and no getters, so they can be
	 * filled but are not read back through accessors.
	 */
	public void setCreationTimestamp(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getRoutingNumber() {
		return routingNumber;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	public String getSsnNumber() {
		return ssnNumber;
	}

	public void setSsnNumber(String ssnNumber) {
		this.ssnNumber = ssnNumber;
	}

	public String getTaxIDNumber() {
		return taxIDNumber;
	}

	public void setTaxIDNumber(String taxIDNumber) {
		this.taxIDNumber = taxIDNumber;
	}
}
