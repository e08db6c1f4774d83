/*
 * Tests the collage screen, whose start opens the AlbumActivity picker at once. Setup stores three
 * camera photos and follows that start. pick selects the first photos in the picker's grid,
 * confirms, and returns the VoronoiView the choice fills. Tests cover one region per photo, cancel
 * to the main menu, the style controls, a failed save, and a save listed first.
 */
package com.raltarix.gridphoto;

import static android.os.Looper.getMainLooper;
import static com.raltarix.gridphoto.AndroidHost.addImage;
import static com.raltarix.gridphoto.AndroidHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.album.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import quatja.com.vorolay.VoronoiView;

@RunWith(RobolectricTestRunner.class)
public class RectanglePhotoActivityTest {
    private RectanglePhotoActivity activity;
    private AlbumActivity picker;

    @Before
    public void openPicker() throws Exception {
        AndroidHost.registerMedia();
        // Three photos, the most any test picks.
        for (int i = 0; i < 3; i++) {
            addImage("DCIM/Camera", i + ".png");
        }
        activity = Robolectric.buildActivity(RectanglePhotoActivity.class).setup().get();
        // follow asserts that the collage screen's start was the picker.
        picker = AndroidHost.follow(AlbumActivity.class);
    }

    private VoronoiView pick(int photos) {
        GridView grid = picker.findViewById(android.R.id.list);
        for (int i = 0; i < photos; i++) {
            // Position and id are both i, selecting the i-th photo; for example, pick(2) taps
            // positions 0 and 1.
            grid.performItemClick(null, i, i);
        }
        picker.findViewById(android.R.id.button1).performClick();
        // Idling lets the collage screen take in the choice before its view is read.
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.voronoi);
    }

    /**
     * The bounds of every region: one region's corner alone often stays put in a new arrangement.
     */
    private static String arrangement(VoronoiView voronoi) {
        StringBuilder bounds = new StringBuilder();
        for (int i = 0; i < voronoi.getChildCount(); i++) {
            View region = voronoi.getChildAt(i);
            // A region at left 0, top 0, right 120, bottom 90 adds "0,0,120,90;".
            bounds.append(region.getLeft()).append(',').append(region.getTop()).append(',')
                    .append(region.getRight()).append(',').append(region.getBottom()).append(';');
        }
        return bounds.toString();
    }

    @Test
    public void pickedPhotosBecomeRegions() throws Exception {
        final VoronoiView voronoi = pick(3);
        assertEquals(3, voronoi.getChildCount());
        // Regions get their size and images later, so this waits until each of the three has a
        // width and a drawable.
        waitFor(() -> {
            for (int i = 0; i < 3; i++) {
                View region = voronoi.getChildAt(i);
                if (region.getWidth() == 0 || ((ImageView) region.findViewById(R.id.image)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void cancelReturnsToMainMenu() {
        // Backing out of the picker with nothing chosen counts as a cancel.
        picker.onBackPressed();
        assertEquals("Please select photo to Edit", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), AndroidHost.nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stylingControlsReachTheCollage() {
        VoronoiView voronoi = pick(3);
        SeekBar width = activity.findViewById(R.id.seekbar_border_width);
        // Moving the bar alone leaves the border as it was; the width applies only when tracking
        // stops, as the next assertions show.
        width.setProgress(12);
        assertNotEquals(12f, voronoi.getBorderWidth(), 0f);
        shadowOf(width).getOnSeekBarChangeListener().onStopTrackingTouch(width);
        assertEquals(12f, voronoi.getBorderWidth(), 0f);

        // A snapshot of every region's bounds, compared after the style button re-lays the
        // regions.
        String arrangement = arrangement(voronoi);
        activity.findViewById(R.id.rlStyle).performClick();
        shadowOf(getMainLooper()).idle();
        assertNotEquals(arrangement, arrangement(voronoi));

        // btn_menu toggles: the first tap hides the menu and relabels tvMenu, and the second shows
        // it again.
        activity.findViewById(R.id.btn_menu).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.llMainMenu).getVisibility());
        assertEquals("Open menu", ((TextView) activity.findViewById(R.id.tvMenu)).getText().toString());
        activity.findViewById(R.id.btn_menu).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llMainMenu).getVisibility());
    }

    @Test
    public void failedSaveKeepsTheCollageOpen() throws Exception {
        pick(1);
        // A file where the Pictures folder should be makes the PNG unwritable.
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // File.delete removes only an empty directory, so this relies on the folder holding
        // nothing yet.
        pictures.delete();
        pictures.createNewFile();
        activity.findViewById(R.id.rlSave).performClick();
        waitFor(() -> "Save failed! Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays and starts nothing, so the collage can be saved again.
        assertFalse(activity.isFinishing());
        assertNull(AndroidHost.nextStarted());
    }

    @Test
    public void saveLandsInPhotoLibraryListedFirst() throws Exception {
        // An older photo in the app's folder, so the saved collage must be listed ahead of it.
        addImage("Pictures/GRID_PHOTO_EDITOR", "older.png");
        VoronoiView voronoi = pick(2);
        activity.findViewById(R.id.rlSave).performClick();
        waitFor(() -> activity.isFinishing());
        // The file at fileOut is gone once saving finishes.
        assertFalse(new File(activity.fileOut).exists());

        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor saved = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.MediaColumns.IS_PENDING, MediaStore.MediaColumns.RELATIVE_PATH},
                null, null, MediaStore.Images.Media._ID + " DESC");
        saved.moveToFirst();
        // is_pending 0 means the row was marked finished after writing.
        assertEquals(0, saved.getInt(1));
        assertEquals("Pictures/GRID_PHOTO_EDITOR", saved.getString(2));
        long id = saved.getLong(0);
        try (InputStream png = resolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))) {
            Bitmap collage = BitmapFactory.decodeStream(png);
            // The saved PNG has the same width and height as the VoronoiView.
            assertEquals(voronoi.getWidth(), collage.getWidth());
            assertEquals(voronoi.getHeight(), collage.getHeight());
        }

        ListPhotoActivity list = AndroidHost.follow(ListPhotoActivity.class);
        final RecyclerView grid = list.findViewById(R.id.gridGallery);
        // Position 1 being bound means both the older photo and the collage are listed.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The quick action with id 1 is Open.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        // Position 0 opening the saved row shows the collage is listed first.
        assertEquals(id, ContentUris.parseId(PhotoViewActivity.photoUri));
    }
}
