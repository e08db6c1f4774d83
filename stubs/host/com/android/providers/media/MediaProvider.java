// Stand-in for Android's media provider (authority "media"), part of the host, which Robolectric
// lacks. It keeps the images table behind content://media/external/images/media and
// content://media/external_primary/images/media, each row's bytes in the file named by _data.
// A row whose owner_package_name is another app's can be deleted only after grant(uri), which
// stands for the user allowing it in the system prompt; before that delete throws a
// RecoverableSecurityException, as on Android 10 and above.
// The start and the tests register it; the app never does.
package com.android.providers.media;

import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.app.RemoteAction;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaProvider extends ContentProvider {
    private static final String TABLE = "images";
    private SQLiteDatabase db;
    private final Set<Uri> granted = new HashSet<>();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, relative_path TEXT,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, date_added INTEGER, datetaken INTEGER,"
                + " is_pending INTEGER DEFAULT 0, owner_package_name TEXT)");
        return true;
    }

    /**
     * The images table answers .../images/media and .../images/media/ID; other tables are not kept.
     */
    private static boolean isImages(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() >= 3 && path.get(1).equals("images") && path.get(2).equals("media");
    }

    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    private static String[] idArgs(Uri uri) {
        return new String[]{String.valueOf(ContentUris.parseId(uri))};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isImages(uri)) {
            return null;
        }
        if (isRow(uri)) {
            return db.query(TABLE, projection, "_id = ?", idArgs(uri), null, null, sortOrder);
        }
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            values.put(MediaStore.MediaColumns.DATA, new File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(TABLE, values, "_id = ?", idArgs(uri));
    }

    public void grant(Uri uri) {
        granted.add(uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String owner = valueOf(uri, MediaStore.MediaColumns.OWNER_PACKAGE_NAME);
        if (owner != null && !owner.equals(getContext().getPackageName()) && !granted.contains(uri)) {
            PendingIntent allow = PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
            throw new RecoverableSecurityException(new SecurityException(uri + " belongs to " + owner),
                    "Allow this app to delete this photo?", new RemoteAction(Icon.createWithData(new byte[0], 0, 0), "Allow", "Allow", allow));
        }
        return db.delete(TABLE, "_id = ?", idArgs(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = valueOf(uri, MediaStore.MediaColumns.DATA);
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(data);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * The row's value in the column, or null when there is no such row.
     */
    private String valueOf(Uri uri, String column) {
        Cursor cursor = db.query(TABLE, new String[]{column}, "_id = ?", idArgs(uri), null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
