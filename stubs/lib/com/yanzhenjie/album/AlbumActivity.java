// Stand-in for the Album photo picker library (com.yanzhenjie.album): the picker's screen. It lists
// the MediaStore images, the user ticks up to selectCount of them and taps Done; the result holds
// them in the order ticked. Back cancels.
package com.yanzhenjie.album;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class AlbumActivity extends Activity {
    private final Album album = Album.current;
    private final ArrayList<AlbumFile> files = new ArrayList<>();
    private final ArrayList<AlbumFile> ticked = new ArrayList<>();

    /**
     * Unlike the library's thumbnail gallery, this screen lists only image file names as checkable
     * rows, newest MediaStore ID first, and each AlbumFile it returns holds just fileID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(album.widget.title);

        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME}, null, null,
                MediaStore.Images.Media._ID + " DESC");
        while (cursor != null && cursor.moveToNext()) {
            AlbumFile file = new AlbumFile();
            file.fileID = cursor.getLong(0);
            files.add(file);
            names.add(cursor.getString(1));
        }
        if (cursor != null) {
            cursor.close();
        }

        final GridView grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(album.columnCount);
        grid.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!grid.isItemChecked(position)) {
                    ticked.remove(files.get(position));
                } else if (ticked.size() < album.selectCount) {
                    ticked.add(files.get(position));
                } else {
                    grid.setItemChecked(position, false);
                }
            }
        });

        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                album.result.onAction(ticked);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done);
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        album.cancel.onAction("User canceled.");
        finish();
    }
}
