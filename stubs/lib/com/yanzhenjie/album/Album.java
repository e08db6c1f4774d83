// Stand-in for the Album photo picker library (com.yanzhenjie.album), whose served 2.1.3 has no
// AlbumFile.fileID: a small multiple-choice picker over the MediaStore images. Album.image(...) is
// the choice, start() opens AlbumActivity to make it.
package com.yanzhenjie.album;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.album.api.widget.Widget;

import java.util.ArrayList;

public class Album {
    /**
     * The choice that AlbumActivity is making.
     */
    static Album current;

    private final Context context;
    int columnCount = 2;
    int selectCount = Integer.MAX_VALUE;
    Widget widget;
    Action<ArrayList<AlbumFile>> result;
    Action<String> cancel;

    private Album(Context context) {
        this.context = context;
    }

    public static Album image(Context context) {
        return new Album(context);
    }

    public Album multipleChoice() {
        return this;
    }

    /**
     * This picker has no camera: the flag is accepted and not used.
     */
    public Album camera(boolean camera) {
        return this;
    }

    public Album columnCount(int columnCount) {
        this.columnCount = columnCount;
        return this;
    }

    public Album selectCount(int selectCount) {
        this.selectCount = selectCount;
        return this;
    }

    public Album widget(Widget widget) {
        this.widget = widget;
        return this;
    }

    public Album onResult(Action<ArrayList<AlbumFile>> result) {
        this.result = result;
        return this;
    }

    public Album onCancel(Action<String> cancel) {
        this.cancel = cancel;
        return this;
    }

    public void start() {
        current = this;
        context.startActivity(new Intent(context, AlbumActivity.class));
    }
}
