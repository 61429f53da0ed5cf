package com.lanveria.engine.device;

import android.widget.Toast;

public class ToastImpl {

	/**
	 * Callable from any thread; the toast is built and shown on the UI thread at the gravity given.
	 */
	public static void showToast(final String msg, final int length, final int gravity) {
		Device.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(Device.getActivity(), msg, length);
				// Zero offsets let the gravity alone place the toast.
				toast.setGravity(gravity, 0, 0);
				toast.show();
			}
		});
	}
}
