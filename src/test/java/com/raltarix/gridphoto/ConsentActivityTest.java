/*
 * Drives the consent screen under Robolectric. A first start shows the consent form, and the
 * answer sets AppConstants.isNonePA; a later start reuses the stored answer without a form. No
 * network goes straight to MainActivity, and a timeout before the answer still opens MainActivity
 * once. The last test checks that ListPhotoActivity's banner request follows isNonePA.
 */
package com.raltarix.gridphoto;

import static android.os.Looper.getMainLooper;
import static com.raltarix.gridphoto.AndroidHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.raltarix.gridphoto.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {
    @Before
    public void resetChoice() {
        // isNonePA is static and outlives each test, so every test starts from personalized ads.
        AppConstants.isNonePA = false;
    }

    @Test
    public void firstStartAsksConsentOnceAndOpensMainOnce() {
        Robolectric.buildActivity(ConsentActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());

        // The negative button is the non-personalized answer, as the assertion below shows.
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling past TIME_OUT lets the timeout fire as well; the assertNull below shows it starts
        // no second MainActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ConsentActivity.TIME_OUT));
        assertTrue(AppConstants.isNonePA);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());

        // The next start keeps the choice and shows no form.
        AppConstants.isNonePA = false;
        // isNonePA was cleared just above, so the assertTrue below passes only if this start reads
        // the stored choice back.
        Robolectric.buildActivity(ConsentActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // Shown dialogs are counted across the whole test, so 1 is the first start's form alone.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(AppConstants.isNonePA);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noNetworkGoesStraightToMain() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void answerAfterTheTimeoutDoesNotOpenMainAgain() {
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
        // Stops after create, leaving the later lifecycle steps unrun while the timeout is fired
        // by hand.
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).create().get();
        // The timeout fires before the consent answer arrives.
        activity.runnable.run();
        // Whatever this idle delivers must not open MainActivity again, as the assertNull below
        // checks; isNonePA stays false for the stored PERSONALIZED status.
        shadowOf(getMainLooper()).idle();
        assertFalse(AppConstants.isNonePA);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void bannerRequestFollowsTheChoice() {
        AppConstants.isNonePA = true;
        ListPhotoActivity nonPersonalized = Robolectric.buildActivity(ListPhotoActivity.class).setup().get();
        // Non-personalized: the request's AdMob extras hold npa "1".
        assertEquals("1", nonPersonalized.request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        AppConstants.isNonePA = false;
        ListPhotoActivity personalized = Robolectric.buildActivity(ListPhotoActivity.class).setup().get();
        // Personalized: the request has no AdMob extras bundle at all.
        assertNull(personalized.request.getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
