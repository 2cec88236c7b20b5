/*
 * Holds what the invoice screen collects: client, dates, terms, notes, billing and shipping
 * addresses, purchase order and copy recipients. Each is a plain String with a getter and setter
 * and no checks. Every field starts null, so a reader should expect null for anything the screen
 * did not fill.
 */
package com.solnefen.vo;

import java.io.Serializable;

/**
 * Invoice details entered on the invoice screen, passed on in a Bundle.
 */
public class InvoiceEntry implements Serializable {

	/**
	 * Fixed at 1, so an entry serialised before a field is added still reads back; removing or
	 * retyping a field can still make reading fail.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The client's key is kept alongside the typed name, email and phone; those are copies, and
	 * this class does not keep them in step with the client record.
	 */
	private String clientKey;
	private String clientName;
	private String email;
	private String phoneNumber;
	/**
	 * dueDate and paymentDue are separate strings; nothing here parses them or checks that they
	 * agree.
	 */
	private String dueDate;
	private String paymentDue;
	private String terms;
	private String notes;
	/**
	 * Billing and shipping each have their own address, city, state and zip, so copying one to the
	 * other is the caller's job.
	 */
	private String billingAddress;
	private String billingCity;
	private String billingState;
	private String billingZip;
	private String shippingAddress;
	private String shippingCity;
	private String shippingState;
	private String shippingZip;
	private String poNumber;
	/**
	 * One string for all copy recipients; any splitting into several addresses happens outside
	 * this class.
	 */
	private String ccRecipients;

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getPaymentDue() {
		return paymentDue;
	}

	public void setPaymentDue(String paymentDue) {
		this.paymentDue = paymentDue;
	}

	public String getTerms() {
		return terms;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getBillingAddress() {
		return billingAddress;
	}

	public void setBillingAddress(String billingAddress) {
		this.billingAddress = billingAddress;
	}

	public String getBillingCity() {
		return billingCity;
	}

	public void setBillingCity(String billingCity) {
		this.billingCity = billingCity;
	}

	public String getBillingState() {
		return billingState;
	}

	public void setBillingState(String billingState) {
		this.billingState = billingState;
	}

	public String getBillingZip() {
		return billingZip;
	}

	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}

	public String getShippingAddress() {
		return shippingAddress;
	}

	public void setShippingAddress(String shippingAddress) {
		this.shippingAddress = shippingAddress;
	}

	public String getShippingCity() {
		return shippingCity;
	}

	public void setShippingCity(String shippingCity) {
		this.shippingCity = shippingCity;
	}

	public String getShippingState() {
		return shippingState;
	}

	public void setShippingState(String shippingState) {
		this.shippingState = shippingState;
	}

	public String getShippingZip() {
		return shippingZip;
	}

	public void setShippingZip(String shippingZip) {
		this.shippingZip = shippingZip;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}

	public String getCcRecipients() {
		return ccRecipients;
	}

	public void setCcRecipients(String ccRecipients) {
		this.ccRecipients = ccRecipients;
	}
}
