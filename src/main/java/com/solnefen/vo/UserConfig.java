/*
 * Holds account settings (refund, invoice and staff-contact permissions, receipt copy, account
 * type and creation time) as private strings behind getters and setters.
 */
package com.solnefen.vo;

/**
 * 
 *	1.To check whether allow_refunds is enabled-getAllowRefunds
 *  2.To check whether allow_invoices is enabled- 
 *  	getAllowInvoices
 *  3.To check whether allow_staff_contact it true or false-getAllowStaffContact
 *  4.To check receipt copy value-getReceiptCopy
 */

public class UserConfig {
	/**
	 * Permission flags are strings, not booleans. This class stores and returns the text
	 * unchanged, so whoever reads them decides which value means enabled.
	 */
	private String allowRefunds;
	private String allowInvoices;
	private String allowStaffContact;
	private String receiptCopy;
	/**
	 * accountType and creationTimestamp are not in the list above but work the same way.
	 */
	private String accountType;
	private String creationTimestamp;
	
	public String getAllowRefunds() {
		return allowRefunds;
	}
	public void setAllowRefunds(String allowRefunds) {
		this.allowRefunds = allowRefunds;
	}
	public String getAllowInvoices() {
		return allowInvoices;
	}
	public void setAllowInvoices(String allowInvoices) {
		this.allowInvoices = allowInvoices;
	}
	public String getAllowStaffContact() {
		return allowStaffContact;
	}
	public void setAllowStaffContact(String allowStaffContact) {
		this.allowStaffContact = allowStaffContact;
	}
	public String getReceiptCopy() {
		return receiptCopy;
	}
	public void setReceiptCopy(String receiptCopy) {
		this.receiptCopy = receiptCopy;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getCreationTimestamp() {
		return creationTimestamp;
	}
	public void setCreationTimestamp(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
	
	
}
