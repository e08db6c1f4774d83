/*
 * Decides whether ads may be personalized, then opens MainActivity. With no active network it
 * opens MainActivity at once. Otherwise it asks the consent SDK for a status. In the EEA or an
 * unknown location, a stored choice sets AppConstants.isNonePA and moves on, while an unknown
 * status shows the consent form. Outside the EEA it moves on directly. Every later path ends in
 * goNext, which a five-second timeout also triggers, and the isGoNext flag lets only the first
 * caller open MainActivity.
 */
package com.raltarix.gridphoto;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.raltarix.gridphoto.utils.AppConstants;

import java.net.MalformedURLException;
import java.net.URL;

public class ConsentActivity extends AppCompatActivity {


    /**
     * Static, so it keeps the last value written in the process; neither the offline path nor a
     * failed update writes it.
     */
    public static boolean isEEA;
    private ConsentInformation consentInformation;
    private ConsentForm form;
    /**
     * Starts true and is only ever set to false, by goNext or onDestroy, so later calls from the
     * SDK, the form or the timeout do nothing.
     */
    volatile boolean isGoNext = true;

    /**
     * Milliseconds for postDelayed: if nothing has called goNext after 5000 ms, the runnable does.
     */
    public static int TIME_OUT = 5000;
    Handler handler;
    Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        final Intent call = new Intent();
        call.setClass(this, MainActivity.class);

        // The return keeps the consent request and the timeout from being set up for an offline
        // start.
        if (!isNetworkConnected()){
            startActivity(call);
            finish();
            return;
        }

        consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {AppConstants.PUB_ID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A status matching none of the three branches below calls nothing here, and the
                // timeout moves on instead.
                if (consentInformation.isRequestLocationInEeaOrUnknown()){
                    isEEA = true;
                    if (consentStatus == ConsentStatus.NON_PERSONALIZED){
                        Log.e("XXXXXXXX","None Personal Ads");
                        // ListPhotoActivity reads this flag to build a non-personalized ad
                        // request.
                        AppConstants.isNonePA = true;
                        goNext();


                    }else if (consentStatus == ConsentStatus.PERSONALIZED){
                        Log.e("XXXXXXXX","Personal Ads");
                        goNext();

                    }else if (consentStatus == ConsentStatus.UNKNOWN){
                        Log.e("XXXXXXXX","show form");
                        // No goNext here; the form listener calls it once the form closes or
                        // fails.
                        loadConsent();

                    }
                }else{
                    isEEA = false;
                    Log.e("XXXXXXXX","None EER");
                    goNext();
                }

            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                Log.e("XXXXXXXX","Fail load " + s);
                // A failed update leaves isNonePA as it was.
                goNext();
            }
        });

        runnable = new Runnable() {
            @Override
            public void run() {

                goNext();

            }
        };

        // Made in onCreate, so the runnable runs on the main thread, as the SDK callbacks here do.
        handler = new Handler();
        handler.postDelayed(runnable, TIME_OUT);

    }

    /**
     * stopTimeOut runs even when the flag is already false, so a late caller still clears the
     * pending timeout; any exception is swallowed.
     */
    void goNext(){
        try{
            if (isGoNext){
                isGoNext = false;
                final Intent call = new Intent();
                call.setClass(this, MainActivity.class);
                startActivity(call);
                finish();
            }
            stopTimeOut();
        }catch (Exception e){

        }

    }

    @Override
    protected void onDestroy() {
        // Once the screen is gone no pending timeout or consent callback opens MainActivity.
        isGoNext = false;
        stopTimeOut();
        super.onDestroy();
    }

    /**
     * Nulling the fields makes a second call a no-op.
     */
    private void stopTimeOut(){
        if (handler != null){
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }


    public static String PRI_URL="https://privacy-policy.example/policy";
    void loadConsent(){
        // A malformed PRI_URL is only logged, and privacyUrl then stays null when passed to the
        // builder.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(PRI_URL);
        } catch (MalformedURLException e) {
            Log.e("url error", "url error "+e.getMessage());
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        try {
                            // If the timeout already ran goNext, finish() makes isFinishing true,
                            // and the form is not shown over the closing screen.
                            if (!isFinishing()){
                                form.show();
                            }
                            // Cancels the timeout once the form is ready, so the five seconds
                            // cannot close the screen while the user reads it.
                            stopTimeOut();
                        }catch (Exception e){
                            Log.e("show form error", "show form error "+e.getMessage());
                        }
                    }
                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }
                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if (consentStatus == ConsentStatus.PERSONALIZED){
                            // Cleared explicitly because the static flag may still be true from an
                            // earlier run in the same process; other statuses leave it untouched.
                            AppConstants.isNonePA = false;
                        }else if (consentStatus == ConsentStatus.NON_PERSONALIZED){
                            AppConstants.isNonePA = true;
                        }

                        goNext();
                    }
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        goNext();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the listener above reports the result.
        form.load();
    }

    /**
     * Any non-null active network info counts as online; its connected state is not checked.
     */
    private boolean isNetworkConnected(){
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo ();
        return networkInfo != null;
    }
}
