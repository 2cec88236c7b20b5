/*
 * Maps the accessConfiguration XML element, read with the Simple XML framework, onto ten optional
 * text fields, each reached through a plain getter and setter. Every value, flags and timestamps
 * included, is kept as the raw element text and never parsed, so callers do any conversion
 * themselves. The config Results element holds an instance as its only mapped child.
 */
package com.solnefen.modal.config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * No strict=false is given, so Simple reads this element in its default strict mode: an unexpected
 * child element makes deserialization fail, and each element the server may send needs a field
 * here.
 */
@Root(name = "accessConfiguration")
public class AccessConfiguration {
    /**
     * Every field is optional: when its element is absent Simple leaves it null, so any getter may
     * return null and callers must check before comparing the text.
     */
    @Element(name = "allowStaffContact", required = false)
    private String allowStaffContact;

    @Element(name = "allowStaffDeleteClient", required = false)
    private String allowStaffDeleteClient;

    /**
     * Timestamps stay as the server's text; no format is parsed or checked here.
     */
    @Element(name = "modificationTimestamp", required = false)
    private String modificationTimestamp;

    @Element(name = "hasOnlineSales", required = false)
    private String hasOnlineSales;

    @Element(name = "invoiceCopy", required = false)
    private String invoiceCopy;

    @Element(name = "allowInvoices", required = false)
    private String allowInvoices;

    @Element(name = "receiptCopy", required = false)
    private String receiptCopy;

    @Element(name = "accountType", required = false)
    private String accountType;

    @Element(name = "allowRefunds", required = false)
    private String allowRefunds;

    @Element(name = "creationTimestamp", required = false)
    private String creationTimestamp;

    public String getAllowStaffContact() {
        return allowStaffContact;
    }

    public void setAllowStaffContact(String allowStaffContact) {
        this.allowStaffContact = allowStaffContact;
    }

    public String getAllowStaffDeleteClient() {
        return allowStaffDeleteClient;
    }

    public void setAllowStaffDeleteClient(String allowStaffDeleteClient) {
        this.allowStaffDeleteClient = allowStaffDeleteClient;
    }

    public String getModificationTimestamp() {
        return modificationTimestamp;
    }

    public void setModificationTimestamp(String modificationTimestamp) {
        this.modificationTimestamp = modificationTimestamp;
    }

    public String getHasOnlineSales() {
        return hasOnlineSales;
    }

    public void setHasOnlineSales(String hasOnlineSales) {
        this.hasOnlineSales = hasOnlineSales;
    }

    public String getInvoiceCopy() {
        return invoiceCopy;
    }

    public void setInvoiceCopy(String invoiceCopy) {
        this.invoiceCopy = invoiceCopy;
    }

    public String getAllowInvoices() {
        return allowInvoices;
    }

    public void setAllowInvoices(String allowInvoices) {
        this.allowInvoices = allowInvoices;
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

    public String getAllowRefunds() {
        return allowRefunds;
    }

    public void setAllowRefunds(String allowRefunds) {
        this.allowRefunds = allowRefunds;
    }

    public String getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(String creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    @Override
    public String toString() {
        // Concatenating a null field prints the word null instead of throwing, so this works on a
        // partly filled instance.
        return "ClassPojo [allowStaffContact = " + allowStaffContact + ", allowStaffDeleteClient = " + allowStaffDeleteClient + ", modificationTimestamp = " + modificationTimestamp + ", hasOnlineSales = " + hasOnlineSales + ", allowInvoices = " + allowInvoices + ", receiptCopy = " + receiptCopy + ", accountType = " + accountType + ", allowRefunds = " + allowRefunds + ", creationTimestamp = " + creationTimestamp + "]";
    }
}
