/*
 * Runs the album picker against a fake media provider. Eight images are inserted, openAlbum starts
 * MediaPickerActivity for a result, clicks on the grid pick images, and the result intent lists
 * the chosen paths. The expectations show a cap of six selections enforced by a toast, with paths
 * returned newest first by date_added.
 */
package com.lanveria.utils;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lanveria.engine.device.MediaPicker.MediaPicker;
import com.lanveria.engine.device.MediaPicker.R;
import com.lanveria.engine.device.MediaPicker.ui.MediaPickerActivity;
import com.lanveria.engine.made.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaPickTest extends AppTest {
    /** The host's media provider: rows sorted by the query's "column [DESC]" order. */
    public static class Media extends ContentProvider {
        /**
         * Rows in insertion order; insert appends each value set as given and returns the URI it
         * received.
         */
        final List<ContentValues> rows = new ArrayList<>();

        /**
         * Ignores the selection and its arguments: it sorts every row by the long in the column
         * named by the first word of order, reverses when order ends with DESC, and fills only the
         * first projected column. order must be non-null and name a column every row holds.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String order) {
            List<ContentValues> sorted = new ArrayList<>(rows);
            sorted.sort(Comparator.comparing(v -> v.getAsLong(order.split(" ")[0])));
            if (order.endsWith("DESC")) Collections.reverse(sorted);
            MatrixCursor cursor = new MatrixCursor(p);
            for (ContentValues v : sorted) {
                // Only p[0] is added to each row, so any further projected columns stay null.
                cursor.newRow().add(v.get(p[0]));
            }
            return cursor;
        }

        public Uri insert(Uri u, ContentValues v) {
            rows.add(v);
            return u;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void openAlbumPicksAtMostSixImagesNewestFirst() {
        // Registers Media under the authority media, so queries on EXTERNAL_CONTENT_URI reach it.
        Robolectric.setupContentProvider(Media.class, "media");
        for (int i = 0; i < 8; i++) {
            ContentValues v = new ContentValues();
            v.put("_data", "/sdcard/" + i + ".jpg");
            // date_added is the loop index, so 7.jpg is the newest image and 0.jpg the oldest.
            v.put("date_added", i);
            activity.getContentResolver().insert(EXTERNAL_CONTENT_URI, v);
        }
        MediaPick.openAlbum();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // openAlbum asks for a result with request code 256.
        assertEquals(256, started.requestCode);
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("OK", shadowOf(picker).getOptionsMenu().findItem(R.id.yes_item).getTitle());

        GridView grid = picker.findViewById(R.id.media_grid_view);
        // Every one of the eight rows appears in the grid.
        assertEquals(8, grid.getCount());
        // The first six clicks select, and clicks on positions 6 and 7 each show the limit toast,
        // giving two toasts.
        for (int i = 0; i < 8; i++) {
            shadowOf(grid).performItemClick(i);
        }
        assertEquals("You can select at most 6 images", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // Clicking position 0 again deselects it, which frees a slot that position 6 then takes;
        // position 7 stays unchecked.
        shadowOf(grid).performItemClick(0);
        shadowOf(grid).performItemClick(6);
        assertTrue(((CheckBox) grid.getChildAt(6).findViewById(R.id.index_cb)).isChecked());
        assertFalse(((CheckBox) grid.getChildAt(7).findViewById(R.id.index_cb)).isChecked());

        // The yes item finishes the picker with RESULT_OK and the selected paths under
        // EXTRA_SELECT_RESULT.
        shadowOf(picker).clickMenuItem(R.id.yes_item);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Six paths come back newest first, without 7.jpg and 0.jpg, the two images left
        // unselected.
        assertEquals(Arrays.asList("/sdcard/6.jpg", "/sdcard/5.jpg", "/sdcard/4.jpg", "/sdcard/3.jpg", "/sdcard/2.jpg", "/sdcard/1.jpg"),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(MediaPicker.EXTRA_SELECT_RESULT));
    }
}
