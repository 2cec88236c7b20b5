/*
 * Holds one client's details as plain strings. Simple-XML fills the annotated fields from the
 * response by reflection, and the app fills and reads them through the setters and getters. Every
 * element is optional, and strict = false makes the read skip unknown child elements instead of
 * failing. key and creationTimestamp start as empty strings. Every other text field stays null
 * when its element is absent or was never set.
 */
package com.solnefen.modal.client.response;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One client, read from the client element of GET_CLIENT and CREATE/UPDATE_CLIENT answers and
 * also filled from the local client table. id is the local table row id: it carries no annotation,
 * so Simple-XML neither reads nor writes it.
 */
@Root(name = "client", strict = false)
public class Client implements Serializable {

    /**
     * Pinned, so Java serialization uses this fixed version number instead of deriving one from
     * the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 until setId is called, because reading the XML never assigns it.
     */
    private int id;

    /**
     * Starts empty rather than null. A client built locally, or read from XML with no key element,
     * returns an empty string from getKey.
     */
    @Element(name = "key", required = false)
    private String key = "";

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "email", required = false)
    private String email;

    @Element(name = "phone", required = false)
    private String phone;

    /**
     * The billing and shipping addresses are each kept as four separate text fields. Nothing here
     * copies one to the other.
     */
    @Element(name = "billingAddress", required = false)
    private String billingAddress;

    @Element(name = "billingCity", required = false)
    private String billingCity;

    @Element(name = "billingState", required = false)
    private String billingState;

    @Element(name = "billingPostalCode", required = false)
    private String billingPostalCode;

    @Element(name = "shippingAddress", required = false)
    private String shippingAddress;

    @Element(name = "shippingCity", required = false)
    private String shippingCity;

    @Element(name = "shippingState", required = false)
    private String shippingState;

    @Element(name = "shippingPostalCode", required = false)
    private String shippingPostalCode;

    /**
     * Free text taken as sent. Its length and content are not checked.
     */
    @Element(name = "notes", required = false)
    private String notes;

    /**
     * Kept as the server's text and never parsed here. Like key, it starts empty rather than null.
     */
    @Element(name = "creationTimestamp", required = false)
    private String creationTimestamp = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    /**
     * A null argument is stored as given and replaces the empty default.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getBillingState() {
        return billingState;
    }

    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }

    public String getBillingPostalCode() {
        return billingPostalCode;
    }

    public void setBillingPostalCode(String billingPostalCode) {
        this.billingPostalCode = billingPostalCode;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    public String getShippingState() {
        return shippingState;
    }

    public void setShippingState(String shippingState) {
        this.shippingState = shippingState;
    }

    public String getShippingPostalCode() {
        return shippingPostalCode;
    }

    public void setShippingPostalCode(String shippingPostalCode) {
        this.shippingPostalCode = shippingPostalCode;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCreationTimestamp() {
        return creationTimestamp;
    }

    /**
     * A null argument replaces the empty default, so getCreationTimestamp can return null after
     * this call.
     */
    public void setCreationTimestamp(String creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }
}
