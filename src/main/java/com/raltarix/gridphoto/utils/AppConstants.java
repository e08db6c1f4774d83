package com.raltarix.gridphoto.utils;

public class AppConstants {
    /**
     * Publisher id given to the ad consent lookup.
     */
    public static final String PUB_ID = "pub-0000000000000000";
    /**
     * True when the user chose non-personalized ads.
     */
    public static boolean isNonePA = false;
}
