/*
 * Turns a failed call's Throwable into a user-facing title, message and status code, or represents
 * success when built with no argument. The throwing constructor records the error and classifies
 * it at once, and isSuccess then reports false.
 */
package com.solnefen.vo;

import com.solnefen.restclient.RestException;
import com.solnefen.util.FlintLog;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class Response implements Serializable {
	
	private static final long serialVersionUID = 5234089280525341743L;
	

	public String serverErrorTitle;
	public String serverErrorMessage;
	public int statusCode;
	
	
	private boolean noException = true;
	private Throwable t;
	
	public static final int NO_NETWORK = 1000;
	public static final int NOT_VALID_USER = 541;
	public static final int NO_DATA = 2222;
	
	/**
	 * t must be non-null, since handleException calls t.getClass() before any type check.
	 */
	public Response(Throwable t) {
		super();
		this.t = t;
		handleException();
	}
	
	public Response() {
		
	}
	
	private void handleException(){
		noException = false;
		
		FlintLog.d("Exception class name" + t.getClass());
		
		// UnknownHostException and SocketTimeoutException are both IOException subclasses, so they
		// must be tested before the IOException branch to get their own messages. These two
		// branches leave statusCode at its default 0.
		if(t instanceof UnknownHostException){
			serverErrorTitle = "";
			serverErrorMessage = "Server not reachable.";
		}else if(t instanceof SocketTimeoutException){
			serverErrorTitle = "";
			serverErrorMessage = "Connection timed out";
		}else if(t instanceof IOException){
			statusCode = NO_NETWORK;
			serverErrorTitle = "No Network Connection";
			serverErrorMessage = "Please check your internet connection and try again";
		}else if(t instanceof RestException){
			RestException resTEx=(RestException)t;
			statusCode = resTEx.getHttpStatusCode();
			// Example: code 1026 becomes statusCode 1000 with the no-network text; 541 keeps its
			// code and gets the login-failure text; any other code keeps its value and shows the
			// exception's message.
			if(resTEx.getHttpStatusCode() == 1000 || resTEx.getHttpStatusCode() == 1026){
				statusCode = NO_NETWORK;
				serverErrorTitle = "No Network Connection";
				serverErrorMessage = "Please check your internet connection and try again.";
			}else if(resTEx.getHttpStatusCode() == 541){
				serverErrorTitle = "The account with the given user name and password could not be found.";
				serverErrorMessage = "Please try again.";
			}else{
				serverErrorTitle = "";
				serverErrorMessage = t.getMessage();
			}
		}else{
			serverErrorTitle = "";
			serverErrorMessage = "Unexpected error occurred while contacting Flint server";
		}
	}
	
	public boolean isSuccess() {
		return noException;
	}
	

}
