/*
 * Static values shared across the app: custom amount keys, partner config response states, tip
 * presets, amount limits, connection timeouts, storage path parts and camera-related thresholds.
 */
package com.solnefen.util;

public class FlintConstant {

    public static final String PARTNER_CUSTOM_AMOUNT_KEY = "partnerKey";
    public static final String FLINT_CUSTOM_AMOUNT_KEY = "flintKey";
    public static final int ITEM_NAME = 10;
    /**
     * Partner config states are 0 while awaiting, 1 on success and 2 on failure.
     */
    public static final int PARTNER_CONFIG_RESPONSE_SUCCESSFUL = 1;
    public static final int PARTNER_CONFIG_RESPONSE_FAILED = 2;
    public static final int PARTNER_CONFIG_RESPONSE_AWAITING = 0;

    public static final int PRESET_ITEM_LIMIT = 99;
    /**
     * Three percent presets (10, 15, 20) pair with three dollar presets (1, 5, 10).
     */
    public static final int TIP_PERCENTAGE_FIRST_VALUE = 10;
    public static final int TIP_PERCENTAGE_SECOND_VALUE = 15;
    public static final int TIP_PERCENTAGE_THIRD_VALUE = 20;
    public static final int TIP_DOLLAR_FIRST_VALUE = 1;
    public static final int TIP_DOLLAR_SECOND_VALUE = 5;
    public static final int TIP_DOLLAR_THIRD_VALUE = 10;
    /**
     * 1000 * 60 * 15 is 900000 milliseconds, the same 15 minutes as the security token timeout.
     */
    public static final int CHANNEL_CONNECTION_TIMEOUT = 1000 * 60 * 15;
    public static final int SECURITY_TOKEN_CONNECTION_TIMEOUT = 1000 * 60 * 15; //15 minutes
    /**
     * 1000 * 60 is 60000 milliseconds, one minute.
     */
    public static final int FETCH_IMAGE_DATA_CONNECTION_TIMEOUT = 1000 * 60;

    /**
     * minimum amount to be processed
     */
    public static final Double minimumAmount = 1.0;

    public static final String DIRECTORY_NAME = "/Android/data/com.solnefen.views/";
    public static final String IMAGE_FOLDER = "/files/";
    public static final String LOGOIMAGE = "logoimage.jpeg";

    /**
     * Upper bound for an amount, one cent below 100000; minimumAmount sets the lower bound of 1.0.
     */
    public static final double MAX_TRANSACTION_AMOUNT_LIMIT = 99999.99;
    public static final int SCAN_TIME_OUT_REQ = 122;

    public static final double LUMINOSITY_THRESHOLD = 10.0;
    public static final int CC_NUMBER_CHANGE_THRESHOLD = 5;

    public static final int SELECT_PICTURE_FROM_GALLERY = 121;


    /**
     * Vibration thresholds.
     */
    public static final double vibrationToleranceLow = .25;
    /**
     * The low, medium and high tolerances step up by 0.05: 0.25, 0.3, 0.35.
     */
    public static final double vibrationToleranceMedium = .3;
    public static final double vibrationToleranceHigh = .35;

    /**
     * Startup delays.
     */
    public static final int startupDelayFast = 1;
    public static final int startupDelayMedium = 2;
    public static final int startupDelaySlow = 4;

    /**
     * Stillness durations.
     */
    public static final double stillnessDurationFast = 0.9;
    /**
     * Durations step by 0.1 around 1: 0.9, 1 and 1.1; the int literal 1 widens to the double 1.0.
     */
    public static final double stillnessDurationMedium = 1;
    public static final double stillnessDurationSlow = 1.1;
}
