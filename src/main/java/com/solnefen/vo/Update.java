/*
 * Serializable holder for update information about the app: identifiers, links, minimum OS
 * version, version text, update type and a mandatory flag. All fields are private and reached
 * through getters and setters.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class Update implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String appId;
	private String appStoreLink;
	private String osUpdateInstructionsLink;
	
	/**
	 * Kept as a string, so this class does no version comparison.
	 */
	private String minOsVersion;
	/**
	 * Primitive boolean, so it reads false until setMandatoryUpdate is called. Its getter is named
	 * isMandatoryUpdate, unlike the get-prefixed getters for the strings.
	 */
	private boolean mandatoryUpdate;
	
	private String version;
	private String text;
	private String updateTypeId;
	
	
	
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getOsUpdateInstructionsLink() {
		return osUpdateInstructionsLink;
	}
	public void setOsUpdateInstructionsLink(String osUpdateInstructionsLink) {
		this.osUpdateInstructionsLink = osUpdateInstructionsLink;
	}
	public boolean isMandatoryUpdate() {
		return mandatoryUpdate;
	}
	public void setMandatoryUpdate(boolean mandatoryUpdate) {
		this.mandatoryUpdate = mandatoryUpdate;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getAppStoreLink() {
		return appStoreLink;
	}
	public void setAppStoreLink(String appStoreLink) {
		this.appStoreLink = appStoreLink;
	}
	public String getMinOsVersion() {
		return minOsVersion;
	}
	public void setMinOsVersion(String minOsVersion) {
		this.minOsVersion = minOsVersion;
	}
	
	public String getUpdateTypeId() {
		return updateTypeId;
	}
	public void setUpdateTypeId(String updateTypeId) {
		this.updateTypeId = updateTypeId;
	}
	

	

	
}
