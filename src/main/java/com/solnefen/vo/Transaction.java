/*
 * Holds one card transaction as strings plus a list of LineItem service items, with no logic. Four
 * fields are written through setters named differently from their getters. Bean-style tools
 * therefore see a write-only property and a read-only property for each: createDate and
 * creationTimestamp, cardLastFour and cardLast4Digits, contact and consumerContact, and
 * approvalCode and providerAuthCode.
 */
package com.solnefen.vo;

import java.io.Serializable;
import java.util.List;

/**
 * One card transaction of the transaction history. Each setter named after the server element
 * (setCreateDate, setCardLastFour, setContact, setApprovalCode) fills the field its getter reads.
 */
public class Transaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String creationTimestamp;
	private String key;
	/**
	 * amount, taxAmount and tipAmount are separate strings; nothing here sums them or derives
	 * netPayment from them.
	 */
	private String amount;
	private String taxAmount;
	private String tipAmount;
	private String itemName;
	private String chargeId;
	private String cardType;
	private String cardLast4Digits;
	/**
	 * consumerContact and consumerContactSms are independent: setContact fills only the first, and
	 * the Sms field has its own pair.
	 */
	private String consumerContact;
	private String consumerContactSms;
	private String memo;
	private String state;
	private String providerAuthCode;
	/**
	 * The gateway response is kept as one opaque string.
	 */
	private String paymentGatewayResponse;
	private String paymentType;
	private String defaultFeeString;
	/**
	 * feeApplied and netPayment are stored as given; the class never computes either one from
	 * amount or from the other.
	 */
	private String feeApplied;
	private String netPayment;
	private String firstName;
	private String lastName;
	private List<LineItem> serviceItems;

	public String getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * Anything built from the key creationTimestamp finds no setter of that name, so the value has
	 * to come in as createDate.
	 */
	public void setCreateDate(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(String tipAmount) {
		this.tipAmount = tipAmount;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getChargeId() {
		return chargeId;
	}

	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getCardLast4Digits() {
		return cardLast4Digits;
	}

	public void setCardLastFour(String cardLast4Digits) {
		this.cardLast4Digits = cardLast4Digits;
	}

	public String getConsumerContact() {
		return consumerContact;
	}

	public void setContact(String consumerContact) {
		this.consumerContact = consumerContact;
	}

	public String getConsumerContactSms() {
		return consumerContactSms;
	}

	public void setConsumerContactSms(String consumerContactSms) {
		this.consumerContactSms = consumerContactSms;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getProviderAuthCode() {
		return providerAuthCode;
	}

	public void setApprovalCode(String providerAuthCode) {
		this.providerAuthCode = providerAuthCode;
	}

	public String getPaymentGatewayResponse() {
		return paymentGatewayResponse;
	}

	public void setPaymentGatewayResponse(String paymentGatewayResponse) {
		this.paymentGatewayResponse = paymentGatewayResponse;
	}

	/**
	 * paymentType and defaultFeeString have setters and no getters, so they can be filled but not
	 * read back through accessors.
	 */
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setDefaultFeeString(String defaultFeeString) {
		this.defaultFeeString = defaultFeeString;
	}

	public String getFeeApplied() {
		return feeApplied;
	}

	public void setFeeApplied(String feeApplied) {
		this.feeApplied = feeApplied;
	}

	public String getNetPayment() {
		return netPayment;
	}

	public void setNetPayment(String netPayment) {
		this.netPayment = netPayment;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public List<LineItem> getServiceItems() {
		return serviceItems;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to it show through
	 * getServiceItems.
	 */
	public void setServiceItems(List<LineItem> serviceItems) {
		this.serviceItems = serviceItems;
	}
}
