/*
 * Prints as plain text each screen the app reaches. launch() gives ConsentActivity the launcher
 * intent, then for each tap text clicks the first matching view, searching a showing dialog
 * instead of the screen. After every step, show() starts each activity the app queued, in order.
 * It then prints the last one's title and visible texts, then those of any showing dialog.
 */
package com.raltarix.gridphoto;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The start: `mvn test -Dtest=LaunchApp`, with -Dtap="text,text" to tap in turn the button (or the
 * dialog's button) that bears each text. It does Android's part: registers the media provider,
 * starts ConsentActivity as the launcher would, follows each screen that the app opens and prints
 * it. Its name keeps a plain `mvn test` from running it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        AndroidHost.registerMedia();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = show(Robolectric.buildActivity(ConsentActivity.class, launcher).setup().get());
        // With no tap property, the split yields one empty string, which the isEmpty check skips.
        for (String text : System.getProperty("tap", "").split(",")) {
            if (!text.isEmpty()) {
                System.out.println("> tap " + text);
                ArrayList<View> found = new ArrayList<>();
                Dialog dialog = ShadowDialog.getLatestDialog();
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
                // findViewsWithText matches views whose text contains the given text, ignoring
                // case, so "Rate" also finds "Rate us".
                root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                // Throws IndexOutOfBoundsException when no view bears the text, which ends the run
                // there.
                found.get(0).performClick();
                screen = show(screen);
            }
        }
    }

    private static Activity show(Activity screen) throws Exception {
        shadowOf(getMainLooper()).idle();
        Intent next;
        while ((next = AndroidHost.nextStarted()) != null) {
            // Built from the started intent itself, so its extras reach the new screen; a chain
            // such as ConsentActivity to MainActivity is followed through.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(getMainLooper()).idle();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + screen.getTitle());
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        return screen;
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
