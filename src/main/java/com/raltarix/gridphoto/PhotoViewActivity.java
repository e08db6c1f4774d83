/*
 * Loads the image at the static photoUri into the layout's one ImageView through Glide. The screen
 * reads nothing from its intent, so photoUri must be set before it starts.
 */
package com.raltarix.gridphoto;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * Shows one saved photo whole. ListPhotoActivity hands the photo over in photoUri.
 */
public class PhotoViewActivity extends AppCompatActivity {
    public static Uri photoUri;
    public static int img_view_counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        ImageView imgPhoto = findViewById(R.id.imgPhoto);
        Glide.with(this).load(photoUri).into(imgPhoto);
    }
}
