/*
 * Starts a QR scan with Device.startScanQRcode, builds CaptureActivity from the started intent,
 * and fires the preview surface callbacks so the camera opens. The tests then feed it preview
 * frames or picked images. result() hands the scan screen's result code and intent back to the
 * launching activity and reads the single event QRcodeImpl sends to the engine. That event is 1
 * with the decoded text, 0 with an empty string after back, and -1 with an empty string when
 * nothing decodes.
 */
package com.lanveria.engine.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanveria.bazilua.R;
import com.lanveria.engine.made.AppTest;
import com.lanveria.engine.shadows.Engine;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Device.startScanQRcode, the scan screen, and its result back through AppActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRcodeTest extends AppTest {
    Intent started;
    CaptureActivity scan;

    @Before
    public void scan() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        // Registers one camera with default info (back-facing) so the scan screen has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        // The sizes 20 and 15 and the two colours end up on the title and the viewfinder label, as
        // the first test checks.
        Device.startScanQRcode(20, 15, "#ff0000", "#00ff00", "Back", "Scan", "Album", "Aim here");
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        scan = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Calls surfaceCreated on every registered callback, after which the first test finds the
        // camera previewing.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
    }

    /** Hands the scan screen's result to AppActivity; returns what the engine got. */
    Object[] result() throws Exception {
        // The scan screen must already be finishing, with its result set.
        assertTrue(scan.isFinishing());
        ShadowActivity s = shadowOf(scan);
        // Delivers the scan's result to the launching activity against the original request
        // intent.
        shadowOf(activity).receiveResult(started, s.getResultCode(), s.getResultIntent());
        drainLua();
        List<Engine.Call> events = Engine.calls("QRcodeImpl", "nativeEvent");
        assertEquals(1, events.size());
        return events.get(0).args;
    }

    static BitMatrix qr(String text, int w, int h) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
    }

    @Test
    public void previewFrameWithCodeReachesEngine() throws Exception {
        TextView title = scan.findViewById(R.id.tv_qr_title);
        assertEquals("Scan", title.getText().toString());
        assertEquals(0xffff0000, title.getCurrentTextColor());
        // getTextSize is in pixels, and the 20 that was passed arrives unchanged.
        assertEquals(20, title.getTextSize(), 0.1);
        ViewfinderView finder = scan.findViewById(R.id.vv_qr_viewfinderView);
        assertEquals("Aim here", finder.label);
        assertEquals(0xff00ff00, finder.labelColor);
        assertEquals(15, finder.labelSize, 0.1);

        ShadowCamera camera = shadowOf(scan.camera);
        assertTrue(camera.isPreviewing());
        // An NV21-sized buffer for 640x480: a 640*480-byte luminance plane plus half as much
        // colour data, 460800 bytes in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        camera.invokePreviewCallback(frame);
        // An all-zero frame holds no code, so the screen keeps scanning.
        assertFalse(scan.isFinishing());
        BitMatrix m = qr("frame text", 640, 480);
        for (int i = 0; i < 640 * 480; i++) {
            // Writes only the luminance plane, with dark modules 0 and light ones 255, row by row
            // with x = i % 640 and y = i / 640.
            frame[i] = (byte) (m.get(i % 640, i / 640) ? 0 : 255);
        }
        camera.invokePreviewCallback(frame);
        // A successful decode releases the camera before the screen finishes.
        assertTrue(camera.isReleased());
        assertArrayEquals(new Object[]{1, "frame text"}, result());
    }

    @Test
    public void pickedImageWithCodeReachesEngine() throws Exception {
        BitMatrix m = qr("image text", 300, 300);
        int[] px = new int[300 * 300];
        for (int i = 0; i < px.length; i++) {
            // Opaque black for set modules and opaque white for all others.
            px[i] = m.get(i % 300, i / 300) ? 0xff000000 : 0xffffffff;
        }
        File png = new File(scan.getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(px, 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scan.findViewById(R.id.tv_qr_open_image).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        // The picked Uri points at the PNG file just written.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertArrayEquals(new Object[]{1, "image text"}, result());
    }

    @Test
    public void pickedFileWithoutCodeFails() throws Exception {
        scan.findViewById(R.id.tv_qr_open_image).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        // A file Uri with no file behind it gives -1.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///none.png")));
        assertArrayEquals(new Object[]{-1, ""}, result());
    }

    @Test
    public void backCancels() throws Exception {
        scan.findViewById(R.id.tv_qr_back).performClick();
        assertArrayEquals(new Object[]{0, ""}, result());
    }
}
