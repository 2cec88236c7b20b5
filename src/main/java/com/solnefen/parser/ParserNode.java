/*
 * Declares tag names for reading XML responses, and a contract that turns a token, channel,
 * sign-in or merchant XML string into a String, Channel or Merchant. Each method may throw any
 * Exception.
 */
package com.solnefen.parser;

import com.solnefen.vo.Channel;
import com.solnefen.vo.Merchant;

/**
 * This interface contains all the field names in the xml format
 */
public interface ParserNode {
    public static String TOKEN_NODE = "token";
    public static String HELP_RESULT_TAG="rss";
    public static String RESULTS_TAG="results";
    public static String INACTIVE_TIME="inactivityTimeout";
    public static String REQUEST_NUMBER="requestNumber";
    public static String CHANNEL="channel";
    public static String CHANNEL_NUMBER="channelNumber";

    public String parseTokenResponse(String xmlString) throws Exception;

    public Channel parseChanelResponse(String xmlResponse) throws Exception;

    public Merchant parseSignInResponse(String xmlString) throws Exception;

    public Merchant parseMerchant(String xmlString) throws Exception;

}
