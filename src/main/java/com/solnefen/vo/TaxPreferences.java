/*
 * Holds tax, tip and bcc switches plus a tax amount. The switches are boxed Boolean fields that
 * stay null until set, so unboxing a getter's result before its setter runs throws a
 * NullPointerException.
 */
package com.solnefen.vo;

public class TaxPreferences {

	private Boolean taxEnabled;
	private String taxAmount;
	private Boolean bccEnabled;
	private Boolean tipsEnabled;
	
	public Boolean getTipsEnabled() {
		return tipsEnabled;
	}
	public void setTipsEnabled(Boolean tipsEnabled) {
		this.tipsEnabled = tipsEnabled;
	}
	public Boolean getBccEnabled() {
		return bccEnabled;
	}
	public void setBccEnabled(Boolean bccEnabled) {
		this.bccEnabled = bccEnabled;
	}
	public String getTaxAmount() {
		return taxAmount;
	}
	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}
	public Boolean getTaxEnabled() {
		return taxEnabled;
	}
	public void setTaxEnabled(Boolean taxEnabled) {
		this.taxEnabled = taxEnabled;
	}
	
}
