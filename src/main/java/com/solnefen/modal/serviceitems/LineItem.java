/*
 * Describes one service line item as parsed by Simple XML from its child elements, all optional
 * and all kept as strings. Money values, flags and the display order are not converted here, so
 * any parsing, defaulting or comparison happens in callers. A missing element leaves its field
 * null.
 */
package com.solnefen.modal.serviceitems;

import org.simpleframework.xml.Element;

public class LineItem
{
	/**
	 * Both amount and amountPlusTax are stored as given. The class does no tax arithmetic, so the
	 * two are never checked against each other.
	 */
	@Element(name="amount", required=false)
    private String  amount;

	@Element(name="itemName", required=false)
    private String  itemName;

	/**
	 * Flags such as hasImage, isTaxable and isOnlineSale are text, so a test must compare string
	 * values rather than read a boolean. Null means the element was absent.
	 */
	@Element(name="hasImage", required=false)
    private String  hasImage;

	@Element(name="itemDescription", required=false)
    private String  itemDescription;

	@Element(name="amountPlusTax", required=false)
    private String  amountPlusTax;

	@Element(name="hash", required=false)
    private String  hash;

	@Element(name="isTaxable", required=false)
    private String  isTaxable;

	/**
	 * The display order is text, and sorting it as a string puts "10" before "2", so convert it to
	 * a number before ordering.
	 */
	@Element(name="displayOrder", required=false)
    private String  displayOrder;

	/**
	 * isFirstTimeOnlineSale is kept separate from isOnlineSale, and nothing here ties the two
	 * together.
	 */
	@Element(name="isFirstTimeOnlineSale", required=false)
    private String  isFirstTimeOnlineSale;

	/**
	 * The key and hash are copied verbatim from the response and carry no meaning that this class
	 * checks.
	 */
	@Element(name="key", required=false)
    private String  key;

	@Element(name="buttonText", required=false)
    private String  buttonText;

	@Element(name="isOnlineSale", required=false)
    private String  isOnlineSale;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getHasImage() {
        return hasImage;
    }

    public void setHasImage(String hasImage) {
        this.hasImage = hasImage;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getAmountPlusTax() {
        return amountPlusTax;
    }

    public void setAmountPlusTax(String amountPlusTax) {
        this.amountPlusTax = amountPlusTax;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getIsTaxable() {
        return isTaxable;
    }

    public void setIsTaxable(String isTaxable) {
        this.isTaxable = isTaxable;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getIsFirstTimeOnlineSale() {
        return isFirstTimeOnlineSale;
    }

    public void setIsFirstTimeOnlineSale(String isFirstTimeOnlineSale) {
        this.isFirstTimeOnlineSale = isFirstTimeOnlineSale;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getIsOnlineSale() {
        return isOnlineSale;
    }

    public void setIsOnlineSale(String isOnlineSale) {
        this.isOnlineSale = isOnlineSale;
    }

    /**
     * Lists every field in declaration order for logging, and null values print as null.
     */
    @Override
    public String toString() {
        return "ClassPojo [amount = " + amount + ", itemName = " + itemName + ", " +
                "hasImage = " + hasImage + ", itemDescription = " + itemDescription + ", " +
                "amountPlusTax = " + amountPlusTax + "," +
                " hash = " + hash + ", isTaxable = " + isTaxable + ", displayOrder = " + displayOrder + ", " +
                "isFirstTimeOnlineSale = " + isFirstTimeOnlineSale + ", key = " + key + ", " +
                "buttonText = " + buttonText + ", isOnlineSale = " + isOnlineSale + "]";
    }
}
