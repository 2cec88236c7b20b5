/*
 * Persists the app's flags, counters, timestamps and text settings in one private
 * SharedPreferences file named Flint_preference, through getter and setter methods that mostly
 * come in pairs. Every read goes through getPreference, and every write uses a fresh editor from
 * getPreferenceEditior that is committed right away, so the object keeps no state beyond its
 * Context. Each getter supplies its own default for a missing key, most often false, 0 or an empty
 * string, with a few true, 5, "%", "False" or null defaults. A few methods derive values rather
 * than pass them through: getTaxRate and the duration and tolerance getters parse stored text,
 * setThreadId cycles a counter, shouldShowSubscriptionPaywall combines two ints, and
 * setEnforcement copies values from Util's dashboard info.
 */
package com.solnefen.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.solnefen.util.Util;

import java.math.BigDecimal;

/**
 * Holds no cached values: every call opens the named preferences through the Context, so separate
 * instances built on the same app's Context read and write the same keys. The lint suppression
 * covers the editor chains below, and each of them ends in commit.
 */
@SuppressLint("CommitPrefEdits")
public class FlintPreferenceManager implements FlintPreferenceKey {
	/**
	 * Only field the object keeps; the constructor does not check it, so a null Context makes the
	 * first getter or setter throw NullPointerException.
	 */
	private Context context;

	/**
	 * Stores the Context only; no preferences are opened until the first getter or setter runs.
	 */
	public FlintPreferenceManager(Context context) {
		this.context = context;
	}

	public SharedPreferences getPreference() {
		// Looks up the file by name in MODE_PRIVATE on every call. Keys are typed: reading a key
		// with a getter of a different type than the one used to write it, such as getInt on a
		// String, throws ClassCastException.
		SharedPreferences flintPref = context.getSharedPreferences("Flint_preference",Context.MODE_PRIVATE);
		return flintPref;
	}

	public SharedPreferences.Editor getPreferenceEditior() {
		// Returns a new editor on each call, so edits must be chained on that one editor and
		// committed. A put on one returned editor followed by a commit on another would not be
		// saved. Every setter here builds and commits its own editor in a single expression.
		SharedPreferences.Editor editor = getPreference().edit();
		return editor;
	}

	public void clearTheSettings() {
		// Removes every key in the file, after which each getter falls back to its default. For
		// example, isStayLoggedIn and getCredFirstLunch become true, getAppStoreRatingCount
		// becomes 5 and getPartnerDataAdditionalparams becomes null.
		getPreferenceEditior().clear().commit();

	}

	public boolean showLoadingWheelInHistoryStatus(){
		// Shares the key isLoadingWheelShown with setNoLoadingWheelInHistoryShownStatus below and
		// reads false until that setter stores a value.
		boolean isLoadingWheelShown = getPreference().getBoolean("isLoadingWheelShown", false);
		return isLoadingWheelShown;
	}
	public void setNoLoadingWheelInHistoryShownStatus(boolean isLoadingWheelShown){
		getPreferenceEditior().putBoolean("isLoadingWheelShown",
				isLoadingWheelShown).commit();
	}

	public boolean getShownPresetItems() {
		boolean presetButtonClick = getPreference().getBoolean("presetitemsreached",
				false);
		return presetButtonClick;
	}

	public void setShownPresetitems(boolean presetsItems) {
		getPreferenceEditior().putBoolean("presetitemsreached",
				presetsItems).commit();

	}
	public boolean getBlankUser() {
		boolean blankUser = getPreference().getBoolean("blank",
				false);
		return blankUser;
	}

	public void setBlankUser(boolean blankUser) {
		getPreferenceEditior().putBoolean("blank",
				blankUser).commit();

	}

	public String getSSnNumber() {
		String SSn = getPreference().getString("ssn", "");
		return SSn;
	}

	public void setSSnNumber(String ssn) {
		getPreferenceEditior().putString("ssn", ssn).commit();

	}

	public String getMemoText() {
		String memoStr = getPreference().getString("memotext",
				"");
		return memoStr;
	}

	public void setMemoText(String memoStr) {
		getPreferenceEditior().putString("memotext", memoStr)
				.commit();
	}

	public void setVersionCode(int versionCode) {
		getPreferenceEditior().putInt("versionCode",
				versionCode).commit();
	}

	/**
	 * versionCode and ratedVersionCode are separate keys that both default to 0, and writing one
	 * never changes the other.
	 */
	public int getVersionCode() {
		int versionCode = getPreference()
				.getInt("versionCode", 0);
		return versionCode;
	}

	public void setRatedVersionCode(int versionCode) {
		getPreferenceEditior().putInt("ratedVersionCode",
				versionCode).commit();
	}

	public int getRatedVersionCode() {
		return getPreference()
				.getInt("ratedVersionCode", 0);
	}

	public boolean getSharedSignout() {
		boolean signoutCheck = getPreference().getBoolean("signout",
				false);
		return signoutCheck;
	}

	public void setSharedSignout(boolean isSignoutPressed) {
		getPreferenceEditior().putBoolean("signout",
				isSignoutPressed).commit();
	}

	public boolean isCustomizeReceiptPressed() {
		boolean isCustomizeReceiptClicked = getPreference().getBoolean("bannercustomizereceipt",
				false);
		return isCustomizeReceiptClicked;
	}

	public void setCustomizeReceiptPressed(boolean isCustomizeReceiptClicked) {
		getPreferenceEditior().putBoolean("bannercustomizereceipt",
				isCustomizeReceiptClicked).commit();
	}

	public boolean isManageItemsPressed() {
		boolean isManageItemClicked = getPreference().getBoolean("bannermanageitem",
				false);
		return isManageItemClicked;
	}

	public void setManageItemsPressed(boolean isManageItemClicked) {
		getPreferenceEditior().putBoolean("bannermanageitem",
				isManageItemClicked).commit();
	}

	public boolean isPartnerTest() {
		boolean isPartnerTest = getPreference().getBoolean(
				"partnertest", false);
		return isPartnerTest;
	}

	public void setPartnerTest(boolean isPartnerTest) {
		getPreferenceEditior().putBoolean("partnertest",
				isPartnerTest).commit();
	}

	public boolean isVerifyShown() {
		boolean shownVerify = getPreference().getBoolean("verifyIdBTNvisible",
				false);
		return shownVerify;
	}

	public void setVerifyShown(boolean isverify) {
		getPreferenceEditior().putBoolean("verifyIdBTNvisible",
				isverify).commit();
	}

	public void setSignInFlag(boolean fromSIgnIn){
		getPreferenceEditior().putBoolean("fromSignIN",
				fromSIgnIn).commit();
	}
	public boolean getSignInFlag(){
		boolean fromSignIn = getPreference().getBoolean("fromSignIN",
				false);
		return fromSignIn;
	}
	public boolean getCancellingVerification() {
		boolean cancelVerification = getPreference().getBoolean("CancellingAccountVerification",
				false);
		return cancelVerification;
	}

	public void setCancellingVerification(boolean isNotNowPressed) {
		getPreferenceEditior().putBoolean("CancellingAccountVerification",
				isNotNowPressed).commit();
	}
	/**
	 * Reads false until setFirstLunch runs. That setter only ever writes true, so within this
	 * class the key goes back to false only through clearTheSettings.
	 */
	public boolean getFirstLunch() {
		boolean firstLunch = getPreference().getBoolean("firstLunch",
				false);
		return firstLunch;
	}

	public void setFirstLunch() {
		getPreferenceEditior().putBoolean("firstLunch",
				true).commit();
	}
	public boolean getFirstInstall() {
		boolean firstInstall = getPreference().getBoolean("firstInstall",
				false);
		return firstInstall;
	}

	public void setFirstInstall(boolean firstInstall) {
		getPreferenceEditior().putBoolean("firstInstall",
				firstInstall).commit();
	}

	// firstRun Storage
	public boolean getFirstRun() {
		// Same one-way pattern as firstLunch: setFirstRun only writes true, and the default is
		// false.
		boolean firstRun = getPreference().getBoolean("firstRun",false);
		return firstRun;
	}

	public void setFirstRun() {
		getPreferenceEditior().putBoolean("firstRun", true).commit();
	}

	public boolean isTopOverlayShown() {
		boolean overlayShown = getPreference().getBoolean("overlay",
				false);
		return overlayShown;
	}

	/**
	 * Writes the key overlay that isTopOverlayShown reads.
	 */
	public void setTopOverLayShown(boolean overlayShown) {
		getPreferenceEditior().putBoolean("overlay",
				overlayShown).commit();
	}

	public boolean isLogoImageUpload() {
		boolean logoImg = getPreference().getBoolean("logo",
				false);
		return logoImg;
	}

	public void setLogoImageUpload(boolean logoImg) {
		getPreferenceEditior().putBoolean("logo",
				logoImg).commit();
	}

	/**
	 * Works the opposite way to getFirstLunch: the key defaults to true when absent, and
	 * setCredFirstLunch only writes false. It therefore reports true until that setter runs, and
	 * again after clearTheSettings.
	 */
	public boolean getCredFirstLunch() {
		boolean firstLunch = getPreference().getBoolean("First Launch after uninstall",
				true);
		return firstLunch;
	}

	public void setCredFirstLunch() {
		getPreferenceEditior().putBoolean("First Launch after uninstall",
				false).commit();
	}


	public boolean isSettingsCustomizeLogoShown(){
		boolean firstRun = getPreference().getBoolean("settings_customize_logo",false);
		return firstRun;
	}

	public void setSettingsCustomizeLogoShown(boolean isShown){
		getPreferenceEditior().putBoolean("settings_customize_logo", isShown).commit();
	}

	public boolean isUrbanNotificationShown(){
		boolean airshipNotifier = getPreference().getBoolean("urbanAirship",false);
		return airshipNotifier;
	}

	public void setUrbanNotificationShown(boolean isShown){
		getPreferenceEditior().putBoolean("urbanAirship", isShown).commit();
	}

	public void setMaskCVV(boolean maskCvv) {
		getPreferenceEditior().putBoolean("Mask_cvv",maskCvv).commit();
	}

	/**
	 * Mask_cvv and Mask_card_scan are separate keys that both default to false, so masking stays
	 * off until a setter stores true.
	 */
	public boolean getMaskCvv() {
		boolean isMaskCvv = getPreference().getBoolean("Mask_cvv",false);
		return isMaskCvv;
	}

	public void setMaskCardScan(boolean isCardMask){
		getPreferenceEditior().putBoolean("Mask_card_scan",isCardMask).commit();
	}

	public boolean getMaskCardScan(){
		boolean isCardMask = getPreference().getBoolean("Mask_card_scan",false);
		return isCardMask;
	}

	public void setStayLoggedIn(boolean isStayLoggedIn) {
		getPreferenceEditior().putBoolean("Stay_logged_in",isStayLoggedIn).commit();
	}
	public boolean isStayLoggedIn() {
		// Defaults to true, so a store where setStayLoggedIn never ran, or one that was cleared,
		// reports that the user stays logged in.
		boolean isStayLoggedIn = getPreference().getBoolean("Stay_logged_in",true);
		return isStayLoggedIn;
	}

	public void setSalesTax(boolean salesTaxChecked){
		getPreferenceEditior().putBoolean("sales_tax", salesTaxChecked).commit();
	}
	public void setTips(boolean isTips){
		getPreferenceEditior().putBoolean("tips", isTips).commit();
	}
	public void setInvoice(boolean isEnableInvoice){
		getPreferenceEditior().putBoolean("invoice",
				isEnableInvoice).commit();
	}
	/**
	 * sales_tax and tips default to false while invoice defaults to true, so invoices count as
	 * enabled before any setting is saved.
	 */
	public boolean isTaxEnabled(){
		boolean isTax = getPreference().getBoolean("sales_tax",false);
		return isTax;
	}

	public boolean isInvoiceEnabled() {
		boolean isEnableInvoice = getPreference().getBoolean("invoice",true);
		return isEnableInvoice;
	}

	public boolean isTipsEnabled(){
		boolean isTips = getPreference().getBoolean("tips",false);
		return isTips;
	}
	/**
	 * Stores the text exactly as given. getTaxRate is the only reader of tax_rate and reformats
	 * the value on the way out.
	 */
	public void setTaxRate(String s) {
		getPreferenceEditior().putString("tax_rate", s).commit();
		
	}

	public boolean isDDALinked() {
		boolean ddaLinked =  getPreference().getBoolean("ddalinked",false);
		return  ddaLinked;
	}

	public void setDDALinked(boolean ddaLinked) {
		getPreferenceEditior().putBoolean("ddalinked",ddaLinked).commit();
	}

	/**
	 * Normalises the stored rate by way of double and BigDecimal. "8.250" parses to 8.25 and comes
	 * back as "8.25", while a whole rate such as "7" comes back as "7.0" because the result is
	 * printed from a double. Missing or empty text is returned as "" unchanged. Text that is not a
	 * number makes parseDouble throw NumberFormatException.
	 */
	public String getTaxRate(){
		String taxRate = getPreference().getString("tax_rate","");
		if (taxRate != null && !taxRate.equals("")) {
			Double tax = Double.parseDouble(taxRate);
			BigDecimal bd = new BigDecimal(tax);
			// doubleValue returns the same double whether or not trailing zeros were stripped, so
			// the printed text equals Double.toString of the parsed number.
			taxRate = Double.valueOf(bd.stripTrailingZeros().doubleValue()).toString();
		}
		return taxRate;
	}


	public void setPreviousEventOId(int eventId){
		getPreferenceEditior().putInt("previousEventId",eventId).commit();
	}

	public int getPreviousEventOId(){
		// Returns 0 when no event id was stored, which cannot be told apart from a stored 0.
		int eventId = getPreference().getInt("previousEventId",0);
		return eventId;
	}

	public void setSelectedScanMode(String scanMode){
		getPreferenceEditior().putString("scan_mode_selected",scanMode).commit();
	}
	public String getSelectedScanMode(){
		return getPreference().getString("scan_mode_selected","");
	}

	public void setPreviousEmailld(String previousemailId){
		getPreferenceEditior().putString("loginpreviousemailid",previousemailId).commit();
	}
	public String getPreviousEmailld(){
		return getPreference().getString("loginpreviousemailid","");
	}

	public void setCustomerIntroScreenStatus(boolean status){
		getPreferenceEditior().putBoolean("customer_intro_screen_status",status)
				.commit();
	}
	public boolean getCustomerIntroScreenStatus(){
		return getPreference().getBoolean("customer_intro_screen_status",false);
	}

	public void setCurrentSelectedTab(int currentTab){
		getPreferenceEditior().putInt("current_tab", currentTab).commit();
	}

	public int getCurrentSelectedTab(){
		// Defaults to 0 when no tab has been saved.
		return getPreference().getInt("current_tab", 0);
	}
	public void setShowTransactionOverlay(boolean b) {
		getPreferenceEditior().putBoolean("show_transaction_overlay",b).commit();
	}

	public boolean getShowTransactionOverlay() {
		return getPreference().getBoolean("show_transaction_overlay",false);
		
	}
	public void setStartUpDelay(int delay){
		getPreferenceEditior().putInt("start_up_delay",delay).commit();
	}
	public int getStartUpDelay(){
		return getPreference().getInt("start_up_delay",0);
	}
	public void setStillnessDuration(String duration){
		getPreferenceEditior().putString("stillness_duration", duration).commit();
	}
	/**
	 * Returns 0 when nothing is stored or the stored text is empty; otherwise it parses the text.
	 * For example, "2.5" gives 2.5, and non-numeric text throws NumberFormatException.
	 */
	public double getStillnessDuration(){
		String duration = getPreference().getString("stillness_duration", "");
		double stillnessDuration = 0;
		if (!duration.equals("")) {
			stillnessDuration = Double.parseDouble(duration);
		}
		return stillnessDuration;
	}
	public void setVibrationTolerance(String tolerance){
		getPreferenceEditior().putString("vibration_tolerance",
				tolerance).commit();
	}
	/**
	 * Parses the same way as getStillnessDuration: missing or empty text gives 0, and "0.3" gives
	 * 0.3.
	 */
	public double getVibrationTolerance(){
		String tolerance = getPreference().getString("vibration_tolerance","");
		double vibrationTolerance = 0;
		if (!tolerance.equals("")) {
			vibrationTolerance = Double.parseDouble(tolerance);
		}
		return vibrationTolerance;
	}

	public void setCurrentOffset(int offset){
		getPreferenceEditior().putInt("current_offset", offset).commit();
	}
	public int getCurrentOffset(){
		return getPreference().getInt("current_offset",0);
	}


	public void setDefaultMemo(String memo){
		getPreferenceEditior().putString("default_memo",memo).commit();
		
	}
	/**
	 * Reads the key default_memo that setDefaultMemo writes.
	 */
	public String getDefaultDemo(){
		return  getPreference().getString("default_memo","");
	}
	public void setPaymentScreenListStatus(boolean isListShown){
		getPreferenceEditior().putBoolean("payment_screen_list_status",isListShown)
		.commit();
	}
	
	public boolean getPaymentScreenListStatus(){
		// Defaults to true, so the list counts as shown until setPaymentScreenListStatus stores
		// false.
		return getPreference().getBoolean("payment_screen_list_status",true);
	}
	
	public void setLogoPopUpShown( boolean islogoPopUpShown){
		getPreferenceEditior().putBoolean("logoPopUpShown",islogoPopUpShown).commit();
	}
	
	public boolean getLogoPopUpShownStatus(){
		return getPreference().getBoolean("logoPopUpShown",false);
	}
	public void setSuccessfulTransactionCount(int count){
		// Stores the given count as is; nothing in this class increments it.
		getPreferenceEditior().putInt("number_of_successful_transactions",count).commit();
	}
	
	public int getSuccessfulTransactionCount(){
		return getPreference().getInt("number_of_successful_transactions",0);
	}

	public int getAppStoreRatingCount(){
		// Defaults to 5, not 0, when no count was stored. getFeedbackRatingCount uses the same
		// default on its own key, ratingCount.
		return getPreference().getInt("google_playstore_apprating",5);
	}
	
	public void setAppStoreRatingCount(int count){
		getPreferenceEditior().putInt("google_playstore_apprating",count).commit();
	}
	
	public int getSubmittedTransactionCount(){
		return getPreference().getInt("submittedTransaction",0);
	}
	
	public void setSubmittedTransactionCount(int count){
		getPreferenceEditior().putInt("submittedTransaction",count).commit();
	}
	
	public boolean isRated(){
		return getPreference().getBoolean("isRated",false);
	}
	
	public void setRated(boolean status){
		getPreferenceEditior().putBoolean("isRated",status).commit();
	}
	
	public boolean getFirstRatingStatus(){
		return getPreference().getBoolean("first_rated_status",false);
	}
	
	public void setFirstRatingStatus(boolean status){
		getPreferenceEditior().putBoolean("first_rated_status",status).commit();		
	}
	
	public boolean dontShowAgain(){
		return getPreference().getBoolean("dontShowAgain",false);
		
	}
	/**
	 * Writes the key dontShowAgain that dontShowAgain() reads.
	 */
	public void dontshowAgainStatus(boolean status){
		getPreferenceEditior().putBoolean("dontShowAgain",status).commit();
	}
	
	public void setFeedbackRatingCount(int count){
		getPreferenceEditior().putInt("ratingCount",count).commit();
	}
	
	public int getFeedbackRatingCount(){
		return getPreference().getInt("ratingCount",5);
	}
	
	public void setShowLoadingOverlay(boolean showOverlay){
		getPreferenceEditior().putBoolean("show_loading_overlay",showOverlay).commit();
	}
	
	public boolean getShowLoadingOverlay(){
		return getPreference().getBoolean("show_loading_overlay",false);
	}
	
	public void setSettingsNetworkPopUpShownStatus(boolean isPopUpShown){
		getPreferenceEditior().putBoolean("settingsNetworkPopUpShown",isPopUpShown)
		.commit();
	}
	
	public boolean getSettingsNetworkPopUpShownStatus(){
		return getPreference().getBoolean("settingsNetworkPopUpShown",false);
	}

	/**
	 * The credit-card data flags from here on use five independent keys for upload, on-process,
	 * complete, error and received, and each defaults to false. Each setter changes only its own
	 * key, so several of these can be true at once unless callers reset them.
	 */
	public void setcreditCardDataUploadStatus(boolean status){
		getPreferenceEditior().putBoolean("creditCardDataUpload",status).commit();
	}
	
	public boolean getCreditCardDataUploadStatus(){
		return getPreference().getBoolean("creditCardDataUpload",false);
	}
	
	public void setCreditCardDataOnProcessStatus(boolean status){
		getPreferenceEditior().putBoolean("creditCardDataOnProcess",status).commit();
	}
	
	public boolean getCreditCardDataOnProcessStatus(){
		return getPreference().getBoolean("creditCardDataOnProcess",false);
	}

	public void setCreditCardDataProcessCompleteStatus(boolean status){
		getPreferenceEditior().putBoolean("creditCardDataProcessComplete",status).commit();

	}

	public boolean getCreditCardDataProcessCompleteStatus(){
		return getPreference().getBoolean("creditCardDataProcessComplete",false);
	}

	public void setCreditCardDataProcessErrorStatus(boolean status){
		getPreferenceEditior().putBoolean("creditCardDataProcessError",status).commit();

	}

	public boolean getCreditCardDataProcessErrorStatus(){
		return getPreference().getBoolean("creditCardDataProcessError",false);

	}

	public void setPresetItemSettings(boolean status){
		getPreferenceEditior().putBoolean("presetItemSettings",status).commit();
	}
	
	public boolean getPresetItemSettings(){
		return getPreference().getBoolean("presetItemSettings",false);
	}

	public void setPresetItemSettingsCoach(boolean status){
		getPreferenceEditior().putBoolean("presetItemSettingsCoach",status).commit();
	}

	public boolean getPresetItemSettingsCoach(){
		return getPreference().getBoolean("presetItemSettingsCoach",false);
	}

	public void setPresetItemSettingsCoachFlag(boolean status){
		getPreferenceEditior().putBoolean("presetItemSettingsCoachFlag",status).commit();
	}

	public boolean getPresetItemSettingsCoachFlag(){
		return getPreference().getBoolean("presetItemSettingsCoachFlag",false);
	}
	public void setConnectionErrorStatus(boolean status){
		getPreferenceEditior().putBoolean("connectionError",status).commit();
	}
	
	public boolean getConnectionErrorStatus(){
		return getPreference().getBoolean("connectionError",false);
	}
	public void setCreditCardDataRecievedStatus(boolean status){
		getPreferenceEditior().putBoolean("creditCardDataRecieved",status).commit();
	}
	
	public boolean getCreditCardDataRecievedStatus(){
		return getPreference().getBoolean("creditCardDataRecieved",false);
	}
	/**
	 * Pairs with getCheckIfTestDriveStatus further down on the key checkIfTestDrive.
	 */
	public void setCheckIfTestDriveStatus(boolean status){
		getPreferenceEditior().putBoolean("checkIfTestDrive",status).commit();
	}

	public boolean isEmailSent(){
		return getPreference().getBoolean("emailSent",false);
	}

	public void setEmailSent(boolean status){
		getPreferenceEditior().putBoolean("emailSent",status).commit();
	}

	public boolean isEmailActionDone(){
		return getPreference().getBoolean("emailAction",false);
	}

	public void setEmailAction(boolean status){
		getPreferenceEditior().putBoolean("emailAction",status).commit();
	}

	public boolean getCheckIfTestDriveStatus(){
		return getPreference().getBoolean("checkIfTestDrive",false);
	}
	public boolean isPresetItemDeletionFailed(){
		return getPreference().getBoolean("presetItemDeletionStatus",false);
	}

	public void setPresetItemDeletionFailedStatus(boolean presetItemDeletionStatus){
		getPreferenceEditior().putBoolean("presetItemDeletionStatus",presetItemDeletionStatus).commit();
	}
	
	public boolean isThreatmatrixCodeFailed(){
		return getPreference().getBoolean("threatMatrixCode",false);
	}
	
	public void setThreatmatrixCodeFailedStatus(boolean threatMatrixCodeStatus){
		getPreferenceEditior().putBoolean("threatMatrixCode",threatMatrixCodeStatus).commit();
	}

	public long getSecurityTokenTimeStamp(){
		// Returns 0 when nothing was stored; otherwise it returns whatever long
		// setSecurityTokenTimeStamp last wrote, and no unit is enforced here.
		return getPreference().getLong("securityTokenTimeStamp",0);
	}
	public void setSecurityTokenTimeStamp(long timeStamp){
		getPreferenceEditior().putLong("securityTokenTimeStamp", timeStamp).commit();
	}
	
	public long getChannelNumberTimeStamp(){
		return getPreference().getLong("channelNumberTimeStamp",0);
	}
	public void setChannelNumberTimeStamp(long timeStamp){
		getPreferenceEditior().putLong("channelNumberTimeStamp", timeStamp).commit();
	}
	
	public void setUserRole(String role){
		getPreferenceEditior().putString("userRole", role).commit();

	}
	public String getUserRole(){
		return getPreference().getString("userRole", "");
	}

	public void setIsAllowStaffContact(String contact){
		getPreferenceEditior().putString("staffContact", contact).commit();

	}
	public String getIsAllowStaffContact(){
		// These permission-style settings are stored as text rather than booleans. The staff
		// contact, refunds, invoices and receipt copy getters default to "False" with a capital F.
		return getPreference().getString("staffContact", "False");
	}

	public void setPresetTip(String presetTip){
		getPreferenceEditior().putString("presetTip", presetTip).commit();
	}
	public String getPresetTip(){
		// Defaults to "%" when unset, unlike the three tip values below, which default to an empty
		// string.
		String presetTip = getPreference().getString("presetTip", "%");
		return presetTip;
	}

	public void setTipFirstValue(String tipFirstValue){
		getPreferenceEditior().putString("tipFirstValue", tipFirstValue).commit();
	}

	public String getTipFristValue(){
		// Reads the key tipFirstValue that setTipFirstValue writes.
		String tipFirstValue = getPreference().getString("tipFirstValue", "");
		return tipFirstValue;
	}

	public void setTipSecondValue(String tipSecondValue){
		getPreferenceEditior().putString("tipSecondValue", tipSecondValue).commit();
	}

	public String getTipSecondValue(){
		String tipSecondValue = getPreference().getString("tipSecondValue",
				"");
		return tipSecondValue;
	}

	public void setTipThirdValue(String tipThirdValue){
		getPreferenceEditior().putString("tipThirdValue", tipThirdValue).commit();
	}

	public String getTipThirdValue(){
		String tipThirdValue = getPreference().getString("tipThirdValue", "");
		return tipThirdValue;
	}


	public void setIsAllowRefunds(String role){
		getPreferenceEditior().putString("allowRefunds", role).commit();

	}
	public String getIsAllowRefunds(){
		return getPreference().getString("allowRefunds", "False");
	}

	public void setIsAllowInvoices(String role){
		getPreferenceEditior().putString("allowInvoices", role).commit();

	}
	public String getIsAllowInvoices(){
		return getPreference().getString("allowInvoices", "False");
	}

	public void setIsCopyReceipt(String role){
		getPreferenceEditior().putString("receiptCopy", role).commit();

	}
	public String getIsCopyReceipt(){
		return getPreference().getString("receiptCopy", "False");
	}


	public void setLastEventPollingInvokedTime(long eventPollingcalledTime){
		getPreferenceEditior().putLong("lastcalledtime", eventPollingcalledTime).commit();
	}

	public long getLastEventPollingInvokedTime(){
		// Returns 0 until setLastEventPollingInvokedTime has stored a time.
		return getPreference().getLong("lastcalledtime",0);
	}

	public boolean isScanCoachMarkShown(){
		return getPreference().getBoolean("scanCoachMarkStatus",false);
	}

	public void setScanCoachMarkShownStatus(boolean isScanCoachMarkShown){
		getPreferenceEditior().putBoolean("scanCoachMarkStatus",isScanCoachMarkShown)
		.commit();
	}

	public boolean isTypeLimitExceed(){
		// isTypeLimitExceed and isScanLimitExceed are separate keys, both false by default, and
		// setting one leaves the other unchanged.
		return getPreference().getBoolean("isTypeLimitExceed",false);
	}

	public void setTypeLimitExceed(boolean isTypeExceed){
		getPreferenceEditior().putBoolean("isTypeLimitExceed", isTypeExceed)
		.commit();
	}

	public boolean isScanLimitExceed(){
		return getPreference().getBoolean("isScanLimitExceed",false);
	}

	public void setScanLimitExceed(boolean isScanExceed){
		getPreferenceEditior().putBoolean("isScanLimitExceed", isScanExceed)
		.commit();
	}

	public boolean isLimitAPIcalled(){
		return getPreference().getBoolean("limitapicall",false);
	}

	public void setLimitAPIcalledStatus(boolean limitapicalled){
		getPreferenceEditior().putBoolean("limitapicall", limitapicalled)
		.commit();
	}
	
	public String getTypeUserMsg(){
		return getPreference().getString("TypeUserMsg","");
	}
	
	public void setTypeUserMsg(String typeUserMsg){
		getPreferenceEditior().putString("TypeUserMsg",typeUserMsg).commit();
	}

	public String getPartnerName(){
		return getPreference().getString("partnername","");
	}

	public void setPartnerName(String partnerName){
		getPreferenceEditior().putString("partnername",partnerName).commit();
	}

	public long getPartnerTaskId(){
		// Stored and read as a long, although setPartnerTaskId takes an int that widens on the way
		// in. Reading this key with getInt would throw ClassCastException.
		return getPreference().getLong("partnerTaskId",0);
	}

	public void setPartnerTaskId(int partnerTaskId){
		getPreferenceEditior().putLong("partnerTaskId",partnerTaskId).commit();
	}


	public String getScanUserMsg(){
		return getPreference().getString("ScanUserMsg","");
	}
	
	public void setScanUserMsg(String scanUserMsg){
		getPreferenceEditior().putString("ScanUserMsg",scanUserMsg).commit();
	}
	
	public int getOrderCount(){
		return getPreference().getInt("orderCount",0);
	}
	
	public void setOrderCount(int orderCount){
		getPreferenceEditior().putInt("orderCount",orderCount).commit();
	}
	
	public boolean getFirstOnlineOrderStatus(){
		return getPreference().getBoolean("firstOnlineOrder",false);
	}
	
	public void setFirstOnlineOrderStatus(boolean firstOnlineOrder){
		getPreferenceEditior().putBoolean("firstOnlineOrder",firstOnlineOrder)
		.commit();
	}
	
	public int getFailedCancelledOrdersCount(){
		return getPreference().getInt("failedCancelledOrder",0);
	}
	
	public void setFailedCancelledOrdersCount(int ordersCount){
		getPreferenceEditior().putInt("failedCancelledOrder",ordersCount)
		.commit();
	}
	
	public boolean dorefresh(){
		// Reads the flag written by setOnlineOrderRefreshStatus and returns false until then.
		return getPreference().getBoolean("onlineOrderRefresh",false);
	}
	
	public void setOnlineOrderRefreshStatus(boolean refreshStatus){
		getPreferenceEditior().putBoolean("onlineOrderRefresh",refreshStatus)
		.commit();
	}
	
	
	
	public boolean firstOnlineOrdersRun(){
		return getPreference().getBoolean("firstOnlineOrders",false);

	}
	
	public void setFirstOnlineOrdersRun(boolean status){
		getPreferenceEditior().putBoolean("firstOnlineOrders",status).commit();
	}

	
	public String getDeviceKeyFromServer(){
		String deviceKey = getPreference().getString("deviceKeyFromServer","");
		return deviceKey;
	}
	
	public void setDeviceKeyFromServer(String deviceKey){
		getPreferenceEditior().putString("deviceKeyFromServer",deviceKey).commit();
		
	}
	
	public boolean showCompleteOrder(){
		// Reads the key showCompleteStatus written by setShowCompleteOrderStatus.
		return getPreference().getBoolean("showCompleteStatus",false);
	}
	
	public void setShowCompleteOrderStatus(boolean status){
		getPreferenceEditior().putBoolean("showCompleteStatus",status).commit();
	}
	
	/**
	 * Advances a stored counter that wraps: a value above 100 is reset to 1 before the increment.
	 * Starting from nothing, the stored 0 becomes 1, then 2, and so on up to 101. The next call
	 * then sees 101, resets it to 1 and stores 2, so after the first pass the counter cycles
	 * through 2 to 101.
	 */
	public void setThreadId(){
		int current = getThreadId();
		// Checked before the increment, so 101 is the largest value ever stored.
		if(current > 100){
			current = 1;
		}
		current++;
		getPreferenceEditior().putInt("ThreadId",current).commit();
	}
	public int getThreadId(){
		return getPreference().getInt("ThreadId",0);
	}
	/**
	 * Returns true only when the argument equals the stored counter. An id read through
	 * getThreadId therefore stops matching as soon as setThreadId runs again, since each call
	 * changes the value.
	 */
	public boolean checkThreadId(int threadId){
		int currentId = getThreadId();
		return (currentId == threadId) ?true:false;
	}

	// Partner Config
	public boolean getPartnerManualStatus (){
		// The partner payment-method switches for manual, scan, cash, check and invoice all
		// default to true, so each method counts as on until a stored false turns it off. Further
		// down, skipIfSuccessful, sendCouponButton and autoDone default to false, while
		// emailReceiptButton defaults to true.
		boolean isManualOn = getPreference().getBoolean("partnerManualStatus",true);
		return isManualOn;
	}
	public void setPartnerManualStatus (boolean manual){
		getPreferenceEditior().putBoolean("partnerManualStatus", manual).commit();
	}

	public boolean getPartnerScanStatus(){
		boolean isScanOn = getPreference().getBoolean("partnerScanStatus",true);
		return isScanOn;
	}
	public void setPartnerScanStatus (boolean scan){
		getPreferenceEditior().putBoolean("partnerScanStatus", scan).commit();
	}

	public boolean getPartnerCashStatus(){
		boolean isCashOn = getPreference().getBoolean("partnerCashStatus",true);
		return isCashOn;
	}
	public void setPartnerCashStatus (boolean cash){
		getPreferenceEditior().putBoolean("partnerCashStatus", cash).commit();
	}

	public boolean getPartnerCheckStatus(){
		boolean isCheckOn = getPreference().getBoolean("partnerCheckStatus",true);
		return isCheckOn;
	}
	public void setPartnerCheckStatus (boolean check){
		getPreferenceEditior().putBoolean("partnerCheckStatus", check).commit();
	}

	public boolean getPartnerInvoiceStatus(){
		boolean isInvoiceOn = getPreference().getBoolean("partnerInvoiceStatus",true);
		return isInvoiceOn;
	}
	public void setPartnerInvoiceStatus (boolean invoice){
		getPreferenceEditior().putBoolean("partnerInvoiceStatus", invoice).commit();
	}


	public boolean getPartnerSkipIfSuccessfulStatus(){
		boolean skipIfSuccessful = getPreference().getBoolean("skipIfSuccessful",false);
		return skipIfSuccessful;
	}
	public void setPartnerSkipIfSuccessfulStatus (boolean skipIfSuccessfulStatus){
		getPreferenceEditior().putBoolean("skipIfSuccessful", skipIfSuccessfulStatus).commit();
	}


	public boolean getPartnerEmailReceiptButtonStatus(){
		boolean emailReceiptButton = getPreference().getBoolean("emailReceiptButton",true);
		return emailReceiptButton;
	}
	public void setPartnerEmailReceiptButtonStatus (boolean emailReceiptButtonStatus){
		getPreferenceEditior().putBoolean("emailReceiptButton", emailReceiptButtonStatus).commit();
	}


	public boolean getPartnerSendCouponButtonStatus(){
		boolean sendCouponButton = getPreference().getBoolean("sendCouponButton",false);
		return sendCouponButton;
	}
	/**
	 * Writes the key sendCouponButton that getPartnerSendCouponButtonStatus reads.
	 */
	public void setPartnerSendCouponButton (boolean sendCouponButtonStatus){
		getPreferenceEditior().putBoolean("sendCouponButton", sendCouponButtonStatus).commit();
	}

	public long getPartnerAutoDoneDuration(){
		long autoDoneDuration = getPreference().getLong("autoDoneDuration",0);
		return autoDoneDuration;
	}
	public void setPartnerAutoDoneDuration (long autoDoneDuration){
		getPreferenceEditior().putLong("autoDoneDuration", autoDoneDuration).commit();
	}

	public boolean getPartnerAutoDoneStatus(){
		// Reads the boolean key autoDone, which is separate from the long autoDoneDuration above.
		boolean sendCouponButton = getPreference().getBoolean("autoDone",false);
		return sendCouponButton;
	}
	public void setPartnerAutoDoneStatus (boolean autoDoneStatus){
		getPreferenceEditior().putBoolean("autoDone", autoDoneStatus).commit();
	}

	public int getPartnerConfigResponseStatus(){
		// Defaults to 0 when no response status has been stored.
		int partnerConfigResponseStatus = getPreference().getInt("partnerConfigResponseStatus",0);
		return partnerConfigResponseStatus;
	}

	public void setPartnerConfigResponseStatus(int partnerConfigResponseStatus){
		getPreferenceEditior().putInt("partnerConfigResponseStatus", partnerConfigResponseStatus).commit();
	}


	public void setPartnerDataAdditionalparams(String additionalParams){
		getPreferenceEditior().putString("partnerDataAdditionalParams", additionalParams).commit();
	}

	public String getPartnerDataAdditionalparams(){
		// Unlike the other string getters, this returns null rather than "" when no parameters
		// were stored, so callers must handle null before using the text.
		return getPreference().getString("partnerDataAdditionalParams", null);
	}

	public void setInvoiceNumber(String invoiceNumber) {
		getPreferenceEditior().putString("invoice_number", invoiceNumber).commit();
	}

	public String getInvoiceNumber(){
		return getPreference().getString("invoice_number","");
	}

	public void setEnforcement(){
		// Copies two values from Util.getDashboardInfo(), and every step of that chain must return
		// non-null. Boolean.parseBoolean gives true only for "true" in any letter case and false
		// for anything else, including null. Integer.parseInt throws NumberFormatException on null
		// or non-numeric text. Each line commits its own editor, so if the second line throws, the
		// paywall flag is already saved while remaining keeps its old value.
		getPreferenceEditior().putBoolean("PAYWALL_invoice_limit", Boolean.parseBoolean(Util.getDashboardInfo().getResults().getEnforcement().getPaywall())).commit();
		getPreferenceEditior().putInt("remaining", Integer.parseInt(Util.getDashboardInfo().getResults().getEnforcement().getRemaining())).commit();
	}

	public boolean getInvoicePaywallStatus(){
		// Reads the flag that setEnforcement stores from the dashboard paywall text, and defaults
		// to false.
		return getPreference().getBoolean("PAYWALL_invoice_limit",false);
	}

	public void setClientEnforcement(boolean paywallStatus) {
		getPreferenceEditior().putBoolean("PAYWALL_client_limit",paywallStatus).commit();
	}

	public boolean getClientPaywallStatus(){
		return getPreference().getBoolean("PAYWALL_client_limit",false);
	}

	public void setRequiresAdditionalSetup(boolean status){
		getPreferenceEditior().putBoolean("stripe_setup_required", status).commit();
	}

	public boolean isRequiresAdditionalSetup(){
		// Defaults to true, so additional setup counts as required until
		// setRequiresAdditionalSetup stores false.
		return getPreference().getBoolean("stripe_setup_required",true);
	}
	public void setSubscriptionStatus(int status, int level){
		// Status and level are written by two separate commits, so a reader running between them
		// sees the new status alongside the old level.
		getPreferenceEditior().putInt("subscription_status", status).commit();
		getPreferenceEditior().putInt("subscription_level", level).commit();
	}
	public boolean shouldShowSubscriptionPaywall(){
		int status = getPreference().getInt("subscription_status", 0);
		int level = getPreference().getInt("subscription_level", 0);
		// Returns true only for the exact pair of status 60 and level 0. For example, (60, 0)
		// gives true, while (60, 1) and (0, 0) give false. When neither key is stored, both read 0
		// and the result is false.
		return status == 60 && level== 0;
	}

	public void setSubscriptionStatusChanged(boolean status){
		getPreferenceEditior().putBoolean("subscription_status_changed", status).commit();
	}

	public boolean isSubscriptionStatusChanged(){
		return getPreference().getBoolean("subscription_status_changed", false);
	}

	public void setCurrentPlanName(String name){
		getPreferenceEditior().putString("current_plan_name", name).commit();
	}

	public String getCurrentPlanName(){
		return getPreference().getString("current_plan_name","");
	}

	public void setIsAllowDeleteClient(String allowStaffDeleteClient){
		getPreferenceEditior().putString("allow_delete_client", allowStaffDeleteClient).commit();

	}
	public String isAllowDeleteClient(){
		// Defaults to lowercase "false", unlike the capitalised "False" default of the text
		// permission getters above.
		return getPreference().getString("allow_delete_client", "false");
	}
}
