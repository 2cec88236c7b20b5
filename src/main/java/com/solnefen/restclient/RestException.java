package com.solnefen.restclient;

/**
 * An error reported by the server: its status code and message.
 */
public class RestException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int httpStatusCode;

	public RestException(int httpStatusCode, String message) {
		super(message);
		this.httpStatusCode = httpStatusCode;
	}

	public int getHttpStatusCode() {
		return httpStatusCode;
	}
}
