/*
 * Carries a merchant profile as string fields plus one nested MerchantAccount, and has no logic of
 * its own. Jackson fills it by matching map keys to setter and public-field names, so each
 * accessor name fixes the key it reads. Every public field except account also has a getter/setter
 * pair, and a few private fields have only a setter or only a getter. The class is Serializable,
 * so a built profile can be written with Java serialization and read back whole.
 */
package com.solnefen.vo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Merchant profile. At sign-in it is bound by Jackson from a map keyed by the XML tag names
 * (ParseapiXML.parseSignInResponse): birthdayday/birthdaymonth/birthdayyear bind through the
 * annotated setters, userkey is the user's key, and unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Merchant implements Serializable {

	/**
	 * Kept at 1 so that instances written before a field is added or removed still read back;
	 * fields missing from the stream stay null.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every scalar value, dates, flags and percentages included, is stored as the string received;
	 * nothing here converts or checks it.
	 */
	private String creationTimestamp;
	/**
	 * key and userkey are separate fields with separate accessors; setting one never changes the
	 * other.
	 */
	private String key;
	public String userkey;
	private String parentKey;
	private String parentAccountLogin;
	public String businessType;
	public String businessName;
	public String businessDescription;
	public String defaultMemo;
	public String addressStreet1;
	public String addressStreet2;
	public String addressCity;
	public String addressState;
	public String addressPostalCode;
	public String addressCountry;
	public String firstName;
	public String lastName;
	/**
	 * The three birth parts stay separate strings; nothing here joins them into a date or checks
	 * the day against the month.
	 */
	private String birthDay;
	private String birthMonth;
	private String birthYear;
	public String emailAddress;
	public String phoneNumber;
	/**
	 * The is* and has* flags stay strings; this class never turns them into booleans, so any test
	 * of them has to compare text.
	 */
	private String isActivated;
	public String isTaxActivated;
	public String isTipActivated;
	public String isBCCActivated;
	/**
	 * taxPercent is kept as text, so any tax arithmetic has to parse it first.
	 */
	private String taxPercent;
	public String url;
	private String profileName;
	public String externalID;
	private String partnerUserId;
	private String partnerUserReferrerId;
	private String partner;
	private String partnerReseller;
	/**
	 * pymtSvcMerchantId, taxId and the account and routing numbers are plain strings and go into
	 * the serialized form with every other field.
	 */
	private String pymtSvcMerchantId;
	private String taxId;
	private String isTaxInfoSubmitted;
	/**
	 * accountNumber is public while routingNumber is private; both have accessor pairs, so Jackson
	 * binds each by the same key either way.
	 */
	public String accountNumber;
	private String routingNumber;
	private String ddaStatus;
	private String hasInvoice;
	private String hasTransaction;
	private String hasOnlineOrder;
	private String isZipEnabled;
	/**
	 * This field, subscriptionActivated and subscriptionCancelled have a setter and no getter, so
	 * binding can fill them, but code that reads the profile through accessors cannot see them.
	 */
	private String requiresAdditionalSetup;
	private String subscriptionStatus;
	private String subscriptionLevel;
	private String subscriptionActivated;
	private String subscriptionCancelled;
	private String userAgent;
	private String campignId;
	/**
	 * Public with no accessors, so Jackson binds it through the field: the value under the key
	 * account is built into a MerchantAccount, and a missing key leaves it null.
	 */
	public MerchantAccount account;

	public String getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The lowercase k makes the bean property userkey, the same name as the public field and the
	 * sign-in map key, so both routes write this one field.
	 */
	public String getUserkey() {
		return userkey;
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public String getParentAccountLogin() {
		return parentAccountLogin;
	}

	public void setParentAccountLogin(String parentAccountLogin) {
		this.parentAccountLogin = parentAccountLogin;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getBusinessDescription() {
		return businessDescription;
	}

	public void setBusinessDescription(String businessDescription) {
		this.businessDescription = businessDescription;
	}

	public String getDefaultMemo() {
		return defaultMemo;
	}

	public void setDefaultMemo(String defaultMemo) {
		this.defaultMemo = defaultMemo;
	}

	public String getAddressStreet1() {
		return addressStreet1;
	}

	public void setAddressStreet1(String addressStreet1) {
		this.addressStreet1 = addressStreet1;
	}

	public String getAddressStreet2() {
		return addressStreet2;
	}

	public void setAddressStreet2(String addressStreet2) {
		this.addressStreet2 = addressStreet2;
	}

	public String getAddressCity() {
		return addressCity;
	}

	public void setAddressCity(String addressCity) {
		this.addressCity = addressCity;
	}

	public String getAddressState() {
		return addressState;
	}

	public void setAddressState(String addressState) {
		this.addressState = addressState;
	}

	public String getAddressPostalCode() {
		return addressPostalCode;
	}

	public void setAddressPostalCode(String addressPostalCode) {
		this.addressPostalCode = addressPostalCode;
	}

	public String getAddressCountry() {
		return addressCountry;
	}

	public void setAddressCountry(String addressCountry) {
		this.addressCountry = addressCountry;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBirthDay() {
		return birthDay;
	}

	@JsonProperty("birthdayday")
	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getBirthMonth() {
		return birthMonth;
	}

	@JsonProperty("birthdaymonth")
	public void setBirthMonth(String birthMonth) {
		this.birthMonth = birthMonth;
	}

	public String getBirthYear() {
		return birthYear;
	}

	@JsonProperty("birthdayyear")
	public void setBirthYear(String birthYear) {
		this.birthYear = birthYear;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getIsActivated() {
		return isActivated;
	}

	public void setIsActivated(String isActivated) {
		this.isActivated = isActivated;
	}

	public String getIsTaxActivated() {
		return isTaxActivated;
	}

	public void setIsTaxActivated(String isTaxActivated) {
		this.isTaxActivated = isTaxActivated;
	}

	public String getIsTipActivated() {
		return isTipActivated;
	}

	public void setIsTipActivated(String isTipActivated) {
		this.isTipActivated = isTipActivated;
	}

	/**
	 * Jackson derives the property isBCCActivated from this getter name, matching the public
	 * field, so the getter, the setter and the field count as one property.
	 */
	public String getIsBCCActivated() {
		return isBCCActivated;
	}

	public void setIsBCCActivated(String isBCCActivated) {
		this.isBCCActivated = isBCCActivated;
	}

	public String getTaxPercent() {
		return taxPercent;
	}

	public void setTaxPercent(String taxPercent) {
		this.taxPercent = taxPercent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * getExternalID and setExternalID give the property externalID, with the same spelling as the
	 * field, so the map key has to carry that capital run.
	 */
	public String getExternalID() {
		return externalID;
	}

	public void setExternalID(String externalID) {
		this.externalID = externalID;
	}

	public String getPartnerUserId() {
		return partnerUserId;
	}

	public void setPartnerUserId(String partnerUserId) {
		this.partnerUserId = partnerUserId;
	}

	public String getPartnerUserReferrerId() {
		return partnerUserReferrerId;
	}

	public void setPartnerUserReferrerId(String partnerUserReferrerId) {
		this.partnerUserReferrerId = partnerUserReferrerId;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getPartnerReseller() {
		return partnerReseller;
	}

	public void setPartnerReseller(String partnerReseller) {
		this.partnerReseller = partnerReseller;
	}

	public String getPymtSvcMerchantId() {
		return pymtSvcMerchantId;
	}

	public void setPymtSvcMerchantId(String pymtSvcMerchantId) {
		this.pymtSvcMerchantId = pymtSvcMerchantId;
	}

	public String getTaxId() {
		return taxId;
	}

	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}

	public String getIsTaxInfoSubmitted() {
		return isTaxInfoSubmitted;
	}

	public void setIsTaxInfoSubmitted(String isTaxInfoSubmitted) {
		this.isTaxInfoSubmitted = isTaxInfoSubmitted;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getRoutingNumber() {
		return routingNumber;
	}

	public void setRoutingNumber(String routingNumber) {
		this.routingNumber = routingNumber;
	}

	public String getDdaStatus() {
		return ddaStatus;
	}

	public void setDdaStatus(String ddaStatus) {
		this.ddaStatus = ddaStatus;
	}

	public String getHasInvoice() {
		return hasInvoice;
	}

	public void setHasInvoice(String hasInvoice) {
		this.hasInvoice = hasInvoice;
	}

	public String getHasTransaction() {
		return hasTransaction;
	}

	public void setHasTransaction(String hasTransaction) {
		this.hasTransaction = hasTransaction;
	}

	public String getHasOnlineOrder() {
		return hasOnlineOrder;
	}

	public void setHasOnlineOrder(String hasOnlineOrder) {
		this.hasOnlineOrder = hasOnlineOrder;
	}

	public String getIsZipEnabled() {
		return isZipEnabled;
	}

	public void setIsZipEnabled(String isZipEnabled) {
		this.isZipEnabled = isZipEnabled;
	}

	public void setRequiresAdditionalSetup(String requiresAdditionalSetup) {
		this.requiresAdditionalSetup = requiresAdditionalSetup;
	}

	public String getSubscriptionStatus() {
		return subscriptionStatus;
	}

	public void setSubscriptionStatus(String subscriptionStatus) {
		this.subscriptionStatus = subscriptionStatus;
	}

	public String getSubscriptionLevel() {
		return subscriptionLevel;
	}

	public void setSubscriptionLevel(String subscriptionLevel) {
		this.subscriptionLevel = subscriptionLevel;
	}

	public void setSubscriptionActivated(String subscriptionActivated) {
		this.subscriptionActivated = subscriptionActivated;
	}

	public void setSubscriptionCancelled(String subscriptionCancelled) {
		this.subscriptionCancelled = subscriptionCancelled;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getCampignId() {
		return campignId;
	}
}
