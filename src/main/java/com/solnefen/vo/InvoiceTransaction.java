package com.solnefen.vo;

import android.content.Context;

import com.solnefen.db.DBAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * An invoice: the one being created (kept in the invoice_transaction table through saveObject,
 * getObject and deleteObject) or one of the invoice history read from the server.
 */
public class InvoiceTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private String creationTimestamp;
	private String key;
	private String invoiceNumber;
	private String name;
	private String firstName;
	private String lastName;
	private String email;
	private String phone;
	private String dueDate;
	private String sendDate;
	private String paidDate;
	private String notes;
	private String status;
	private String purchaseNumber;
	private String source;
	private String subTotal;
	private String taxAmount;
	private String discountAmount;
	private String total;
	private boolean copyMerchant;
	private List<ServiceItem> serviceItems;
	/** The invoice in progress's source: the invoice_transaction table has no column for it, so it is kept in these preferences. */
	private static final String SOURCE_PREFS = "invoice_transaction_source";
	private static final String SOURCE_KEY = "source";

	public String getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimeStamp(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * Due date as the server sends it (yyyy-MM-dd'T'HH:mm:ss); same field as setDueDate.
	 */
	public void setDueDateAPIFormat(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	/**
	 * Send date as the server sends it; same field as setSendDate.
	 */
	public void setSendDateAPIFormat(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getPaidDate() {
		return paidDate;
	}

	public void setPaidDate(String paidDate) {
		this.paidDate = paidDate;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPurchaseNumber() {
		return purchaseNumber;
	}

	public void setPurchaseNumber(String purchaseNumber) {
		this.purchaseNumber = purchaseNumber;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getTaxAmount() {
		return taxAmount;
	}

	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public boolean isCopyMerchant() {
		return copyMerchant;
	}

	public void setCopyMerchant(boolean copyMerchant) {
		this.copyMerchant = copyMerchant;
	}

	public List<ServiceItem> getServiceItems() {
		return serviceItems;
	}

	public void setServiceItems(List<ServiceItem> serviceItems) {
		this.serviceItems = serviceItems;
	}

	/**
	 * Stores obj as the invoice in progress through DBAdapter, replacing the previous one: the
	 * columns of the invoice_transaction table, and its source. False when the store throws.
	 */
	public boolean saveObject(InvoiceTransaction obj, Context c) {
		boolean status = false;
		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			dbAdapter.addInvoiceTransactionData(c, obj);
			c.getSharedPreferences(SOURCE_PREFS, Context.MODE_PRIVATE).edit().putString(SOURCE_KEY, obj.getSource()).commit();
			status = true;
		} catch (Exception e) {
		}
		return status;
	}

	/**
	 * Returns the stored invoice in progress; an empty InvoiceTransaction (never null) when none is
	 * stored or the read throws.
	 */
	public InvoiceTransaction getObject(Context c) {
		InvoiceTransaction invoiceTransaction = new InvoiceTransaction();
		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			invoiceTransaction = dbAdapter.getInvoiceTransactionData(c);
			invoiceTransaction.setSource(c.getSharedPreferences(SOURCE_PREFS, Context.MODE_PRIVATE).getString(SOURCE_KEY, null));
		} catch (Exception e) {
		}
		return invoiceTransaction;
	}

	/**
	 * Removes the stored invoice in progress. False when the delete throws.
	 */
	public boolean deleteObject(Context c) {
		boolean status = false;
		DBAdapter dbAdapter = DBAdapter.getInstance();
		try {
			dbAdapter.clearInvoiceTransaction(c);
			c.getSharedPreferences(SOURCE_PREFS, Context.MODE_PRIVATE).edit().remove(SOURCE_KEY).commit();
			status = true;
		} catch (Exception e) {
		}
		return status;
	}
}
