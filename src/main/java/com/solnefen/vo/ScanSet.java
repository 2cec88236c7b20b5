/*
 * Serializable holder for one scan set's record: timestamps, keys, status, naming, tags, recipient
 * counts, ownership and metadata. Every value is a public String, also reachable through a
 * matching getter and setter that simply read or assign the field, so direct writes and setter
 * calls are interchangeable. Nothing here parses, validates or defaults the values.
 */
package com.solnefen.vo;

import java.io.Serializable;

public class ScanSet implements Serializable {
	/**
	 * Fixed serialization id; changing it breaks deserializing instances written under the current
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The three timestamps are kept as text in whatever format they were assigned; no conversion
	 * happens here.
	 */
	public String creationTimestamp;
	public String sourceCreationTimestamp;
	public String sourceModificationTimestamp;
	public String key;
	public String status;
	public String name;
	public String description;
	public String userTags;
	/**
	 * Counts are strings too, so a caller needing a number must parse them and handle null, since
	 * an unset field stays null.
	 */
	public String itemCount;
	public String faxRecipientCount;
	public String shareRecipientCount;
	public String accountKey;
	/**
	 * Ownership is a string rather than a boolean; its getter returns the stored text unchanged,
	 * or null if it was never set.
	 */
	public String isOwnerOfSource;
	public String ownerName;
	public String metaData; 
	
	public String getCreationTimestamp() {
		return creationTimestamp;
	}
	public void setCreationTimestamp(String creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
	public String getSourceCreationTimestamp() {
		return sourceCreationTimestamp;
	}
	public void setSourceCreationTimestamp(String sourceCreationTimestamp) {
		this.sourceCreationTimestamp = sourceCreationTimestamp;
	}
	public String getSourceModificationTimestamp() {
		return sourceModificationTimestamp;
	}
	public void setSourceModificationTimestamp(String sourceModificationTimestamp) {
		this.sourceModificationTimestamp = sourceModificationTimestamp;
	}
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUserTags() {
		return userTags;
	}
	public void setUserTags(String userTags) {
		this.userTags = userTags;
	}
	public String getItemCount() {
		return itemCount;
	}
	public void setItemCount(String itemCount) {
		this.itemCount = itemCount;
	}
	public String getFaxRecipientCount() {
		return faxRecipientCount;
	}
	public void setFaxRecipientCount(String faxRecipientCount) {
		this.faxRecipientCount = faxRecipientCount;
	}
	public String getShareRecipientCount() {
		return shareRecipientCount;
	}
	public void setShareRecipientCount(String shareRecipientCount) {
		this.shareRecipientCount = shareRecipientCount;
	}
	public String getAccountKey() {
		return accountKey;
	}
	public void setAccountKey(String accountKey) {
		this.accountKey = accountKey;
	}
	public String getIsOwnerOfSource() {
		return isOwnerOfSource;
	}
	public void setIsOwnerOfSource(String isOwnerOfSource) {
		this.isOwnerOfSource = isOwnerOfSource;
	}
	public String getOwnerName() {
		return ownerName;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getMetaData() {
		return metaData;
	}
	public void setMetaData(String metaData) {
		this.metaData = metaData;
	} 
	
	

}
