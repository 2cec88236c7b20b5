/*
 * Holds one invoice as twenty-six text fields plus an InvoiceItems holder for the line items, with
 * plain getters and setters and no binding annotations. Money amounts, dates and flags are all
 * strings, so nothing here parses, totals or checks them, and any unset field stays null. Billing
 * and shipping addresses are kept as parallel sets of address, city, state and postal code.
 */
package com.solnefen.modal.invoice;

/**
 * The class name matches Simple XML's Root annotation; a file in this package that imports that
 * annotation sees the annotation under the name Root and must use this class's full name to reach
 * it.
 */
public class Root {
    /**
     * total, subTotal, discountAmount and taxAmount are separate strings; no code here derives
     * total from the others, so changing subTotal leaves total as it was.
     */
    private String total;

    /**
     * invoiceItems is null until set; the line items live in its array, not in this class.
     */
    private InvoiceItems invoiceItems;

    private String phone;

    private String terms;

    private String clientSource;

    private String invoiceNo;

    private String billingState;

    private String discountAmount;

    private String shippingState;

    private String subTotal;

    private String billingPostalCode;

    /**
     * name, email and phone are unvalidated text.
     */
    private String name;

    private String billingCity;

    /**
     * dueDate is plain text; its format is whatever the caller sets.
     */
    private String dueDate;

    private String shippingAddress;

    private String shippingPostalCode;

    /**
     * purchaseOrderNo and invoiceNo are both free text with no uniqueness check here.
     */
    private String purchaseOrderNo;

    /**
     * ccRecipients is a single string, so more than one recipient must be packed into it by the
     * caller's own convention.
     */
    private String ccRecipients;

    /**
     * copyMerchant is a text flag, not a boolean, so its accepted values are set outside this
     * class.
     */
    private String copyMerchant;

    private String taxAmount;

    /**
     * source and clientSource are separate fields with no link kept between them here.
     */
    private String source;

    private String email;

    /**
     * clientKey and resellerKey are independent; setting one does not fill or check the other.
     */
    private String clientKey;

    private String billingAddress;

    private String resellerKey;

    private String notes;

    private String shippingCity;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public InvoiceItems getInvoiceItems() {
        return invoiceItems;
    }

    public void setInvoiceItems(InvoiceItems invoiceItems) {
        this.invoiceItems = invoiceItems;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTerms() {
        return terms;
    }

    public void setTerms(String terms) {
        this.terms = terms;
    }

    public String getClientSource() {
        return clientSource;
    }

    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getShippingState() {
        return shippingState;
    }

    public void setShippingState(String shippingState) {
        this.shippingState = shippingState;
    }

    public String getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    public String getBillingPostalCode() {
        return billingPostalCode;
    }

    public void setBillingPostalCode(String billingPostalCode) {
        this.billingPostalCode = billingPostalCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingPostalCode() {
        return shippingPostalCode;
    }

    public void setShippingPostalCode(String shippingPostalCode) {
        this.shippingPostalCode = shippingPostalCode;
    }

    public String getPurchaseOrderNo() {
        return purchaseOrderNo;
    }

    public void setPurchaseOrderNo(String purchaseOrderNo) {
        this.purchaseOrderNo = purchaseOrderNo;
    }

    public String getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(String ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public String getCopyMerchant() {
        return copyMerchant;
    }

    public void setCopyMerchant(String copyMerchant) {
        this.copyMerchant = copyMerchant;
    }

    public String getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(String taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getResellerKey() {
        return resellerKey;
    }

    public void setResellerKey(String resellerKey) {
        this.resellerKey = resellerKey;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, with invoiceItems through its own toString and
        // null for unset fields.
        return "ClassPojo [total = " + total + ", invoiceItems = " + invoiceItems + ", phone = " + phone + ", terms = " + terms + ", clientSource = " + clientSource + ", invoiceNo = " + invoiceNo + ", billingState = " + billingState + ", discountAmount = " + discountAmount + ", shippingState = " + shippingState + ", subTotal = " + subTotal + ", billingPostalCode = " + billingPostalCode + ", name = " + name + ", billingCity = " + billingCity + ", dueDate = " + dueDate + ", shippingAddress = " + shippingAddress + ", shippingPostalCode = " + shippingPostalCode + ", purchaseOrderNo = " + purchaseOrderNo + ", ccRecipients = " + ccRecipients + ", copyMerchant = " + copyMerchant + ", taxAmount = " + taxAmount + ", source = " + source + ", email = " + email + ", clientKey = " + clientKey + ", billingAddress = " + billingAddress + ", resellerKey = " + resellerKey + ", notes = " + notes + ", shippingCity = " + shippingCity + "]";
    }
}
