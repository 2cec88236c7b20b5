/*
 * Holds one online order as strings plus a list of LineItem service items, with getter/setter
 * pairs and no logic; unlike Transaction, every field's setter and getter share one property name.
 */
package com.solnefen.vo;

import java.io.Serializable;
import java.util.List;

public class OnlineTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Timestamps, amounts and card data are kept as the strings received; nothing here parses or
	 * formats them.
	 */
	private String creationTimestamp;
	private String key;
	private String orderNumber;
	private String orderType;
	private String orderStatus;
	private String userName;
	private String userEmail;
	private String userPhone;
	private String cardType;
	/**
	 * Holds only the last four digits as given; the class has no field for a full card number.
	 */
	private String cardLast4Digits;
	private String authCode;
	/**
	 * taxAmount, transactionFee and total are separate strings; the class never adds up the line
	 * items or checks total against them.
	 */
	private String taxAmount;
	private String transactionFee;
	private String total;
	/**
	 * The setter stores the very list it is given and the getter returns that same list, so
	 * changes made to it elsewhere show here; a null list stays null.
	 */
	private List<LineItem> serviceItems;

	public String getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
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

	public void setCardLast4Digits(String cardLast4Digits) {
		this.cardLast4Digits = cardLast4Digits;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getTransactionFee() {
		return transactionFee;
	}

	public void setTransactionFee(String transactionFee) {
		this.transactionFee = transactionFee;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<LineItem> getServiceItems() {
		return serviceItems;
	}

	public void setServiceItems(List<LineItem> serviceItems) {
		this.serviceItems = serviceItems;
	}
}
