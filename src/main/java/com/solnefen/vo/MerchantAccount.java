/*
 * Serializable holder of five public string fields; the Jackson annotation makes deserialization
 * skip unknown JSON properties instead of failing.
 */
package com.solnefen.vo;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MerchantAccount implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String creationTimestamp;
	public String userName;
	public String key;
	public String status;
	public String emailAddress;
	
}
