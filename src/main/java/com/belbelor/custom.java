/*
 * Holds device and build details in mutable static fields, plus helpers that compare the stored
 * SDK level vSDK against fixed thresholds.
 */
package com.belbelor;

public class custom {

    public static final String UNAVAILABLE = "unavailable";

    public static String manufacturer = "";
    public static String model_W = "";
    public static String model_W_LITE = "";
    public static String model_W_CAL = "";
    public static String model_W_STD = "";
    public static String model_W_PRO = "";
    public static String model_A = "";
    public static String model_A_LITE = "";
    public static String model_A_CAL = "";
    public static String model_A_STD = "";
    public static String model_A_PRO = "";
    public static String vHardware = "";
    public static String vFirmware = "";
    public static String deviceType = "";
    public static String deviceID = "";
    public static String imei = "";
    public static String wifiName = "-";
    public static int wifiState = 0;

    /**
     * vSDK starts at 0, so until it is set an1X() returns true and every *_plus check returns
     * false.
     */
    public static int vSDK = 0;

    public static boolean an1X() { return vSDK <= 4; }
    /**
     * The thresholds are 5, 8 and 14: for example, vSDK = 8 makes an20_plus and an22_plus true but
     * leaves an40_plus false.
     */
    public static boolean an20_plus() { return vSDK >= 5; }
    public static boolean an22_plus() { return vSDK >= 8; }
    public static boolean an40_plus() { return vSDK >= 14; }

}
