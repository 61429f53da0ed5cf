package com.lanveria.engine.device;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the QR scan screen (CaptureActivity) and reports its outcome to the engine: 1 and the
 * decoded text, 0 when the user went back, -1 when scanning failed.
 */
public class QRcodeImpl {
	/** Clear of Device's four codes from 100, the permission code 200 and MediaPick's 256. */
	public static final int REQ_ID_SCAN = 300;

	private static final int SCAN_SUCCESS = 1;
	private static final int SCAN_CANCEL = 0;
	/**
	 * This covers CaptureActivity's RESULT_FAILED and any other code that is neither OK nor
	 * cancelled.
	 */
	private static final int SCAN_ERROR = -1;

	public String backText;
	/**
	 * The spelling is also the extra's key in CaptureActivity.
	 */
	public String titileText;
	public String imgText;
	public String labelText;
	public String headColor;
	public String labelColor;
	/**
	 * Both sizes are in sp and are always sent, so CaptureActivity's defaults of 16 and 14 never
	 * apply, and a size left at 0 is used as it is.
	 */
	public float headSize;
	public float labelSize;

	native static void nativeEvent(int state, String text);

	public void startScanQRcode() {
		final Activity activity = Device.getActivity();
		// The extras are named after the fields; CaptureActivity reads them back by these names.
		final Intent intent = new Intent(activity, CaptureActivity.class)
				.putExtra("backText", backText)
				.putExtra("titileText", titileText)
				.putExtra("imgText", imgText)
				.putExtra("labelText", labelText)
				.putExtra("headColor", headColor)
				.putExtra("labelColor", labelColor)
				.putExtra("headSize", headSize)
				.putExtra("labelSize", labelSize);
		// The engine calls from its Lua thread; activities are started from the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.startActivityForResult(intent, REQ_ID_SCAN);
			}
		});
	}

	/** Claims only REQ_ID_SCAN, so the caller can pass any other result elsewhere. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQ_ID_SCAN) {
			return false;
		}
		String text = data == null ? null : data.getStringExtra(CaptureActivity.EXTRA_TEXT);
		// RESULT_OK without text is reported as an error.
		if (resultCode == Activity.RESULT_OK && text != null) {
			post(SCAN_SUCCESS, text);
		} else {
			post(resultCode == Activity.RESULT_CANCELED ? SCAN_CANCEL : SCAN_ERROR, "");
		}
		return true;
	}

	/** Activity results arrive on the UI thread; the engine takes its events on the Lua thread. */
	private static void post(final int state, final String text) {
		Device.getInstance().run_in_main_thread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(state, text);
			}
		});
	}
}
