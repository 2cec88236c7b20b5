/*
 * Builds every server endpoint as a string constant from one base address. The account-scoped
 * paths share a prefix that carries the ACCOUNT_KEY placeholder. All values are computed once,
 * when the class is initialised, so they follow the base address as it was at that moment.
 */
package com.solnefen.util;

/**
 * Server addresses. The base address is a setting: the system property "solnefen.server.url",
 * which defaults to a server on this machine. Signed paths end in '?' or '&' because
 * ServiceImpl appends "u=..&c=..&n=.." to them; the upper-case words are placeholders that
 * ServiceImpl replaces.
 */
public class Url {

	/**
	 * The system property is read only at class initialisation; setting it, or reassigning this
	 * public field afterwards, changes none of the constants already built from it.
	 */
	public static String NEW_STAGING_URL = System.getProperty("solnefen.server.url", "http://localhost:8089");

	/** Shared secret that GenericService appends to every signed request. */
	public static String SHARED_KEY = "solnefen-shared-key";

	/**
	 * Prefix for most endpoints, so the account path changes in one place, and every endpoint
	 * built on it inherits the ACCOUNT_KEY placeholder.
	 */
	private static final String ACCOUNT = NEW_STAGING_URL + "/rest/accounts/ACCOUNT_KEY";

	/**
	 * These three are not account-scoped, and only CREATE_CHANNEL ends in '?', so a caller adding
	 * query parameters to the other two has to supply its own separator.
	 */
	public static String GET_SECURITY_TOKEN = NEW_STAGING_URL + "/rest/security/token";
	public static String CREATE_CHANNEL = NEW_STAGING_URL + "/rest/channel?";
	public static String CREATE_ACCOUNT = NEW_STAGING_URL + "/rest/signin";

	public static String GET_USER_ACCESS_CONFIG = ACCOUNT + "/accessconfig?";
	public static String GET_MERCHANT_INFO = ACCOUNT + "/merchant?";
	public static String SET_MERCHANT_INFO = ACCOUNT + "/merchant/set?";
	public static String CREATE_DEVICE_FOR_USER = ACCOUNT + "/devices?";
	public static String SET_NOTIFICATION_TOKEN = ACCOUNT + "/notificationtoken?";
	public static String GET_LOGO_FOR_USER = ACCOUNT + "/logo?";
	public static String SET_LOGO_FOR_USER = ACCOUNT + "/logo/set?";
	public static String SET_MERCHANT_SSN = ACCOUNT + "/ssn?";
	public static String SET_MERCHANT_BUSINESS_TAX_ID = ACCOUNT + "/taxid?";

	public static String GET_TAX = ACCOUNT + "/tax?";
	public static String SET_TAX = ACCOUNT + "/tax/set?";
	public static String GET_MERCHANT_PREFERENCES = ACCOUNT + "/preferences?";
	public static String GET_SERVICE_ITEMS = ACCOUNT + "/lineitems?";
	public static String SET_SERVICE_ITEM_FOR_USER = ACCOUNT + "/lineitems/set?";
	/**
	 * Built on the base address rather than the account prefix, and it ends with no query
	 * separator.
	 */
	public static String FEEDBACK_URL = NEW_STAGING_URL + "/feedback";

	public static String VALIDATE_PROFILE_LIMIT = ACCOUNT + "/limits/validate?";
	public static String UPLOAD_SCAN_IMAGE = ACCOUNT + "/cardscans?";
	/**
	 * Carries two placeholders, ACCOUNT_KEY from the prefix and CREDIT_CARD_SCAN_KEY in the path,
	 * and both stay literal text until replaced.
	 */
	public static String CHECK_CARD_SCAN_STATUS = ACCOUNT + "/cardscans/CREDIT_CARD_SCAN_KEY?";
	public static String CHARGE_TRANSACTION = ACCOUNT + "/transactions/charge?";
	/**
	 * SEND_EMAIL_RECEIPT and VOID_TRANSACTION share the CARD_TRANSACTION_KEY placeholder and
	 * differ only in their last segment.
	 */
	public static String SEND_EMAIL_RECEIPT = ACCOUNT + "/transactions/CARD_TRANSACTION_KEY/receipt?";
	public static String VOID_TRANSACTION = ACCOUNT + "/transactions/CARD_TRANSACTION_KEY/void?";
	public static String GET_ALL_TRANSACTION_FOR_USER = ACCOUNT + "/transactions?";

	public static String GET_NEXT_INVOICE_NUMBER = ACCOUNT + "/invoices/nextnumber?";
	public static String INVOICE_TRANSACTION = ACCOUNT + "/invoices/new?";
	/**
	 * Send, resend and void all place INVOICE_KEY in the same position and differ only in the
	 * final segment.
	 */
	public static String SEND_INVOICE_RECEIPT = ACCOUNT + "/invoices/INVOICE_KEY/send?";
	public static String RESEND_INVOICE_RECEIPT = ACCOUNT + "/invoices/INVOICE_KEY/resend?";
	public static String SET_INVOICE_STATUS_TO_VOID = ACCOUNT + "/invoices/INVOICE_KEY/void?";
	public static String GET_ALL_INVOICE_FOR_USER = ACCOUNT + "/invoices?";

	public static String SET_DDA_DETAILS_FOR_USER = ACCOUNT + "/dda?";
	public static String EMPTY_PAYMENT_METHOD = ACCOUNT + "/paymentmethods/new?";
	public static String SAVE_BANKING_PAYMENT_METHOD = ACCOUNT + "/paymentmethods/PAYMENT_METHOD_KEY/banking?";
	public static String GET_PAYMENT_METHODS = ACCOUNT + "/paymentmethods?";

	public static String GET_OPEN_ONLINE_ORDERS_COUNT = ACCOUNT + "/orders/opencount?";
	public static String GET_ALL_ONLINE_ORDERS_FOR_USER = ACCOUNT + "/orders?";
	public static String GET_ALL_CANCEL_ORDERS = ACCOUNT + "/orders/cancel?";
	public static String GET_ALL_MARK_AS_COMPLETE_ORDERS = ACCOUNT + "/orders/complete?";

	public static String GET_CLIENT = ACCOUNT + "/clients?";
	public static String CREATE_CLIENT = ACCOUNT + "/clients/new?";
	public static String UPDATE_CLIENT = ACCOUNT + "/clients/update?";
	public static String DELETE_CLIENT = ACCOUNT + "/clients/delete?";
	public static String GET_DASHBOARD = ACCOUNT + "/dashboard?";
	public static String GET_COUPONS_URL = ACCOUNT + "/coupons?";
	public static String GET_PAYWALL_ITEMS = ACCOUNT + "/paywall?";
	public static String ACTIVATE_BASIC_PLAN = ACCOUNT + "/plan/basic?";
	public static String ACTIVATE_PAID_PLAN = ACCOUNT + "/plan/paid?";

	public static String CREATE_JOB_FOR_USER = ACCOUNT + "/jobs?";
	/**
	 * JOB_KEY here, and SCANSET_KEY below, each sit in the middle of the path, after the account
	 * prefix.
	 */
	public static String CREATE_JOB_ITEM_FOR_USER = ACCOUNT + "/jobs/JOB_KEY/items?";
	public static String PROCESS_JOB = ACCOUNT + "/jobs/JOB_KEY/process?";
	public static String GET_SCANSET = ACCOUNT + "/scansets/SCANSET_KEY?";
	public static String GET_SCANSET_CONTENT = ACCOUNT + "/scansets/SCANSET_KEY/content?";

	/**
	 * The query already starts with after=, so any parameter added to these URLs needs '&' rather
	 * than '?'; PREVIOUS_EVENTID is a placeholder like the keys.
	 */
	public static String GET_MERCHANT_EVENTS_OWNER = NEW_STAGING_URL + "/events/OWNER_ACCOUNT_KEY?after=PREVIOUS_EVENTID";
	public static String GET_MERCHANT_EVENTS_STAFF = NEW_STAGING_URL + "/events/OWNER_ACCOUNT_KEY/staff/STAFF_ACCOUNT_KEY?after=PREVIOUS_EVENTID";
	public static String GET_APP_UPDATE_BASE = NEW_STAGING_URL;
	/**
	 * APP_VERSION and OS_VERSION are placeholders in the query string rather than in the path.
	 */
	public static String GET_APP_UPDATE = NEW_STAGING_URL + "/app/update?version=APP_VERSION&os=OS_VERSION";
	/**
	 * These end in '/', ready for a value to be appended as the final path segment.
	 */
	public static String GET_PARTNER_CONFIG = NEW_STAGING_URL + "/partners/";
	public static String GET_ADDRESS_FROM_ZIP = NEW_STAGING_URL + "/zip/";
	public static String SUPPORT_FEED_URL = NEW_STAGING_URL;
	public static String COMPLETE_ACCOUNT_SETUP = NEW_STAGING_URL + "/setup/";
	/**
	 * Not derived from the base address: a market: URI naming the app's package, so the server
	 * setting does not affect it.
	 */
	public static String APPSTORE_LINK = "market://details?id=com.solnefen.views";
}
