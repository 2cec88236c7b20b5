/*
 * Sends analytics to Mixpanel on Android through a lazily created shared MixpanelAPI client. It
 * writes user-profile ("people") properties under a stored profile id, and tracks named events
 * whose properties are first assembled into a JSONObject. All state is static, so every instance
 * obtained through getInstance reads and writes the same client, profile id, previous screen and
 * confidence code. getMixpanelPanel must run before any other method that uses the client, because
 * they use it without a null check. initMixPanel should run before the people setters so that they
 * identify with the signed-in email. Each event method prints any JSONException and still tracks
 * the properties added before the failure.
 */
package com.solnefen.mixpanel;

import android.content.Context;

import com.solnefen.util.FlintLog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidMixpanel {
	/**
	 * Shared client created by getMixpanelPanel; it stays null until then, and every tracking and
	 * people call goes through it.
	 */
	protected static MixpanelAPI mMixpanelAPI;
	private static AndroidMixpanel androidMixpanel ;
	/**
	 * Last name given to setPreviousScreenName; only the card-entered and review-order events add
	 * it, as "Previous Screen", and only when it is non-null.
	 */
	private static String previousScreen;
	/**
	 * Identity passed to identify before each people update; it keeps this initial value until
	 * initMixPanel stores the email.
	 */
	private static String profileID = "";
	/**
	 * Scan result reported with the "Card Verification" screen view; stays null until
	 * setConfidenceCode is called.
	 */
	private static String confidenceCode;

	/**
	 * Creates the instance on the first call and returns that same object on later calls. The
	 * instance has no fields of its own, so it only serves as a receiver for the methods.
	 */
	public static AndroidMixpanel getInstance(){
		if(androidMixpanel == null) {
			androidMixpanel =new AndroidMixpanel();
		}
		return androidMixpanel;
	}
	
	/**
	 * Builds the client from the given context on the first call only; later calls ignore their
	 * context and return the existing client.
	 */
	public MixpanelAPI getMixpanelPanel(Context context){
		if(mMixpanelAPI == null){
			mMixpanelAPI = MixpanelAPI.getInstance(context,"YOUR_MIXPANEL_PROJECT_TOKEN");
		}
		return mMixpanelAPI;
	}
	/**
	 * The name is only stored here, not tracked; it shows up in later card-entered and
	 * review-order events.
	 */
	public void setPreviousScreenName(String screenName){
		previousScreen = screenName;
	}
	/**
	 * Writes twelve default settings to the profile, each through a setter that identifies with
	 * the current profile id, so call this after initMixPanel for the values to reach the email's
	 * profile.
	 */
	public void setInitialDefaultPeopleProperties(){
		setAutoScanProperty("Off");
		setTipEnabled("No");
		setTaxEnabled("No");
		setMaskCVV("Yes");
		setMaskCardScan("No");
		setStayLoggedIn("Yes");
		setLogoAdded("No");
		setBusinessDescriptionAdded("No");
		setDefaultMemoAdded("No");
		setBccEmailEnabled("Yes");
		setDirectDepositAdded("No");
		setInvoiceEnabled("Yes");
	}
	/**
	 * The stored code is read only when triggerEventScreenViewed reports the "Card Verification"
	 * screen.
	 */
	public void setConfidenceCode(String confidencecode){
		confidenceCode = confidencecode;
		
	}

	/**
	 * Requires getMixpanelPanel to have created the client. The email becomes the profile id that
	 * every later people setter identifies with; the steps then identify, register super
	 * properties, start push handling and flush.
	 */
	public void initMixPanel(String email) {
		profileID = email;
		mMixpanelAPI.getPeople().identify(profileID);
		setSuperProperties();
		mMixpanelAPI.getPeople().initPushHandling("YOUR_GCM_SENDER_ID");
		// Sends queued events and profile updates now rather than waiting for the library's own
		// flush schedule.
		mMixpanelAPI.flush();
	}
	/**
	 * Registers "App" = "Android" as a super property, which Mixpanel adds to each tracked event.
	 * The "Once" variant keeps an already registered "App" value, so repeated calls do not rewrite
	 * it.
	 */
	public static void setSuperProperties(){
		JSONObject properties = new JSONObject();
		try {
			properties.put("App", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.registerSuperPropertiesOnce(properties);
	}
	/**
	 * Each people setter below follows the same pattern: identify with the stored profile id, then
	 * set one named profile property to the given value, replacing its earlier value.
	 */
	public void setAutoScanProperty(String autoScanStatus){
		FlintLog.d("setAutoScan", profileID);
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Auto Scan", autoScanStatus);
	}
	
	public void setPushNotificationEnabled(String pushNotificationStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Push Notification Enabled", pushNotificationStatus);
	}
	public void setTipEnabled(String IstipEnabled){
		FlintLog.d("setAutoScan", profileID);
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Tip Enabled", IstipEnabled);
	}
	
	public void setTaxEnabled(String taxStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Tax Enabled", taxStatus);
	}
	public void setMaskCVV(String maskCVVStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Mask CVV", maskCVVStatus);
	}
	public void setMaskCardScan(String maskCardScanStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Mask Card Scan", maskCardScanStatus);
	}
	
	public void setStayLoggedIn(String stayLoggedInStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Stay Logged In", stayLoggedInStatus);
	}
	
	public void setLogoAdded(String logoAddedStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Logo Added", logoAddedStatus);
	}
	public void setBusinessDescriptionAdded(String BusinessStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Business Description Added", BusinessStatus);
	}
	public void setDefaultMemoAdded(String DefaultMemoStatus){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Default Memo Added", DefaultMemoStatus);
	}
	
	public void setBccEmailEnabled(String BccEmailEnabledStatus) {
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Bcc Email Enabled",
				BccEmailEnabledStatus);
	}

	public void setDirectDepositAdded(String DirectDepositStatus) {
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Direct Deposit Added", DirectDepositStatus);
	}
	public void setInvoiceEnabled(String InvoiceEnabledStatus) {
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Invoice Enabled", InvoiceEnabledStatus);
	}
	/**
	 * Adds the argument to the running "Number of Invoices" total instead of replacing it; for
	 * example, calls with 1 and then 3 raise it by 4. setNumberofItems, by contrast, overwrites
	 * its property.
	 */
	public void setNumberofInvoices(int NumberofInvoices){
		mMixpanelAPI.getPeople().identify(profileID);
		FlintLog.d("NumberofInvoices",Integer.toString(NumberofInvoices));
		mMixpanelAPI.getPeople().increment("Number of Invoices", NumberofInvoices);
	}
	/**
	 * Overwrites "Number of Items" with the given count on every call.
	 */
	public void setNumberofItems(int NumberofItems){
		FlintLog.d("NumberofItems",Integer.toString(NumberofItems));
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Number of Items", NumberofItems);
	}
	public void setAppRatingStatus(String appRatingAction){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Rating Action", appRatingAction);
	}
	
	public void setCustomerFeedbackStatus(int customerFeedback){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Customer Feedback", customerFeedback);
	}
	/**
	 * Every call records the date and adds one to "Number of Payments". "Card Volume" grows by
	 * Amount only when paymentType equals "card" ignoring case: ("CARD", d, 12.5) adds 12.5, while
	 * ("cash", d, 12.5) updates only the date and the count.
	 */
	public void setTransactionVolume(String paymentType,String Date,double Amount){
		mMixpanelAPI.getPeople().identify(profileID);
		mMixpanelAPI.getPeople().set("Last Payment Date",Date);
		mMixpanelAPI.getPeople().increment("Number of Payments", 1);
		if("card".equalsIgnoreCase(paymentType)){
			mMixpanelAPI.getPeople().increment("Card Volume", Amount);
		}
	}
	
	/**
	 * Unlike the other people setters, this one sets its property without calling identify first.
	 */
	public void setThirdpartyAppData(String thirdPartyAppName){
		mMixpanelAPI.getPeople().set("3rd Party App", thirdPartyAppName);
	}


	/**
	 * Each triggerEvent method below builds a fresh JSONObject of event properties and tracks it
	 * under a fixed event name; string arguments are sent exactly as given.
	 */
	public void triggerEventTransAmountFinalised(String customamount,
			String tipamount) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Total Discount", tipamount);
			properties.put("Total Custom Amount", customamount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Transaction Amount Finalized", properties);
	}

	public void triggerEventPaymentTypeSelected(String paymenttype,
			String cardmode) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Payment Type", paymenttype);
			properties.put("Card Mode", cardmode);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		mMixpanelAPI.track("Payment Type Selected", properties);

	}

	public void triggerEventLimitExceeded(String limittype, String flintprofile) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Limit Type", limittype);
			properties.put("Flint Profile", flintprofile);

		} catch (JSONException e) {

			e.printStackTrace();
		}
		// Alongside the event, keeps a per-profile count of exceeded limits, raised by one per
		// call.
		mMixpanelAPI.getPeople().increment("transaction limit exceeded", 1);
		mMixpanelAPI.track("Transaction Limit Exceeded", properties);

	}

	public void triggerEventCardScanned(String flashenabled, String rescan,
			String autoscan, String paymenttype, String cardmode) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Flash On", flashenabled);
			properties.put("Card Rescanned", rescan);
			properties.put("Auto Scan", autoscan);
			properties.put("Payment Type", paymenttype);
			properties.put("Card Mode", cardmode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Per-profile scan counter, raised by one with each Card Scanned event.
		mMixpanelAPI.getPeople().increment("card scanned", 1);
		mMixpanelAPI.track("Card Scanned", properties);

	}

	// card entered event
	public void triggerEventCardEntered(String paymenttype, String cardmode) {
		JSONObject properties = new JSONObject();
		try {
			// Leaves "Previous Screen" out until setPreviousScreenName has supplied a name.
			if(previousScreen!=null){
				properties.put("Previous Screen", previousScreen);
			}
			
			properties.put("Payment Type", paymenttype);
			properties.put("Card Mode", cardmode);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Card Details Entered", properties);
	}

	// invoice event
	public void triggerEventInvoiceEntered(String duedays) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Payment Due Default", duedays);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Invoice Detail Entered", properties);
	}

	public void triggerEventErrorMessageDispalyed(String errormessage,
			String screen) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Error Message", errormessage);
			properties.put("Screen Name", screen);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Error Message Displayed", properties);
	}

	public void triggerEventReviewOrderViewed(String memoEdited,
			String paymentType, String cardMode) {
		JSONObject properties = new JSONObject();
		try {
			// Same rule as the card-entered event: "Previous Screen" appears only once a name has
			// been stored.
			if(previousScreen!=null){
				properties.put("Previous Screen", previousScreen);
			}
			
			properties.put("Memo Edited", memoEdited);
			properties.put("Payment Type", paymentType);
			properties.put("Card Mode", cardMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Review Order Viewed", properties);
	}

	// card verified event
	public void triggerEventCardVerified(String digitlist, int number) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Digits Changed", digitlist);
			// The count goes out as a JSON number, while the digit list stays a string.
			properties.put("Number of Digits Changed", number);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Card Verified", properties);
	}

	// Fraud event
	public void triggerEventDoThreatMetrixCheck(String status,
			String statuscode, String Paymenttype, String cardmode) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Status", status);
			properties.put("Status Code", statuscode);
			properties.put("Payment Type", Paymenttype);
			properties.put("Card Mode", cardmode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Do ThreatMetrix Check", properties);
	}

	// signature,tip Event
	public void triggerEventSignatureEntered(String tipType, String tipValue,
			String paymentType, String cardMode) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Type of Tip", tipType);
			properties.put("Value of Tip", tipValue);
			properties.put("Payment Type", paymentType);
			properties.put("Card Mode", cardMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Signature Entered", properties);
	}

	// payment event
	public void triggerEventPayment(String paymentstatus, int statusreason,
			double amount, String paymentType, String transactiondateTime,
			String cardMode) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Payment Status", paymentstatus);
			// Zero is reported as the text "Success"; any other code is sent as its number, so 402
			// gives "Status Reason": 402.
			if (statusreason == 0) {
				properties.put("Status Reason", "Success");
			} else {
				properties.put("Status Reason", statusreason);
			}
			// put throws JSONException for a NaN or infinite double. The catch then skips Amount
			// and the two keys after it, but the Payment event is still tracked with status and
			// reason only.
			properties.put("Amount", amount);
			properties.put("Payment Type", paymentType);
			properties.put("Card Mode", cardMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Payment", properties);
	}

	public void triggerEventSendInvoice(String invoiceFee) {
		JSONObject properties = new JSONObject();
		try {
			// The fee is sent as the given string, whereas triggerEventPayment sends its amount as
			// a number.
			properties.put("Amount", invoiceFee);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Send Invoice", properties);
	}
	

	public void triggerEventSendReceipt(String type) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mMixpanelAPI.track("Send Receipt", properties);
	}

	public void triggerCustomerFeedback(String submitted, int rating,
			String feedback) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Submitted", submitted);
			// The rating goes out as a JSON number, and the other two values as strings.
			properties.put("Rating", rating);
			properties.put("Feedback", feedback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Customer Feedback", properties);
	}

	public void triggerAppRating(String action) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Rating Action", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mMixpanelAPI.track("App Rating", properties);
	}

	public void triggerEventScreenViewed(String screenname) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Screen Name", screenname);
			// Uses an exact, case-sensitive match, so only this screen carries "Scan Result". If
			// no confidence code has been set, the null value leaves the key out.
			if ("Card Verification".equals(screenname)) {
				properties.put("Scan Result", confidenceCode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mMixpanelAPI.track("Screen Viewed", properties);
	}

	// Signed Out
	public void triggerEventSignedOut() {
		// Sends no event properties of its own, so the event carries only registered super
		// properties such as "App".
		mMixpanelAPI.track("Signed Out", null);
	}

	// refund Issued
	public void triggerEventRefundIssued(String paymentType, String amount) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Payment Type", paymentType);
			properties.put("Amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Refund Issued", properties);
	}

	// Receipt Resend
	public void triggerEventReceiptResend(String paymentType) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Payment Type", paymentType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mMixpanelAPI.track("Receipt Resend", properties);
	}

	// Invoice Resend
	public void triggerEventInvoiceResend() {
		// Like Signed Out, this event is tracked with no properties of its own.
		mMixpanelAPI.track("Invoice Resend", null);
	}

	// Invoice voided
	public void triggerEventInvoiceVoided() {
		mMixpanelAPI.track("Invoice Voided", null);
	}
	
	//Direct Deposit Saved
	public void triggerEventDirectDepositSaved(String status, String statusreason, String errormessage) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Status", status);
			// The reason is a free string sent as given, with no "Success" substitution for any
			// value, unlike triggerEventPayment.
			properties.put("Status Reason", statusreason);
			properties.put("Error Message", errormessage);
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		mMixpanelAPI.track("Direct Deposit Saved", properties);
	}
	
	//Application Error
	public void triggerEventapplicationError(int errorCode,String errormessage, String screenName) {
		// The error code is sent as a JSON number, next to the message and screen strings.
		JSONObject properties = new JSONObject();
		try {
			properties.put("Error Code", errorCode);
			properties.put("Error Message", errormessage);
			properties.put("Screen Name", screenName);
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		mMixpanelAPI.track("Application Error", properties);
	}
	/**
	 * Same properties as the application-error event minus the error code, tracked under its own
	 * "User Error" name.
	 */
	public void triggerEventUserError(String errormessage, String screenName) {
		JSONObject properties = new JSONObject();
		try {
			properties.put("Error Message", errormessage);
			properties.put("Screen Name", screenName);
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		mMixpanelAPI.track("User Error", properties);
	}
}
