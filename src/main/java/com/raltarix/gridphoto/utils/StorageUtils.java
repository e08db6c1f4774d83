package com.raltarix.gridphoto.utils;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
    /**
     * The app's own folder in the shared Pictures directory, used up to Android 9.
     */
    public static final String FOLDER_APP = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "GRID_PHOTO_EDITOR";
}
