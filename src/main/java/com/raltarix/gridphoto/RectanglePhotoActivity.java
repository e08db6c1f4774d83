/*
 * Lets the user pick up to 50 gallery photos and lays them out as regions of a Voronoi collage,
 * with controls for borders, rounded corners, generation type, border width and border colour, and
 * a button that saves the collage as a PNG. Nothing is shown until the picker returns, because the
 * layout, the voronoiView field and every listener are only set up in the result callback. Saving
 * runs in the SaveFile task, which snapshots the view on the UI thread, writes the file in the
 * background and, on Android 10 and later, copies it into the shared Pictures collection with
 * copyToDIMC. After a successful save, goNext opens the photo list. Cancelling the picker or
 * pressing back returns to MainActivity.
 */
package com.raltarix.gridphoto;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.raltarix.gridphoto.utils.StorageUtils;
import com.raltarix.gridphoto.utils.Utils;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import quatja.com.vorolay.VoronoiView;

public class RectanglePhotoActivity extends AppCompatActivity {
    View llMenu;
    VoronoiView voronoiView;
    /**
     * Path of the last saved PNG, written by doInBackground and read again in onPostExecute when
     * the media scanner is asked to index it.
     */
    String fileOut;
    ImageView imgMenu;
    TextView tvMenu;
    /**
     * Tracks whether the menu panel is open; it starts true to match initView, which makes the
     * panel visible.
     */
    private boolean isShow = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set here; the picker's result callback sets the layout, so the screen
        // stays empty until photos are chosen or the picker is cancelled.
        selectAlbum();
    }

    private void selectAlbum() {
            // The picker offers the camera only below Android 10 (API 29).
            boolean hasCamera = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
            Album.image(this)
                    .multipleChoice()
                    .camera(hasCamera)
                    .columnCount(2)
                    .selectCount(50)
                    .widget(Widget.newDarkBuilder(this)
                            .title("Select Photos")
                            .build())
                    .onResult(new Action<ArrayList<AlbumFile>>() {
                        @Override
                        public void onAction(@NonNull ArrayList<AlbumFile> result) {

                            if (result != null) {
                                if (result.size() <= 0) {
                                    Toast.makeText(RectanglePhotoActivity.this, "Please select photo to Edit", Toast.LENGTH_LONG).show();

                                }
                            }
                            // The layout is inflated only now, so initView and every findViewById
                            // below must come after this call or they would return null.
                            setContentView(R.layout.activity_custom_regions);
                            LayoutInflater mInflater = getLayoutInflater();
                            voronoiView = findViewById(R.id.voronoi);
                            initView();
                            // Each selected photo becomes one child of voronoiView, and so one
                            // collage region; three photos give three regions.
                            for (int i = 0; i< result.size(); i++){
                                // The item is inflated without a parent and then added with
                                // addView, which attaches it to voronoiView.
                                View lyPhotoItem = mInflater.inflate(R.layout.gridphotoitem, null, false);
                                voronoiView.addView(lyPhotoItem);
                                ImageView image = lyPhotoItem
                                        .findViewById(R.id.image);
                                // The URI is built from the MediaStore row ID, so Glide loads the
                                // image through the content resolver and not from a file path.
                                Uri mImageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, result.get(i).fileID);
                                Glide.with(getApplicationContext()).load(mImageUri).into(image);

                                TextView textView = lyPhotoItem.findViewById(R.id.text);

                            }
                            // A region tap is only logged with its index; it does not change the
                            // collage.
                            voronoiView.setOnRegionClickListener(new VoronoiView.OnRegionClickListener() {
                                @Override
                                public void onClick(View view, int region) {
                                    Log.v("Region", "Region: " + region);
                                }
                            });


                            Switch switchBorder = findViewById(R.id.switch_border);
                            switchBorder.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked)
                                        voronoiView.enableBorders(true);
                                    else
                                        voronoiView.enableBorders(false);
                                }
                            });


                            // The listener is attached before this call, so a change of state here
                            // goes through it and turns borders on.
                            switchBorder.setChecked(true);
                            Switch switchBorderRound = findViewById(R.id.switch_border_round);
                            switchBorderRound.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked)
                                        voronoiView.enableBorderRoundCorners(true);
                                    else
                                        voronoiView.enableBorderRoundCorners(false);

                                }
                            });


                            switchBorderRound.setChecked(true);
                            Switch switch_points = findViewById(R.id.switch_points);
                            switch_points.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The checked state picks generation type 2 and the unchecked
                                    // state type 1; refresh is then called so the new type takes
                                    // effect.
                                    if (isChecked)
                                        voronoiView.setGenerationType(2);
                                    else
                                        voronoiView.setGenerationType(1);

                                    voronoiView.refresh();
                                }
                            });


                            // This leaves the round-corner switch unchecked; because its listener
                            // is attached, a change of state calls
                            // enableBorderRoundCorners(false), undoing the true applied two
                            // statements earlier.
                            switchBorderRound.setChecked(false);
                            SeekBar seekbarstroke = findViewById(R.id.seekbar_border_width);
                            // The bar starts at the view's current border width, and this is set
                            // before the listener is attached.
                            seekbarstroke.setProgress((int) voronoiView.getBorderWidth());
                            seekbarstroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                // Holds the latest progress while the thumb moves, so the view is
                                // redrawn only once, when the drag ends, rather than on every
                                // step.
                                int borderWidth;

                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                    borderWidth = progress;
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                    voronoiView.setBorderWidth(borderWidth);
                                }
                            });

                            findViewById(R.id.rlSave).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A new task is created on each click, because an AsyncTask
                                    // instance can run only once.
                                    new SaveFile().execute();
                                }
                            });

                            findViewById(R.id.rlPicker).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog opens on a random colour; only the positive
                                    // button applies a colour, and the live-selection and cancel
                                    // callbacks do nothing.
                                    ColorPickerDialogBuilder
                                            .with(RectanglePhotoActivity.this)
                                            .setTitle("Choose color")
                                            .initialColor(Utils.randomColor())
                                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                            .density(12)
                                            .setOnColorSelectedListener(new OnColorSelectedListener() {
                                                @Override
                                                public void onColorSelected(int selectedColor) {
                                                }
                                            })
                                            .setPositiveButton("ok", new ColorPickerClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                                    voronoiView.setBorderColor(selectedColor);
                                                }
                                            })
                                            .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            })
                                            .build()
                                            .show();
                                }
                            });

                            findViewById(R.id.rlStyle).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The style button calls refresh with no other change to the
                                    // view's settings.
                                    voronoiView.refresh();

                                }
                            });
                        }
                    })
                    .onCancel(new Action<String>() {
                        @Override
                        public void onAction(@NonNull String result) {
                            // Cancelling the picker returns to MainActivity, shows its
                            // interstitial, and finishes this activity so an empty screen does not
                            // stay on the back stack.
                            Toast.makeText(RectanglePhotoActivity.this, "Please select photo to Edit", Toast.LENGTH_LONG).show();
                            Intent intent= new Intent();
                            intent.setClass(RectanglePhotoActivity.this, MainActivity.class);
                            startActivity(intent);
                            MainActivity.showInterAds(RectanglePhotoActivity.this);
                            finish();
                        }
                    })
                    .start();
    }
    /**
     * Must run after setContentView, since it looks up the menu views in the collage layout.
     */
    private void initView() {
        imgMenu = findViewById(R.id.imgMenu);
        tvMenu = findViewById(R.id.tvMenu);
        llMenu = findViewById(R.id.llMainMenu);
        llMenu.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the panel between visible and gone, swapping the label and
                // arrow icon, then inverts isShow to match the new state.
                if (isShow) {
                    llMenu.setVisibility(View.GONE);
                    tvMenu.setText("Open menu");
                    imgMenu.setBackgroundResource(R.drawable.upmenu);
                } else {
                    llMenu.setVisibility(View.VISIBLE);
                    tvMenu.setText("Close menu");
                    imgMenu.setBackgroundResource(R.drawable.downmenu);
                }
                isShow = !isShow;
            }
        });
    }

    /**
     * Saves the current collage as a PNG while a non-cancelable progress dialog is shown, then
     * opens the photo list. When the save fails a toast says so and the collage stays open.
     */
    class SaveFile extends AsyncTask<Void, Void, Boolean> {
        /**
         * Snapshot of the collage taken on the UI thread in onPreExecute; doInBackground only
         * compresses it.
         */
        Bitmap bitmap;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by back or an outside touch, so it stays up until
            // onPostExecute closes it.
            dialog= new ProgressDialog(RectanglePhotoActivity.this);
            dialog.setMessage("Saving...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            if (!isFinishing() && !dialog.isShowing()) {
                dialog.show();
            }
            // Enabling the drawing cache and reading it here renders the current collage into a
            // bitmap while still on the main thread, before the background step starts.
            voronoiView.setDrawingCacheEnabled(true);
            bitmap = voronoiView.getDrawingCache();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // On Android 10 and later the PNG first goes to the app's own Pictures directory
                // and is then copied into MediaStore; below that it is written straight into
                // StorageUtils.FOLDER_APP.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    fileOut = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+ File.separator+"img_"+System.currentTimeMillis()+".png";
                }else{
                    File folderOut= new File(StorageUtils.FOLDER_APP);
                    if (!folderOut.exists()) {
                        folderOut.mkdir();
                    }
                    // The name is the current time in milliseconds plus ".png", so two saves made
                    // in the same millisecond would use the same path.
                    fileOut = folderOut.getAbsolutePath()+File.separator+System.currentTimeMillis()+".png";
                }
                try (FileOutputStream fos = new FileOutputStream(new File(fileOut))) {
                    // PNG is lossless, so the quality value of 100 has no effect; a false return
                    // from compress is reported as a failed save.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        return false;
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // This copy deletes the app-private file once it succeeds, so on these
                    // versions the image exists only in the shared collection afterwards.
                    copyToDIMC(fileOut, getApplication());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The dialog is dismissed only when the activity is still alive and the dialog is
            // still showing.
            if (!isFinishing() && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!aBoolean) {
                Toast.makeText(getApplicationContext(), "Save failed! Please try again", Toast.LENGTH_LONG).show();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                goNext();
            }else {
                // goNext runs only from the scan-completed callback, so the photo list opens after
                // the new file has been indexed.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{fileOut}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                goNext();
                            }
                        });
            }
            super.onPostExecute(aBoolean);
        }
    }
    /**
     * Resets PhotoViewActivity.img_view_counter to 1, opens the photo list and finishes this
     * activity; the ad call is posted to the UI thread, so this also works when called from the
     * scanner callback.
     */
    void goNext(){
        PhotoViewActivity.img_view_counter = 1;
        Intent intent= new Intent();
        intent.setClass(this, ListPhotoActivity.class);
        startActivity(intent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.showInterAds(RectanglePhotoActivity.this);
            }
        });
        finish();
    }

    /**
     * Copies an image file into the shared Pictures collection through MediaStore and then deletes
     * the source. Below Android 10 it does nothing. When the copy fails the row is deleted, so no
     * partial image is published, and the error goes on to the caller.
     */
    public static void copyToDIMC(String srcPath,Context context) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The shared copy gets its own timestamped display name, separate from the name of the
            // app-private source file.
            String displayName = System.currentTimeMillis() + ".png";
            final ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES+  File.separator +"GRID_PHOTO_EDITOR");
            contentValues.put(MediaStore.Images.ImageColumns.TITLE, StorageUtils.FOLDER_APP);
            contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so a clock reading of
            // 12,345 ms stores 12 and 12345.
            contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, (System.currentTimeMillis() / 1000));
            contentValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            // While IS_PENDING is 1 the new row is hidden from other apps; it is cleared at the
            // end only after the bytes are fully written.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), contentValues);
            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "w");
                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());
                File file = new File(srcPath);
                FileInputStream fis = new FileInputStream(file);
                // The file is streamed in 8 KB chunks, and the loop ends when read returns -1 at
                // end of file.
                byte[] bytesIn = new byte[8192];
                int read;
                while ((read = fis.read(bytesIn)) > 0) {
                    fos.write(bytesIn,0, read);
                }
                fos.close();
                fis.close();
                pfd.close();
                // The source is deleted only after every stream is closed, so a failed copy leaves
                // the app-private file in place.
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                context.getContentResolver().delete(uri, null, null);
                // Rethrowing the caught Exception is allowed under the IOException clause because
                // the try block throws only IOException or unchecked exceptions; SaveFile then
                // reports the save as failed.
                throw e;
            }
            contentValues.clear();
            // Setting IS_PENDING to 0 makes the finished image visible to the gallery and other
            // apps.
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(uri, contentValues, null, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity and shows its interstitial before the default handling finishes
        // this activity.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        MainActivity.showInterAds(RectanglePhotoActivity.this);
        super.onBackPressed();
    }
}
