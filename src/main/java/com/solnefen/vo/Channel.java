/*
 * Plain holder of three public string fields with no behavior of its own.
 */
package com.solnefen.vo;

public class Channel {
	public String channelNumber;
	public String expireTime;
	public String requestNumber; 
}
