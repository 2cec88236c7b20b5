/*
 * Gathers string constants that other code can reference by name instead of repeating the
 * literals; the interface declares nothing else. Interface fields are implicitly public, static
 * and final, and these are compile-time constants, so referencing classes get the values copied in
 * when they are compiled and see a changed value only after they are recompiled. Every value
 * differs from every other, so no two names stand for the same string.
 */
package com.solnefen.preference;

/**
 * A class implementing this interface can use the constants unqualified. One that also implements
 * ApiKey gets an ambiguous-name compile error if it uses PREVIOUS_EVENTID unqualified, because
 * both interfaces declare it with different values.
 */
public interface FlintPreferenceKey {

	/**
	 * The value is the word "blank", not the empty string, so comparing it with "" gives false.
	 */
	public static final String BLANK = "blank";
	public static final String FLINT_PREFENCE = "Flint_preference";
	/**
	 * This is the only value here with spaces in it. It, FIRST_LUNCH, FIRST_RUN and FIRST_INSTALL
	 * hold four different strings, so the similar names are not interchangeable.
	 */
	public static final String CRED_FIRST_LAUNCH = "First Launch after uninstall";
	public static final String FIRST_LUNCH = "firstLunch";
	public static final String VERIFYIDSHOWN = "verifyIdBTNvisible";
	public static final String ORDER_COUNT = "orderCount";
	public static final String RATING_COUNT = "ratingCount";
	public static final String DONT_SHOW_AGAIN = "dontShowAgain";
	public static final String IS_RATED = "isRated";
	public static final String VERSION_CODE = "versionCode";
	public static final String RATED_VERSION_CODE = "ratedVersionCode";
	public static final String RECEIPT_COPY = "receiptCopy";
	public static final String EMAIL_ACTION = "emailAction";
	public static final String SENT_EMAIL = "emailSent";
	public static final String LOGIN_PREVIOUS_EMAILID = "loginpreviousemailid";

	public static final String CHANNEL_NUMBER_TIMESTAMP = "channelNumberTimeStamp";
	public static final String FIRST_RUN = "firstRun";
	public static final String SECURITY_TOKEN_TIMESTAMP = "securityTokenTimeStamp";
	public static final String ALLOW_REFUNDS = "allowRefunds";
	public static final String ALLOW_INVOICES = "allowInvoices";
	public static final String ALLOW_DELETE_CLIENT = "allow_delete_client";
	public static final String PRESET_TIP = "presetTip";
	public static final String STAFF_CONTACT = "staffContact";
	public static final String USER_ROLE = "userRole";

	public static final String CURRENT_SELECTED_TAB = "current_tab";
	public static final String CURRENT_OFFSET = "current_offset";
	public static final String DEVICE_KEY_FROM_SERVER = "deviceKeyFromServer";

	public static final String TAX_RATE = "tax_rate";
	public static final String SALES_TAX = "sales_tax";

	public static final String SHOW_LOADING_OVERLAY = "show_loading_overlay";
	public static final String SHOW_TRANSACTION_OVERLAY = "show_transaction_overlay";
	// partner config
	public static final String PARTNER_CONFIG_RESPONSE_STATUS = "partnerConfigResponseStatus";
	public static final String PARTNER_TEST = "partnertest";
	public static final String PARTNER_TASK_ID = "partnerTaskId";
	public static final String PARTNER_NAME = "partnername";
	public static final String PARTNER_DATA_ADDITIONAL_PARAMS = "partnerDataAdditionalParams";

	public static final String PARTNER_CHECK_STATUS = "partnerCheckStatus";
	public static final String PARTNER_INVOICE_STATUS = "partnerInvoiceStatus";
	public static final String PARTNER_CASH_STATUS = "partnerCashStatus";
	public static final String PARTNER_MANUAL_STATUS = "partnerManualStatus";
	public static final String PARTNER_SCAN_STATUS = "partnerScanStatus";
	/**
	 * From here to PARTNER_EMAIL_RECEIPT_BUTTON_STATUS the values drop the partner word that the
	 * identifiers carry, so searching the values for "partner" misses these five.
	 */
	public static final String PARTNER_SKIP_IF_SUCCESSFUL_STATUS = "skipIfSuccessful";
	public static final String PARTNER_AUTO_DONE_STATUS = "autoDone";
	public static final String PARTNER_AUTO_DONE_DURATION_STATUS = "autoDoneDuration";
	public static final String PARTNER_SEND_COUPON_BUTTON_STATUS = "sendCouponButton";
	public static final String PARTNER_EMAIL_RECEIPT_BUTTON_STATUS = "emailReceiptButton";

	public static final String IS_SCAN_LIMIT_EXCEED = "isScanLimitExceed";
	public static final String IS_TYPE_LIMIT_EXCEED = "isTypeLimitExceed";

	public static final String MERCHANT_ID = "merchant_id";
	public static final String INVOICE_NUMBER = "invoice_number";

	public static final String SUBMITTED_TRANSACTION_COUNT = "submittedTransaction";

	public static final String CHECK_iF_TEST_DRIVE = "checkIfTestDrive";
	public static final String PAYMENT_SCREEN_LIST_STATUS = "payment_screen_list_status";
	public static final String SIGNOUT = "signout";
	public static final String CONNECTION_ERROR = "connectionError";
	public static final String SCAN_USER_MSG = "ScanUserMsg";
	public static final String TYPE_USER_MSG = "TypeUserMsg";
	public static final String BANNER_CUSTOMIZERECEIPT = "bannercustomizereceipt";
	public static final String BANNER_MANAGEITEM = "bannermanageitem";
	public static final String TIP_SECOND_VALUE = "tipSecondValue";
	public static final String TIP_THIRD_VALUE = "tipThirdValue";
	public static final String TIP_FIRST_VALUE = "tipFirstValue";

	/**
	 * The value "CancellingAccountVerification" says more than the identifier, so a search by
	 * value needs that full string.
	 */
	public static final String VERIFICATION = "CancellingAccountVerification";

	public static final String DDA_LINKED = "ddalinked";

	public static final String FAILED_CANCELLED_ORDER = "failedCancelledOrder";

	public static final String FROM_SIGNIN = "fromSignIN";
	public static final String GOOGLE_PLAYSTORE_APPRATING = "google_playstore_apprating";

	/**
	 * These three values start with a capital letter, unlike most here. String equality is
	 * case-sensitive, so a lowercase "stay_logged_in" would not match.
	 */
	public static final String STAY_LOGGED_IN = "Stay_logged_in";
	public static final String MASK_CVV = "Mask_cvv";
	public static final String MASK_CARD_SCAN = "Mask_card_scan";

	public static final String SCAN_MODE = "scan_mode_selected";

	public static final String SCAN_COACH_MARK_STATUS = "scanCoachMarkStatus";

	public static final String FIRST_RATED_STATUS = "first_rated_status";
	public static final String VIBRATION_TOLERANCE = "vibration_tolerance";
	public static final String START_UP_DELAY = "start_up_delay";
	public static final String STILLNESS_DURATION = "stillness_duration";
	/**
	 * FIRST_OVERLAY_SHOWN holds only the short word "overlay", and any constant added later with
	 * that same value would stop being distinct from it.
	 */
	public static final String FIRST_OVERLAY_SHOWN = "overlay";

	/**
	 * FIRST_ONLINE_ORDER and FIRST_ONLINE_ORDERS_RUN differ in value by one trailing "s". Swapping
	 * one name for the other still compiles but refers to a different string.
	 */
	public static final String FIRST_ONLINE_ORDER = "firstOnlineOrder";
	public static final String FIRST_ONLINE_ORDERS_RUN = "firstOnlineOrders";
	public static final String CUSTOMER_INTRO_SCREEN_STATUS = "customer_intro_screen_status";

	public static final String PRESET_ITEM_SETTINGS = "presetItemSettings";
	public static final String PRESET_ITEM_SETTINGS_COACH = "presetItemSettingsCoach";
	public static final String PRESET_ITEM_SETTINGS_COACH_FLAG = "presetItemSettingsCoachFlag";
	public static final String SSN = "ssn";
	public static final String LOGO_POP_UP_SHOWN = "logoPopUpShown";
	public static final String SUBSCRIPTION_STATUS = "subscription_status";

	public static final String THREAD_ID = "ThreadId";
	public static final String MEMO_TEXT = "memotext";
	public static final String DEFAULT_MEMO = "default_memo";

	public static final String CURRENT_PLAN_NAME = "current_plan_name";
	/**
	 * CLIENT_PAYWALL and INVOICE_PAYWALL share the "PAYWALL_" prefix in their values, but
	 * PRESETITEMS, declared between them, does not.
	 */
	public static final String CLIENT_PAYWALL = "PAYWALL_client_limit";
	public static final String PRESETITEMS = "presetitemsreached";

	public static final String INVOICE_PAYWALL = "PAYWALL_invoice_limit";

	public static final String NUMBER_OF_SUCCESSFUL_TRANSACTIONS = "number_of_successful_transactions";
	public static final String ENABLE_INVOICE = "invoice";
	public static final String PRESET_ITEM_DELETION_STATUS = "presetItemDeletionStatus";
	public static final String FIRST_INSTALL = "firstInstall";
	public static final String TIPS = "tips";
	public static final String SUBSCRIPTION_LEVEL = "subscription_level";

	public static final String SIGNED_IN = "signedin";

	/**
	 * This constant holds "previousEventId", while ApiKey.PREVIOUS_EVENTID holds
	 * "PREVIOUS_EVENTID", so the two same-named constants are not interchangeable.
	 */
	public static final String PREVIOUS_EVENTID = "previousEventId";

	public static final String SETTINGS_NETWORK_POP_UP_SHOWN = "settingsNetworkPopUpShown";
	public static final String URBANAIRSHIP_POP_UP_SHOWN = "urbanAirship";

	public static final String ONLINE_ORDER_REFRESH = "onlineOrderRefresh";
	public static final String LAST_INVOKED_EVENTPOLLING_TIME = "lastcalledtime";
	public static final String LIMIT_API_CALLED = "limitapicall";
	/**
	 * The identifier keeps the spelling CHENGED and must be referenced that way. The value begins
	 * with SUBSCRIPTION_STATUS's whole value.
	 */
	public static final String SUBSCRIPTION_STATUS_CHENGED = "subscription_status_changed";

	public static final String STRIPE_SETUP_REQUIRES = "stripe_setup_required";
	/**
	 * The five CREDIT_CARD_DATA values follow their identifiers in camelCase, except that
	 * RECEIVED's value is spelled "creditCardDataRecieved". A literal compared against it needs
	 * that exact spelling.
	 */
	public static final String CREDIT_CARD_DATA_ON_PROCESS = "creditCardDataOnProcess";
	public static final String CREDIT_CARD_DATA_UPLOAD = "creditCardDataUpload";
	public static final String CREDIT_CARD_DATA_PROCESS_COMPLETE = "creditCardDataProcessComplete";
	public static final String CREDIT_CARD_DATA_RECEIVED = "creditCardDataRecieved";
	public static final String CREDIT_CARD_DATA_PROCESS_ERROR = "creditCardDataProcessError";

	public static final String SETTINS_CUSTOMIZE_LOGO = "settings_customize_logo";
	/**
	 * The two THREATMATRIX values differ in the case of their second word, so they share no
	 * case-sensitive prefix beyond "threat".
	 */
	public static final String THREATMATRIX_RESULT = "threatmatrixResult";
	public static final String THREATMATRIX_CODE = "threatMatrixCode";

	public static final String ENFORCEMENT_REMAINING = "remaining";
}
