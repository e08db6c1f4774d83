/*
 * Builds an AdMob ad request whose AdMob adapter extras carry npa set to "1", the flag that asks
 * for non-personalized ads.
 */
package com.raltarix.gridphoto.utils;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class NPA_RequestMaker {
    /**
     * An ad request for non-personalized ads.
     */
    public static AdRequest createNPA_Request() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }
}
