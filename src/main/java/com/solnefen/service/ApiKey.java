/*
 * Holds string constants for implementing classes: five prefixes, each a single letter followed by
 * '=', plus uppercase names. GenericService implements it and prepends SIGNATURE to its hash.
 */
package com.solnefen.service;

public interface ApiKey {

	/**
	 * Each prefix already ends in '=', so a value is appended directly, as createSignature does
	 * when it builds "s=" plus the encoded hash.
	 */
	public static final String CHANNEL = "c=";
	public static final String SEC_TOKEN = "t=";
	public static final String USER_KEY = "u=";
	public static final String REQ_NUMBER = "n=";
	public static final String SIGNATURE = "s=";

	public static final String ACCOUNT_KEY = "ACCOUNT_KEY";
	public static final String OWNER_ACCOUNT_KEY = "OWNER_ACCOUNT_KEY";
	public static final String STAFF_ACCOUNT_KEY = "STAFF_ACCOUNT_KEY";
	public static final String PAYMENT_METHOD_KEY = "PAYMENT_METHOD_KEY";
	public static final String JOB_KEY = "JOB_KEY";
	public static final String JOB_ITEM_KEY = "JOB_ITEM_KEY";
	public static final String CARD_TRANSACTION_KEY = "CARD_TRANSACTION_KEY";
	public static final String CREDIT_CARD_SCAN_KEY = "CREDIT_CARD_SCAN_KEY";
	public static final String SCANSET_KEY = "SCANSET_KEY";
	
	public static final String INVOICE_KEY = "INVOICE_KEY";

	public static final String PREVIOUS_EVENTID = "PREVIOUS_EVENTID";
	public static final String OS_VERSION = "OS_VERSION";
	public static final String APP_VERSION = "APP_VERSION";

}
