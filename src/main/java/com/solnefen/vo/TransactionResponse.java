/*
 * Holds the fields of one charge result as strings with getter/setter pairs and no logic.
 */
package com.solnefen.vo;

import java.io.Serializable;

/**
 * Result of a charge request.
 */
public class TransactionResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and transactionId are distinct fields; setting one leaves the other unchanged.
	 */
	private String id;
	/**
	 * errorCode, errorString and userMessage are stored as received; nothing here decides success
	 * from them or from result.
	 */
	private String errorCode;
	/**
	 * isCouponRedeemed is a flag kept as text, not a boolean.
	 */
	private String isCouponRedeemed;
	private String errorString;
	private String userMessage;
	private String transactionId;
	/**
	 * Public and also behind an accessor pair, so direct field access and getCardTransactionKey
	 * read the same value.
	 */
	public String cardTransactionKey;
	private String result;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getIsCouponRedeemed() {
		return isCouponRedeemed;
	}

	public void setIsCouponRedeemed(String isCouponRedeemed) {
		this.isCouponRedeemed = isCouponRedeemed;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public String getUserMessage() {
		return userMessage;
	}

	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getCardTransactionKey() {
		return cardTransactionKey;
	}

	public void setCardTransactionKey(String cardTransactionKey) {
		this.cardTransactionKey = cardTransactionKey;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
