/*
 * Shows, in a two-column grid, the device images whose path contains GRID_PHOTO_EDITOR, with the
 * highest MediaStore id first. A tap opens a quick-action popup that acts on itemSeleted: open in
 * PhotoViewActivity, rate, or delete. A delete is confirmed in a dialog and then run by DeleteTask
 * against MediaStore. On Android 10+ a RecoverableSecurityException launches the system prompt,
 * and onActivityResult runs the delete again once the user allows it. listFilePhoto and the
 * adapter are kept in the same order because tap positions index the list. A banner ad loads with
 * a non-personalized request when ConsentActivity set AppConstants.isNonePA.
 */
package com.raltarix.gridphoto;

import android.app.AlertDialog;
import android.app.RecoverableSecurityException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltarix.gridphoto.listphoto.PhotoBean;
import com.raltarix.gridphoto.listphoto.PhotoGalleryAdapter;
import com.raltarix.gridphoto.utils.AppConstants;
import com.raltarix.gridphoto.utils.NPA_RequestMaker;
import com.raltarix.gridphoto.utils.RateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class ListPhotoActivity extends AppCompatActivity implements PhotoGalleryAdapter.ItemClick {
    /**
     * Ids given to each ActionItem and compared in the popup listener.
     */
    private static final int ID_OPEN = 1;
    private static final int ID_SHARE = 2;
    private static final int ID_RATE = 3;
    private static final int ID_DELETE = 4;
    /**
     * Request code that onActivityResult matches to the system delete prompt.
     */
    private static final int REQUEST_DELTE = 300;
    /**
     * Tap positions from the adapter index this list, so it must hold the adapter's items in the
     * same order.
     */
    private List<PhotoBean> listFilePhoto = new ArrayList<>();

    private ImageView imgNoMedia;
    private RecyclerView gridGallery;
    private Handler handler;
    private PhotoGalleryAdapter adapter;
    /**
     * Set by onImageClicked; the popup actions read it, and each DeleteTask copies it when
     * constructed.
     */
    private PhotoBean itemSeleted;
    /**
     * The photo whose delete waits for the user's answer to the system prompt.
     */
    private PhotoBean itemAskedToDelete;

    private AdView mAdView;
    private QuickAction mQuickAction;
    AdRequest request;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_photo_activity);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        init();

        ActionItem itemOpen = new ActionItem(ID_OPEN, "Open",ContextCompat.getDrawable(this, android.R.drawable.ic_menu_slideshow));
        ActionItem itemRate = new ActionItem(ID_RATE, "Rate", ContextCompat.getDrawable(this,android.R.drawable.ic_input_get));
        ActionItem itemDelete = new ActionItem(ID_DELETE, "Delete", ContextCompat.getDrawable(this,android.R.drawable.ic_menu_delete));

        mQuickAction = new QuickAction(this);


        mQuickAction.addActionItem(itemOpen);
        mQuickAction.addActionItem(itemRate);
        mQuickAction.addActionItem(itemDelete);

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                if (actionId == ID_OPEN){
                    try{
                        // The uri goes through a static field; an id that does not parse as an int
                        // shows a toast and nothing opens.
                        PhotoViewActivity.photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.parseInt(itemSeleted.id));
                    }catch (Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"File error! Please select another file", Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(ListPhotoActivity.this,PhotoViewActivity.class);
                    startActivity(intent);
                    Log.e("Share File",itemSeleted.sdcardPath);
                } else if (actionId == ID_SHARE){
                    Intent intent = new Intent();
                    Uri uri;
                    try {
                        uri = Uri.fromFile(new File(itemSeleted.sdcardPath));
                    }catch (Exception e){
                        try{
                            uri = Uri.parse(itemSeleted.sdcardPath);
                        }catch (Exception e2){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),"File error! Please select another file", Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                    }
                    try{
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/*");
                        startActivity(Intent.createChooser(intent, "Share Photo"));
                    }catch (Exception e){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),"Not found application to share", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else if (actionId == ID_RATE){
                    // Opens the store page for this app's own package name.
                    RateUtils.openApp(getApplicationContext().getPackageName(),ListPhotoActivity.this);
                } else if (actionId == ID_DELETE){
                    deleteFile();

                }
            }
        });



        mAdView = findViewById(R.id.adView);
        // The flag comes from ConsentActivity's consent result.
        if (AppConstants.isNonePA){
            request = NPA_RequestMaker.createNPA_Request();
        }else {
            request = new AdRequest.Builder().build();
        }
        mAdView.loadAd(request);


    }

    private void init(){
        handler = new Handler();
        gridGallery = findViewById(R.id.gridGallery);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(),2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridGallery.setLayoutManager(gridLayoutManager);
        adapter = new PhotoGalleryAdapter(getApplicationContext());
        // Routes grid taps to onImageClicked.
        adapter.itemClick = this;
        findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
        gridGallery.setAdapter(adapter);
        imgNoMedia = findViewById(R.id.imgNoMedia);

        // The handler was created on the main thread, so the posted query and list update run
        // there, not on this thread. Its own looper gets nothing, so it quits at once and the
        // thread ends.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listFilePhoto = getGalleryPhotos();
                        adapter.addAll(listFilePhoto);
                        // Runs after addAll so the empty-state image reflects the loaded list.
                        checkImageStatus();
                        if (listFilePhoto == null || listFilePhoto.size()<=0){
                            Toast.makeText(getApplicationContext(),"You don't have any file", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }.start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it also reopens MainActivity.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the placeholder image only while the adapter has no items.
     */
    private void checkImageStatus() {
        if (adapter.isEmpty()) {
            imgNoMedia.setVisibility(View.VISIBLE);
        } else {
            imgNoMedia.setVisibility(View.GONE);
        }
    }

    /**
     * Queries DATA and _ID in ascending _ID order, keeps rows whose path contains
     * GRID_PHOTO_EDITOR, then reverses the list. If an exception occurs, the rows collected so far
     * are still reversed and returned. A null cursor skips the loop, and its close throws inside
     * the swallowed catch.
     */
    private ArrayList<PhotoBean> getGalleryPhotos() {
        ArrayList<PhotoBean> galleryList = new ArrayList<PhotoBean>();

        Cursor imagecursor = null;
        try {
            final String [] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            final String orderBy = MediaStore.Images.Media._ID;
            //Stores all the images from the gallery in Cursor
            imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null,
                    null, orderBy);

            if (imagecursor != null && imagecursor.getCount() > 0) {

                while (imagecursor.moveToNext()) {
                    PhotoBean item = new PhotoBean();

                    // A row with a null DATA path is skipped.
                    item.sdcardPath = imagecursor.getString((imagecursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    item.id = imagecursor.getString(imagecursor.getColumnIndex(MediaStore.Images.Media._ID));

                    // Only keep photos saved by this app
                    if (item.sdcardPath != null && item.sdcardPath.contains("GRID_PHOTO_EDITOR")) {
                        galleryList.add(item);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            try {
                imagecursor.close();
            } catch (Exception e) {
            }
        }

        // Matching ids 3, 7, 9 come back as 9, 7, 3, so the newest saved photos lead.
        Collections.reverse(galleryList);

        return galleryList;

    }

    private void deleteFile() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ListPhotoActivity.this);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setMessage("Are you sure to delete file?");

        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is parsed as a long here, and the task copies itemSeleted as its item.
                new DeleteTask(Long.parseLong(itemSeleted.id), getApplicationContext()).execute();

            }
        });

        alertDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Not cancelable, so only OK or Cancel closes the dialog.
        alertDialog.setCancelable(false);
        AlertDialog dialog = alertDialog.show();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity before super finishes this screen.
        Intent call = new Intent();
        call.setClass(this, MainActivity.class);
        startActivity(call);
        super.onBackPressed();
    }

    @Override
    public void onImageClicked(int position, View view) {
        // itemSeleted is set before the user can pick an action from the popup.
        mQuickAction.show(view);
        itemSeleted = listFilePhoto.get(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the user allows it in the system prompt, the same photo is deleted again.
        if (requestCode == REQUEST_DELTE && resultCode == RESULT_OK && itemAskedToDelete != null) {
            // Restored first because DeleteTask's item field is initialized from itemSeleted, so
            // the new task removes this same photo from the grid.
            itemSeleted = itemAskedToDelete;
            new DeleteTask(Long.parseLong(itemSeleted.id), getApplicationContext()).execute();
        }
    }

    /**
     * doInBackground runs off the main thread; onPostExecute runs on it and is the only place the
     * grid changes after a delete.
     */
    class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        long id;
        Context context;
        /**
         * The photo with this id: the one selected when the task is made.
         */
        PhotoBean item = itemSeleted;
        public DeleteTask(long id, Context context) {
            this.id = id;
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                Uri uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                // The returned row count is not checked, so any call that throws nothing reports
                // true.
                context.getContentResolver().delete(uri,
                        null,
                        null);
                return true;
            } catch (SecurityException e) {

                // On Android 10+ ask the user for permission to delete the media item
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        e instanceof RecoverableSecurityException) {
                    try {
                        RecoverableSecurityException rse = (RecoverableSecurityException) e;
                        // Recorded before the prompt opens, so onActivityResult knows which photo
                        // the user's answer is for.
                        itemAskedToDelete = item;
                        IntentSender sender = rse.getUserAction().getActionIntent().getIntentSender();
                        ListPhotoActivity.this.startIntentSenderForResult(sender, REQUEST_DELTE, null, 0, 0, 0, null);
                    } catch (Exception ce) {
                    }
                }
                // Reports false even after the system prompt was launched, so the grid is left
                // unchanged here. onActivityResult deletes again once the user allows it.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The list and the adapter are rebuilt together so tap positions keep matching
            // listFilePhoto. The photo removed is the one this task deleted.
            if (aBoolean){
                // The adapter is cleared and refilled from the list rather than having one row
                // removed.
                listFilePhoto.remove(item);
                adapter.clear();
                adapter.addAll(listFilePhoto);
                adapter.notifyDataSetChanged();
            }
            super.onPostExecute(aBoolean);

        }
    }

}
