/*
 * Runs ListPhotoActivity against the test media provider. Setup stores one photo in the app's
 * folder and one under DCIM/Camera. openList waits until the grid has bound the expected cells,
 * and act taps a cell, then a quick action by title. The tests cover filtering and order, the
 * empty state, Open, Rate, cancelled and confirmed Delete, and deleting another app's photo once
 * allowed.
 */
package com.raltarix.gridphoto;

import static android.os.Looper.getMainLooper;
import static com.raltarix.gridphoto.AndroidHost.addImage;
import static com.raltarix.gridphoto.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListPhotoActivityTest {
    /**
     * Relative path of the app's own folder; only photos under it are listed.
     */
    private static final String OWN = "Pictures/GRID_PHOTO_EDITOR";
    private Uri older;
    private Uri newer;
    private RecyclerView grid;
    private MediaProvider media;

    @Before
    public void addPhotos() throws Exception {
        media = AndroidHost.registerMedia();
        older = addImage(OWN, "1.png");
        // Never listed: the counts below leave no room for it.
        addImage("DCIM/Camera", "camera.png");
    }

    private ListPhotoActivity openList(final int photos) throws Exception {
        ListPhotoActivity activity = Robolectric.buildActivity(ListPhotoActivity.class).setup().get();
        grid = activity.findViewById(R.id.gridGallery);
        // Loading runs off the main thread, so this waits for the last cell, position photos - 1;
        // for example, openList(2) waits for position 1.
        waitFor(() -> grid.findViewHolderForAdapterPosition(photos - 1) != null);
        return activity;
    }

    /**
     * Taps the photo at the position, then the quick action with the title.
     */
    private void act(int position, String action) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Titles must match exactly; an unknown title taps nothing and raises no error.
            if (menu.getItem(i).getTitle().equals(action)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
    }

    @Test
    public void listsOnlyOwnPhotosNewestFirst() throws Exception {
        // Inserted after older, so it has the higher _id and, newest first, lands at position 0.
        newer = addImage(OWN, "2.png");
        ListPhotoActivity activity = openList(2);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.imgNoMedia).getVisibility());
        act(0, "Open");
        // Position 0 resolving to newer confirms the newest-first order.
        assertEquals(newer, PhotoViewActivity.photoUri);
        // The thread that started the loading ends.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getClass().getName().startsWith(ListPhotoActivity.class.getName())));
    }

    @Test
    public void withoutOwnPhotosShowsNoMedia() throws Exception {
        // With the app's only photo gone, just the camera photo is left, and it must not count.
        RuntimeEnvironment.getApplication().getContentResolver().delete(older, null, null);
        ListPhotoActivity activity = Robolectric.buildActivity(ListPhotoActivity.class).setup().get();
        waitFor(() -> "You don't have any file".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgNoMedia).getVisibility());
    }

    @Test
    public void openShowsTheTappedPhoto() throws Exception {
        newer = addImage(OWN, "2.png");
        openList(2);
        act(1, "Open");
        // Position 1 is the older photo.
        assertEquals(older, PhotoViewActivity.photoUri);
        final ImageView photo = AndroidHost.follow(PhotoViewActivity.class).findViewById(R.id.imgPhoto);
        waitFor(() -> photo.getDrawable() != null);
    }

    @Test
    public void rateOpensTheStorePage() throws Exception {
        openList(1);
        act(0, "Rate");
        Intent rate = AndroidHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.raltarix.gridphoto", rate.getDataString());
    }

    @Test
    public void deleteAsksThenRemovesThePhoto() throws Exception {
        newer = addImage(OWN, "2.png");
        openList(2);
        act(0, "Delete");
        // The neutral button leaves the photo in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getItemCount());

        act(0, "Delete");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor gives the app's threads time for the removal and reload.
        waitFor(() -> grid.getAdapter().getItemCount() == 1);
        Cursor gone = RuntimeEnvironment.getApplication().getContentResolver().query(newer, null, null, null, null);
        // The provider row is gone too, not only the grid cell.
        assertFalse(gone.moveToFirst());
        act(0, "Open");
        // The remaining photo moves up to position 0.
        assertEquals(older, PhotoViewActivity.photoUri);
    }

    @Test
    public void deleteOfAnotherAppsPhotoRunsAgainOnceAllowed() throws Exception {
        ContentValues owner = new ContentValues();
        // A row owned by another package makes the provider's delete throw
        // RecoverableSecurityException until grant is called for it.
        owner.put(MediaStore.MediaColumns.OWNER_PACKAGE_NAME, "com.android.camera");
        RuntimeEnvironment.getApplication().getContentResolver().update(older, owner, null, null);
        final ListPhotoActivity activity = openList(1);
        act(0, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app answers that exception by asking the user through an IntentSender; until then,
        // the grid keeps the photo.
        waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
        assertEquals(1, grid.getAdapter().getItemCount());

        // grant plays the user allowing it in the prompt; a RESULT_OK result then makes the app
        // run the delete again.
        media.grant(older);
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, Activity.RESULT_OK, null);
        waitFor(() -> grid.getAdapter().getItemCount() == 0);
    }
}
