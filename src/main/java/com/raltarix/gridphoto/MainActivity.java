package com.raltarix.gridphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.raltarix.gridphoto.utils.AppConstants;
import com.raltarix.gridphoto.utils.NPA_RequestMaker;

/**
 * Main menu: make a collage or open the saved photos.
 */
public class MainActivity extends AppCompatActivity {
    private static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnCollage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, RectanglePhotoActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnMyPhotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, ListPhotoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the interstitial loaded by the previous call, if the ad service has one ready, then
     * loads the next one. Its request follows the consent choice, as the banner's does.
     */
    public static void showInterAds(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        if (AppConstants.isNonePA) {
            interstitialAd.loadAd(NPA_RequestMaker.createNPA_Request());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
