/*
 * Holds the four strings of one limit-check result with plain accessors and no logic.
 */
package com.solnefen.vo;

import java.io.Serializable;

/**
 * One LimitValidateResponse entry of the profile limit check.
 */
public class PaymentMode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String inputType;
	/**
	 * errorCode, status and usermsg are kept as received; this class never interprets the status
	 * or maps the code to a message.
	 */
	private String errorCode;
	private String status;
	private String usermsg;

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsermsg() {
		return usermsg;
	}

	public void setUsermsg(String usermsg) {
		this.usermsg = usermsg;
	}
}
