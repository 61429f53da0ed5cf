/*
 * Styles the header labels and the viewfinder label from the launching intent's extras. It keeps
 * the back camera running only while the activity is resumed and the preview surface exists:
 * onResume and surfaceCreated both call startCamera, and onPause and surfaceDestroyed release the
 * camera. Each preview frame, or one picked image, goes through the ZXing QR reader. The first
 * text found, or any failure, ends the screen through done.
 */
package com.lanveria.engine.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanveria.bazilua.R;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The QR scan screen that QRcodeImpl starts. It previews the back camera and decodes each frame
 * until a QR code is found, or decodes an image the user picks. The result is RESULT_OK with the
 * text in EXTRA_TEXT, RESULT_CANCELED when the user goes back, or RESULT_FAILED.
 */
public class CaptureActivity extends Activity
		implements SurfaceHolder.Callback, Camera.PreviewCallback, View.OnClickListener {
	/**
	 * Key of the decoded text in the result intent; QRcodeImpl reads it back through this same
	 * constant.
	 */
	public static final String EXTRA_TEXT = "text";
	/**
	 * Equal to RESULT_FIRST_USER, so it differs from both RESULT_OK and RESULT_CANCELED;
	 * QRcodeImpl reports any result that is neither OK with text nor CANCELED as a scan error.
	 */
	public static final int RESULT_FAILED = RESULT_FIRST_USER;
	private static final int REQ_PICK = 1;
	/** Longest side a picked image is decoded at, to bound memory. */
	private static final int MAX_IMAGE_SIDE = 1024;
	/**
	 * Given only for picked images, which get a single decode attempt; preview frames are decoded
	 * without hints.
	 */
	private static final Map<DecodeHintType, ?> TRY_HARDER =
			Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);

	private SurfaceHolder holder;
	/** Package-private so that tests reach the camera's shadow. */
	Camera camera;
	private Camera.Size previewSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Intent in = getIntent();
		// A missing extra reaches parseColor as null, which also falls back to white.
		int headColor = parseColor(in.getStringExtra("headColor"));
		// Defaults to 16 when the extra is absent; setTextSize takes it in sp.
		float headSize = in.getFloatExtra("headSize", 16);
		header(R.id.tv_qr_back, in.getStringExtra("backText"), headColor, headSize);
		header(R.id.tv_qr_title, in.getStringExtra("titileText"), headColor, headSize);
		header(R.id.tv_qr_open_image, in.getStringExtra("imgText"), headColor, headSize);
		((ViewfinderView) findViewById(R.id.vv_qr_viewfinderView)).setLabel(in.getStringExtra("labelText"),
				parseColor(in.getStringExtra("labelColor")),
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, in.getFloatExtra("labelSize", 14),
						getResources().getDisplayMetrics()));
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	private void header(int id, String text, int color, float sizeSp) {
		TextView view = findViewById(id);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(sizeSp);
		view.setOnClickListener(this);
	}

	/** Colours come from the engine as "#rrggbb" or "#aarrggbb"; anything else shows white. */
	private static int parseColor(String color) {
		try {
			return Color.parseColor(color);
		} catch (RuntimeException e) {
			return Color.WHITE;
		}
	}

	@Override
	public void onClick(View v) {
		// Finishing without setResult leaves the result as RESULT_CANCELED, which QRcodeImpl
		// reports as a cancel.
		if (v.getId() == R.id.tv_qr_back) {
			finish();
		} else if (v.getId() == R.id.tv_qr_open_image) {
			// Tries the openable content chooser first and falls back to ACTION_PICK when no
			// activity handles it.
			try {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
						.addCategory(Intent.CATEGORY_OPENABLE), REQ_PICK);
			} catch (ActivityNotFoundException e) {
				startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQ_PICK);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick goes back to scanning.
		if (requestCode == REQ_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// A picked image without a readable QR code ends the screen as failed rather than
			// returning to the preview.
			done(decodeImage(data.getData()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	protected void onPause() {
		// Releasing here frees the camera whenever the screen leaves the foreground; onResume
		// opens it again.
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Cleared first so that a later onResume cannot open the camera onto a destroyed surface.
		holder = null;
		stopCamera();
	}

	/** Opens the back camera once the preview surface exists; a camera that can't open fails. */
	private void startCamera() {
		// Both onResume and surfaceCreated call this, so whichever runs second finds the camera
		// open and returns; isFinishing stops a reopen after done.
		if (camera != null || holder == null || isFinishing()) {
			return;
		}
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			// Walks the ids downward and stops at the first back-facing one, e.g. with 0 back and
			// 1 front, id goes 2, then 1 (front), then 0 (back) and breaks; with no back camera
			// the loop ends at -1.
			int id = Camera.getNumberOfCameras();
			while (--id >= 0) {
				Camera.getCameraInfo(id, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					break;
				}
			}
			if (id < 0) {
				throw new RuntimeException("no back camera");
			}
			camera = Camera.open(id);
			int rotation = getWindowManager().getDefaultDisplay().getRotation() * 90;
			// Adding 360 keeps the value positive before the modulo, e.g. sensor orientation 90
			// with display rotation 90 gives (90 - 90 + 360) % 360 = 0, and with rotation 0 gives
			// 90.
			camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
			camera.setPreviewDisplay(holder);
			previewSize = camera.getParameters().getPreviewSize();
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Any failure releases whatever was opened and ends the screen as failed.
			e.printStackTrace();
			stopCamera();
			done(null);
		}
	}

	private void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** Preview frames are NV21: the first width * height bytes are the luminance. */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (camera == null) {
			return;
		}
		// The crop covers the whole frame, and the image is not mirrored.
		String text = decode(new PlanarYUVLuminanceSource(data, previewSize.width, previewSize.height,
				0, 0, previewSize.width, previewSize.height, false), null);
		if (text != null) {
			done(text);
		}
	}

	private String decodeImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeBitmap(uri, options);
			// e.g. 2048 x 1536 gives 2048 / 1024 = 2 and decodes at 1024 x 768; an image under
			// 1024 on its longest side gives 0, which max raises to 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_IMAGE_SIDE);
			options.inJustDecodeBounds = false;
			// An unreadable image leaves bitmap null; the exception that follows is caught below
			// and reported as no text.
			Bitmap bitmap = decodeBitmap(uri, options);
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			bitmap.recycle();
			return decode(new RGBLuminanceSource(width, height, pixels), TRY_HARDER);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * A fresh reader is used per call; ReaderException covers "no code found" as well as checksum
	 * and format errors, and each becomes null.
	 */
	private static String decode(LuminanceSource source, Map<DecodeHintType, ?> hints) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/** Finishes with the decoded text, or as failed when there is none. */
	private void done(String text) {
		// Stopping first detaches the preview callback, so no later frame can call done again.
		stopCamera();
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_TEXT, text));
		} else {
			setResult(RESULT_FAILED);
		}
		finish();
	}
}
