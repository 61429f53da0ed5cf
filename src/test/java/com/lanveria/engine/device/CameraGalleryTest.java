/*
 * Runs the camera and gallery flows through Device with real PNG and JPEG files, standing in for
 * the capture, picker and crop activities by writing files where their intents ask and replying
 * through the shadow activity. Each flow ends in a nativeEvent on CameraImpl or GalleryImpl with a
 * state and a path. State 1 comes with a saved path, 0 with an empty path on a cancelled crop or
 * pick, and -1 with an empty path when no image came back. Images are scaled to fit the 40x40
 * bound while keeping their ratio, and a crop step, when asked for, requests that scaled size.
 */
package com.lanveria.engine.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Camera and gallery driven as the engine does, with real images decoded and encoded. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraGalleryTest extends AppTest {
    static final int OK = Activity.RESULT_OK;

    /**
     * Encodes a blank ARGB bitmap of the given size as PNG bytes, since only the dimensions matter
     * to the assertions.
     */
    static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static File write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    /**
     * Reads the EXTRA_OUTPUT Uri that the code under test put on the intent, which is where the
     * test writes the fake result.
     */
    static File output(Intent i) {
        return new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    /**
     * Directory given to openCamera and openGallery; saved files are expected to land directly in
     * it.
     */
    String dir() {
        return new File(activity.getCacheDir(), "img").getPath();
    }

    /**
     * Each call takes the next activity started for a result, so calls must follow the order in
     * which the code starts activities.
     */
    Intent next() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The events sent so far: state and path of each. */
    static List<List<Object>> events(String cls) throws Exception {
        // The Lua thread is drained first so that any event still queued there is recorded before
        // the calls are read.
        drainLua();
        List<List<Object>> found = new ArrayList<>();
        for (Engine.Call call : Engine.calls(cls, "nativeEvent")) {
            found.add(List.of(call.args));
        }
        return found;
    }

    static void assertImage(Object path, String ext, int w, int h) {
        // Checks both the extension and the decoded size, for example ".jpg" and "40x20".
        assertEquals(ext, ((String) path).substring(((String) path).lastIndexOf('.')));
        Bitmap saved = BitmapFactory.decodeFile((String) path);
        assertEquals(w + "x" + h, saved.getWidth() + "x" + saved.getHeight());
    }

    /** Opens the camera; the capture holds an 80x40 image unless image is false. */
    Intent capture(boolean edit, boolean image) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registers a handler for ACTION_IMAGE_CAPTURE so the capture intent resolves in the test.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        new File(dir()).mkdirs();
        // Asks for JPG output at quality 90 within a 40x40 bound, saved under dir(); edit decides
        // whether a crop step follows.
        Device.openCamera(1, 40, 40, Device.IMAGE_JPG, 90, dir(), edit);
        Intent capture = next();
        // When image is false the output file is never written, and the capture then reports -1
        // with an empty path.
        if (image) {
            write(output(capture), png(80, 40));
        }
        shadowOf(activity).receiveResult(capture, OK, null);
        return capture;
    }

    @Test
    public void cameraSavesScaledImage() throws Exception {
        File taken = output(capture(false, true));
        capture(false, false);
        // The events arrive in order: the first capture with a file, then the second capture
        // without one.
        List<List<Object>> events = events("CameraImpl");
        assertEquals(1, events.get(0).get(0));
        // The 80x40 capture is scaled to fit 40x40 with its 2:1 ratio kept, giving 40x20.
        assertImage(events.get(0).get(1), ".jpg", 40, 20);
        assertEquals(dir(), new File((String) events.get(0).get(1)).getParent());
        // The raw capture file is removed once the scaled copy has been saved.
        assertFalse(taken.exists());
        assertEquals(List.of(-1, ""), events.get(1));
    }

    @Test
    public void cameraCropReportsCroppedPath() throws Exception {
        capture(true, true);
        Intent crop = next();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop is asked for the scaled size of 40x20, not the 40x40 bound.
        assertEquals(40, crop.getIntExtra("outputX", 0));
        assertEquals(20, crop.getIntExtra("outputY", 0));
        File cropped = write(output(crop), png(40, 20));
        // A successful crop reports the crop's own output file as the path, not a re-encoded copy.
        shadowOf(activity).receiveResult(crop, OK, new Intent());
        capture(true, true);
        // A cancelled crop gives state 0; the third run returns OK but writes no crop output,
        // which gives -1.
        shadowOf(activity).receiveResult(next(), Activity.RESULT_CANCELED, null);
        capture(true, true);
        shadowOf(activity).receiveResult(next(), OK, null);
        assertEquals(List.of(List.of(1, cropped.getPath()), List.of(0, ""), List.of(-1, "")),
                events("CameraImpl"));
    }

    /** Opens the gallery and picks a 20x80 image, or returns resultCode without one. */
    Intent pick(boolean edit, int resultCode) {
        Device.openGallery(40, 40, Device.IMAGE_PNG, 100, dir(), edit, "Pick");
        Intent chooser = next();
        // The picker is wrapped in a chooser titled with the last openGallery argument.
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new Object[]{Intent.ACTION_CHOOSER, "Pick", Intent.ACTION_GET_CONTENT, "image/*"},
                new Object[]{chooser.getAction(), chooser.getStringExtra(Intent.EXTRA_TITLE), picker.getAction(), picker.getType()});
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Serves a 20x80 PNG at the picked content Uri through the shadow content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(20, 80)));
        // A cancelled pick returns no data intent.
        shadowOf(activity).receiveResult(chooser, resultCode, resultCode == OK ? new Intent().setData(picked) : null);
        return chooser;
    }

    @Test
    public void galleryPickedCroppedAndCancelled() throws Exception {
        pick(false, OK);
        pick(true, OK);
        Intent crop = next();
        // A 20x80 image fitted into 40x40 becomes 10x40, so the crop is asked for that size.
        assertEquals(10, crop.getIntExtra("outputX", 0));
        assertEquals(40, crop.getIntExtra("outputY", 0));
        File cropped = write(output(crop), png(10, 40));
        shadowOf(activity).receiveResult(crop, OK, new Intent());
        pick(false, Activity.RESULT_CANCELED);
        Device.openGallery(40, 40, Device.IMAGE_PNG, 100, dir(), false, "Pick");
        // OK with an intent that carries no data Uri is reported as -1.
        shadowOf(activity).receiveResult(next(), OK, new Intent());
        List<List<Object>> events = events("GalleryImpl");
        assertEquals(1, events.get(0).get(0));
        // The uncropped pick is re-encoded as PNG and scaled to 10x40.
        assertImage(events.get(0).get(1), ".png", 10, 40);
        assertEquals(List.of(List.of(1, cropped.getPath()), List.of(0, ""), List.of(-1, "")),
                events.subList(1, 4));
        // Only the scaled pick and the crop output remain in dir(); the failed and cancelled runs
        // leave no files there.
        assertEquals(Set.of(new File((String) events.get(0).get(1)), cropped), Set.of(new File(dir()).listFiles()));
    }
}
