/*
 * Describes one paywall offer read from a paywallitem XML element by Simple XML, with each child
 * element mapped to a string field. Because strict is false, unknown child elements are ignored.
 * Because every field is optional, missing children leave their fields null. Being Serializable,
 * items can be written with standard Java serialization, and toString lists every field.
 */
package com.solnefen.modal.paywall;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

@Root(name = "paywallitem", strict = false)
public class PaywallItem implements Serializable {
    /**
     * The amount stays unparsed text, so callers must convert it and handle null themselves.
     */
    @Element(name = "amount", required = false)
    private String amount;

    @Element(name = "refkey", required = false)
    private String refkey;

    @Element(name = "description", required = false)
    private String description;

    @Element(name = "name", required = false)
    private String name;

    @Element(name = "background", required = false)
    private String background;

    /**
     * Fields are matched by the annotation's element name, not the field name, so changing an
     * element name breaks the mapping to the incoming XML.
     */
    @Element(name = "appstorekey", required = false)
    private String appstorekey;

    @Element(name = "frequency", required = false)
    private String frequency;

    /**
     * The display sequence is a string, so sorting on it directly orders text, not numbers: for
     * example "10" sorts before "9".
     */
    @Element(name = "displaysequence", required = false)
    private String displaysequence;

    @Element(name = "bannerCopy", required = false)
    private String bannerCopy;

    @Element(name = "copy", required = false)
    private String copy;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRefkey() {
        return refkey;
    }

    public void setRefkey(String refkey) {
        this.refkey = refkey;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getAppstorekey() {
        return appstorekey;
    }

    public void setAppstorekey(String appstorekey) {
        this.appstorekey = appstorekey;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getDisplaysequence() {
        return displaysequence;
    }

    public void setDisplaysequence(String displaysequence) {
        this.displaysequence = displaysequence;
    }

    public String getBannerCopy() {
        return bannerCopy;
    }

    public void setBannerCopy(String bannerCopy) {
        this.bannerCopy = bannerCopy;
    }

    public String getCopy() {
        return copy;
    }

    public void setCopy(String copy) {
        this.copy = copy;
    }

    /**
     * Prints every field, with a null field shown as the word null, so partially filled items are
     * visible in logs.
     */
    @Override
    public String toString() {
        return "ClassPojo [amount = " + amount + ", refkey = " +
                refkey + ", description = " + description + ", name = " + name +
                ", background = " + background + ", appstorekey = " + appstorekey + ", frequency = " +
                frequency + ", displaysequence = " + displaysequence + ", bannerCopy = " + bannerCopy +
                ", copy = " + copy + "]";
    }
}
