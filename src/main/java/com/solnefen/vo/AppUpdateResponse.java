/*
 * Bean of a response code, its text and an Update payload, each with a plain getter and setter and
 * no validation; responseCode starts at 0 and the other fields at null.
 */
package com.solnefen.vo;

import java.io.Serializable;

/**
 * Force-update answer, read with Gson from the app update service's JSON.
 */
public class AppUpdateResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private int responseCode;
	private String responseText;
	private Update update;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseText() {
		return responseText;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public Update getUpdate() {
		return update;
	}

	public void setUpdate(Update update) {
		this.update = update;
	}
}
