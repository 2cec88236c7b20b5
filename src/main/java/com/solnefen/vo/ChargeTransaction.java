/*
 * Carries one charge's details (amounts, card data, items, receipt and template fields) as public
 * strings, each also reachable through a getter and setter, plus a list of ServiceItem lines.
 * Values are held as text, and nothing here parses or checks them. The same class also moves
 * charges in and out of local storage through DBAdapter: saveObject writes a given instance,
 * getObject reads one back, and deleteObject picks one of two delete calls based on the partner
 * name in FlintPreferenceManager. Every storage method catches any exception and reports failure
 * through its return value instead of throwing.
 */
package com.solnefen.vo;

import android.content.Context;

import com.solnefen.db.DBAdapter;
import com.solnefen.preference.FlintPreferenceManager;
import com.solnefen.views.R;

import java.io.Serializable;
import java.util.List;

public class ChargeTransaction implements Serializable {

	/**
	 * Fixed serialization id; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Each field is public, so code may set it directly or through its setter; both paths write
	 * the same field, and nothing else runs on either.
	 */
	public String amount;
	public String chargeId;
	public String chargeKey;
	public String itemType;
	public String quantity;
	public String subtotal;
	public String price;
	public String total;
	public String jobKey;
	public String jobItemKey;
	public String signature;
	/**
	 * Card details, including the verify code, are stored here as plain strings and travel with
	 * the object whenever it is serialized or saved.
	 */
	public String cardNumber;
	public String cardType;
	public String cardExpiryMonth;
	public String cardExpiryYear;
	public String cardVerifyCode;
	public String cardScannedPath;
	public String originalFilename;
	public String cardNumberScanConfidence;
	public String numDigitsChanged;
	public String taxAmount;
	public String totalTaxAmount;
	public String tipAmount;
	public String itemName;
	public String associatedScanKey;
	public String paymentType;
	public String receiptDestination;
	public String invoiceNumber;
	public String memo;
	public String fakeCharge;
	public String failRate;
	/**
	 * Despite its name this is a String like every other amount here; no conversion to double
	 * happens in this class.
	 */
	public String amountDoubleValue; 
	public String softwareVersion;
	public String resellerID; 
	public String device;
	public String templateId;
	public String offerSerialNumber;
	public String discountAmount;
	public String zipCode;
	public String templateRecipient; 
	
	/**
	 * Holds the list reference exactly as assigned; it stays null until set.
	 */
	public List<ServiceItem> listItems; 
	
	public String getTemplateRecipient() {
		return templateRecipient;
	}
	public void setTemplateRecipient(String templateRecipient) {
		this.templateRecipient = templateRecipient;
	}
	public String getSoftwareVersion() {
		return softwareVersion;
	}
	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public String getResellerID() {
		return resellerID;
	}
	public void setResellerID(String resellerID) {
		this.resellerID = resellerID;
	}
	/**
	 * Only getter in this class that replaces null: an unset total tax comes back as an empty
	 * string, while every other getter returns null when its field is unset.
	 */
	public String getTotalTaxAmount() {
		
		if(totalTaxAmount == null)
			return "";
		else
			return totalTaxAmount;
	}
	public void setTotalTaxAmount(String totalTaxAmount) {
		this.totalTaxAmount = totalTaxAmount;
	} 
	/**
	 * This pair and the lower-case getcardNumberScanConfidence pair further down read and write
	 * the same field, so either spelling gives the same value.
	 */
	public String getCardNumberScanConfidence() {
		return cardNumberScanConfidence;
	}
	public void setCardNumberScanConfidence(String cardNumberScanConfidence) {
		this.cardNumberScanConfidence = cardNumberScanConfidence;
	}
	public String getAmountDoubleValue() {
		return amountDoubleValue;
	}
	public void setAmountDoubleValue(String amountDoubleValue) {
		this.amountDoubleValue = amountDoubleValue;
	}
	
	/**
	 * Returns the same list object that was set, so changes a caller makes to it show up in this
	 * transaction.
	 */
	public List<ServiceItem> getListItems() {
		return listItems;
	}
	public void setListItems(List<ServiceItem> listItems) {
		this.listItems = listItems;
	}	
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getSubtotal() {
		return subtotal;
	}
	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTemplateId() {
        return templateId;
    }
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }
	public String getOfferSerialNumber() {
        return offerSerialNumber;
    }
    public void setOfferSerialNumber(String offerSerialNumber) {
        this.offerSerialNumber = offerSerialNumber;
    }
    public String getDiscountAmount() {
        return discountAmount;
    }
    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }
    public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getChargeId() {
		return chargeId;
	}
	public void setChargeId(String chargeId) {
		this.chargeId = chargeId;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getJobKey() {
		return jobKey;
	}
	public void setJobKey(String jobKey) {
		this.jobKey = jobKey;
	}
	public String getJobItemKey() {
		return jobItemKey;
	}
	public void setJobItemKey(String jobItemKey) {
		this.jobItemKey = jobItemKey;
	}
	
	public String getCardScannedPath() {
		return cardScannedPath;
	}
	public void setCardScannedPath(String cardScannedPath) {
		this.cardScannedPath = cardScannedPath;
	}
	
	public String getOriginalFilename() {
		return originalFilename;
	}
	public void setOriginalFilename(String originalFilename) {
		this.originalFilename = originalFilename;
	}
	
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getcardNumberScanConfidence() {
		return cardNumberScanConfidence;
	}
	public void setcardNumberScanConfidence(String cardNumberScanConfidence) {
		this.cardNumberScanConfidence = cardNumberScanConfidence;
	}
	public String getCardNumber() {
		return cardNumber;
	}
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	public String getInvoiceNumber() {
		return invoiceNumber;
	}
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardExpiryMonth() {
		return cardExpiryMonth;
	}
	public void setCardExpiryMonth(String cardExpiryMonth) {
		this.cardExpiryMonth = cardExpiryMonth;
	}
	public String getCardExpiryYear() {
		return cardExpiryYear;
	}
	public void setCardExpiryYear(String cardExpiryYear) {
		this.cardExpiryYear = cardExpiryYear;
	}
	public String getCardVerifyCode() {
		return cardVerifyCode;
	}
	public void setCardVerifyCode(String cardVerifyCode) {
		this.cardVerifyCode = cardVerifyCode;
	}
	public String getNumDigitsChanged() {
		return numDigitsChanged;
	}
	public void setNumDigitsChanged(String numDigitsChanged) {
		this.numDigitsChanged = numDigitsChanged;
	}
	public String getTaxAmount() {
		return taxAmount;
	}
	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}
	public String getTipAmount() {
		return tipAmount;
	}
	public void setTipAmount(String tipAmount) {
		this.tipAmount = tipAmount;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getAssociatedScanKey() {
		return associatedScanKey;
	}
	public void setAssociatedScanKey(String associatedScanKey) {
		this.associatedScanKey = associatedScanKey;
	}
	public String getReceiptDestination() {
		return receiptDestination;
	}
	public void setReceiptDestination(String receiptDestination) {
		this.receiptDestination = receiptDestination;
	}
	
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public String getFakeCharge() {
		return fakeCharge;
	}
	public void setFakeCharge(String fakeCharge) {
		this.fakeCharge = fakeCharge;
	}
	public String getFailRate() {
		return failRate;
	}
	public void setFailRate(String failRate) {
		this.failRate = failRate;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	

	public String getChargeKey() {
		return chargeKey;
	}
	
	public void setChargeKey(String chargeKey) {
		this.chargeKey = chargeKey;
	}
	
	/**
	 * To insert the ChargeTransaction data into database.
	 */
	public boolean saveObject(ChargeTransaction obj, Context c){
		
		// Writes the obj argument, not this instance. Status turns true only if
		// addChargeTransactionData returns normally; any exception is caught, so the caller sees
		// false rather than an error.
		boolean status = false;		
		DBAdapter dbAdapter = DBAdapter.getInstance(); 
		
    	try {
    		dbAdapter.addChargeTransactionData(c, obj);
    		status = true;
    		
    	} catch (Exception e) {
    	}		
		
		return status;    	
	}
	
	/**
	 * To get the ChargeTransaction data from database.
	 */
	public  ChargeTransaction getObject(Context c){
		
		// Starts as an empty instance, so if the adapter throws, the caller still receives a blank
		// object instead of an exception. On success it is replaced by whatever
		// getChargeTransactionData returns. The fields of this instance are never read.
		ChargeTransaction chargeTransaction= new ChargeTransaction();
		
		
		DBAdapter dbAdapter = DBAdapter.getInstance();

		try {
			chargeTransaction = dbAdapter.getChargeTransactionData(c);
		} catch (Exception e) {
		}

		return chargeTransaction;		
	}
	
	/**
	 * To delete the ChargeTransaction data from database.
	 */
	public  boolean deleteObject(Context c){
		
		
		boolean status = false;
		FlintPreferenceManager fm = new FlintPreferenceManager(c);
		
		// Picks the delete path by comparing the stored partner name with the partner-name string
		// resource, ignoring case. A stored value that differs from the resource only in letter
		// case still takes the partner branch, and any other value takes the main one.
		if (fm.getPartnerName().equalsIgnoreCase(
				c.getResources().getString(R.string.partner_name_doforms))) {
			status = deletePartnerTransactionObject(c);
		} else {
			status = deleteFlintTransactionObject(c);
		}
		
		return status;
		
		
	}
	
	/**
	 * Deletes through deletePartnerTransaction and returns true once that call completes, or false
	 * if it throws. Calling it directly skips the preference check in deleteObject.
	 */
	public  boolean deletePartnerTransactionObject(Context c){
		
		boolean status = false;
		DBAdapter dbAdapter = DBAdapter.getInstance(); 
		
    	try {
    		dbAdapter.deletePartnerTransaction(c);
    		status = true;
    		
    	} catch (Exception e) {
    		
    	}   	
		
		return status;    	
		
	}
	
	/**
	 * Counterpart of deletePartnerTransactionObject for deleteFlintTransaction, with the same
	 * catch-and-return-false handling; deleteObject reaches it whenever the partner names do not
	 * match.
	 */
	public boolean deleteFlintTransactionObject(Context c){
		
		boolean status = false;
		DBAdapter dbAdapter = DBAdapter.getInstance(); 
		
    	try {
    		dbAdapter.deleteFlintTransaction(c);
    		status = true;
    		
    	} catch (Exception e) {
    	}
		
		
		
		return status;    	
	}
}
