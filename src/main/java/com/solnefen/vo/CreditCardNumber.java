/*
 * Holds a scanned card's number with the scan's confidence, status and a key, all strings stored
 * as set; key can be written, but this class has no getter for it.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class CreditCardNumber implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ccNumber;
	private String confidence;
	private String status;
	private String key;

	public String getCcNumber() {
		return ccNumber;
	}

	public void setCcNumber(String ccNumber) {
		this.ccNumber = ccNumber;
	}

	public String getConfidence() {
		return confidence;
	}

	public void setConfidence(String confidence) {
		this.confidence = confidence;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
