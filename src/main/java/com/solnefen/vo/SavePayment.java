/*
 * Serializable holder of a payment result's approval flag, result code and user message. All three
 * are strings that start null and are exposed both as public fields and through accessors.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class SavePayment implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String  approved =null;
	public String resultCode=null;
	public String userMessage=null;
	public String getUserMessage() {
		return userMessage;
	}
	public void setUserMessage(String userMessage) {
		this.userMessage = userMessage;
	}
	public String getApproved() {
		return approved;
	}
	public void setApproved(String approved) {
		this.approved = approved;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

}
