/*
 * Serializable holder of one card's details as public strings, plus a boolean that defaults to
 * false.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class CreditCardDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String number;
	public String expiryDate;
	public String cvv;
	public String imagePath;
	public boolean isScannedCard;

}
