/*
 * Maps a device XML element, read with Simple XML, onto twelve optional text fields with plain
 * getters and setters. Contact details come as four email addresses, split into incoming and
 * outgoing for both messaging and data, alongside a phone number, name and status. No value is
 * parsed or checked: cultures, encoding, status and timestamp stay as the element text, and any
 * element left out of the input is null.
 */
package com.solnefen.modal.device;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Strict by default: a child element with no matching field makes the read fail, so a new server
 * element needs a field here.
 */
@Root(name = "device")
public class Device {
    /**
     * The four address fields pair by direction and channel; keep each annotation name exactly as
     * the element's tag, since Simple fills a field only when the tag text matches.
     */
    @Element(name = "outgoingMessagingEmailAddress", required = false)
    private String outgoingMessagingEmailAddress;

    @Element(name = "phoneNumber", required = false)
    private String phoneNumber;

    @Element(name = "status", required = false)
    private String status;

    /**
     * dataCulture and messagingCulture come from separate elements and may differ; neither is
     * validated.
     */
    @Element(name = "dataCulture", required = false)
    private String dataCulture;

    /**
     * The encoding name is held as text and not checked against any known charset.
     */
    @Element(name = "messagingEncoding", required = false)
    private String messagingEncoding;

    @Element(name = "incomingMessagingEmailAddress", required = false)
    private String incomingMessagingEmailAddress;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "messagingCulture", required = false)
    private String messagingCulture;

    @Element(name = "creationTimestamp", required = false)
    private String creationTimestamp;

    /**
     * key is optional like every other field here, so code that looks devices up by it must handle
     * null.
     */
    @Element(name = "key", required = false)
    private String key;

    @Element(name = "incomingDataEmailAddress", required = false)
    private String incomingDataEmailAddress;

    @Element(name = "outgoingDataEmailAddress", required = false)
    private String outgoingDataEmailAddress;

    public String getOutgoingMessagingEmailAddress() {
        return outgoingMessagingEmailAddress;
    }

    public void setOutgoingMessagingEmailAddress(String outgoingMessagingEmailAddress) {
        this.outgoingMessagingEmailAddress = outgoingMessagingEmailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDataCulture() {
        return dataCulture;
    }

    public void setDataCulture(String dataCulture) {
        this.dataCulture = dataCulture;
    }

    public String getMessagingEncoding() {
        return messagingEncoding;
    }

    public void setMessagingEncoding(String messagingEncoding) {
        this.messagingEncoding = messagingEncoding;
    }

    public String getIncomingMessagingEmailAddress() {
        return incomingMessagingEmailAddress;
    }

    public void setIncomingMessagingEmailAddress(String incomingMessagingEmailAddress) {
        this.incomingMessagingEmailAddress = incomingMessagingEmailAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessagingCulture() {
        return messagingCulture;
    }

    public void setMessagingCulture(String messagingCulture) {
        this.messagingCulture = messagingCulture;
    }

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

    public String getIncomingDataEmailAddress() {
        return incomingDataEmailAddress;
    }

    public void setIncomingDataEmailAddress(String incomingDataEmailAddress) {
        this.incomingDataEmailAddress = incomingDataEmailAddress;
    }

    public String getOutgoingDataEmailAddress() {
        return outgoingDataEmailAddress;
    }

    public void setOutgoingDataEmailAddress(String outgoingDataEmailAddress) {
        this.outgoingDataEmailAddress = outgoingDataEmailAddress;
    }

    @Override
    public String toString() {
        // Prints all twelve fields, key and every address included, with null for any absent one.
        return "ClassPojo [outgoingMessagingEmailAddress = " + outgoingMessagingEmailAddress + ", phoneNumber = " + phoneNumber + ", status = " + status + ", dataCulture = " + dataCulture + ", messagingEncoding = " + messagingEncoding + ", incomingMessagingEmailAddress = " + incomingMessagingEmailAddress + ", name = " + name + ", messagingCulture = " + messagingCulture + ", creationTimestamp = " + creationTimestamp + ", key = " + key + ", incomingDataEmailAddress = " + incomingDataEmailAddress + ", outgoingDataEmailAddress = " + outgoingDataEmailAddress + "]";
    }
}
