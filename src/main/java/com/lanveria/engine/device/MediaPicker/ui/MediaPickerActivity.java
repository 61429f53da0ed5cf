/*
 * Queries MediaStore once in onCreate for the file path of each external image, newest first. It
 * shows them in a grid whose adapter decodes a downsampled thumbnail for each cell on demand.
 * mPaths maps grid positions to paths, and mSelected holds the checked ones in the order they were
 * tapped. Taps toggle membership within the limit that MediaPicker holds, and the menu's yes item
 * returns mSelected under EXTRA_SELECT_RESULT.
 */
package com.lanveria.engine.device.MediaPicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanveria.engine.device.MediaPicker.MediaPicker;
import com.lanveria.engine.device.MediaPicker.R;

import java.util.ArrayList;

/**
 * Shows the device's images, newest first, in a grid; the checked images' paths are the result.
 */
public class MediaPickerActivity extends Activity implements AdapterView.OnItemClickListener {
    private final ArrayList<String> mPaths = new ArrayList<>();
    /**
     * Never holds duplicates: tapping a checked path removes it instead of adding it again.
     */
    private final ArrayList<String> mSelected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.picker_image_title);
        setContentView(R.layout.activity_media_picker);
        // Only the DATA column, the file path, is requested, so it is column 0 below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A missing media provider leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
            cursor.close();
        }
        GridView grid = findViewById(R.id.media_grid_view);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public Object getItem(int position) {
                return mPaths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Cells are recycled, so the checkbox is set from mSelected every time rather than
                // kept from the cell's earlier image.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.media_item, parent, false);
                }
                String path = mPaths.get(position);
                // Decoded at about the cell's size, so large photos fit in memory.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // e.g. a 4000 x 3000 photo gives 15, which the decoder rounds down to 8, decoding
                // at 500 x 375; anything under 256 on its longest side gives 0, which is raised to
                // 1.
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
                options.inJustDecodeBounds = false;
                ((ImageView) view.findViewById(R.id.cover_iv)).setImageBitmap(BitmapFactory.decodeFile(path, options));
                ((CheckBox) view.findViewById(R.id.index_cb)).setChecked(mSelected.contains(path));
                return view;
            }
        });
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = mPaths.get(position);
        // remove returns true when the path was checked, so that tap simply unchecks it.
        if (!mSelected.remove(path)) {
            // Images already chosen before this opening count against the limit.
            if (mSelected.size() >= MediaPicker.getSelectionLimit() - MediaPicker.getSelectedMediaCount()) {
                // e.g. a limit of 9 with 3 chosen earlier allows 6 here, while the tip still names
                // the full limit of 9.
                Toast.makeText(this, getString(R.string.picker_media_number_tips, MediaPicker.getSelectionLimit()),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mSelected.add(path);
        }
        ((CheckBox) view.findViewById(R.id.index_cb)).setChecked(mSelected.contains(path));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_picker, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.yes_item) {
            // With nothing checked, the extra is an empty list rather than absent.
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(MediaPicker.EXTRA_SELECT_RESULT, mSelected));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
