/*
 * Takes a photo through the system camera intent, optionally passes it through a crop intent, and
 * reports the outcome to native code as a state code plus an output path. Callers set the public
 * fields (edit, format, quality, path, width, height) and then call open. The hosting activity
 * must forward results to onActivityResult, which routes them by request code. Every outcome
 * deletes the temporary capture file, then posts nativeEvent to the main thread. Only
 * CAMERA_OPEN_SUCCESS carries a non-empty path.
 */
package com.lanveria.engine.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;

public class CameraImpl {
	private static final int DEFAULT_CAMERA = 0;
	private static final int FRONT_CAMERA = 1;

	/**
	 * State values passed to nativeEvent: a negative value is a failure, 0 is a user cancel and 1
	 * is a result file.
	 */
	private static final int CAMERA_OPEN_NO_PERMISSION = -2;
	private static final int CAMERA_OPEN_ERROR = -1;
	private static final int CAMERA_OPEN_CANCEL = 0;
	private static final int CAMERA_OPEN_SUCCESS = 1;
	
	/**
	 * onActivityResult tells the two results apart only by these codes, so they must hold distinct
	 * values before open is called; if they are equal, every result takes the camera branch.
	 */
	public static int REQ_ID_CAMERA;
	public static int REQ_ID_CROP;

	public int 		id;
	public boolean 	edit;
	public int 		format;
	public int 		quality;
	public String 	path;
	public int 		width;
	public int 		height;

	/**
	 * Set by open and kept through the crop step as its input; it is deleted and cleared as soon
	 * as a success or failure is reported.
	 */
	private File cameraImageFile = null;
	private String cameraImageName;
	private String cropImageName;

	native static void nativeEvent(int state, String path);

	/**
	 * The empty path tells native code there is no image.
	 */
	private void onResultFailed(final int state) {
		if (cameraImageFile != null) {
			cameraImageFile.delete();
			cameraImageFile = null;
		}
		Device.getInstance().run_in_main_thread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(state, "");
			}
		});
	}

	/**
	 * path is the final saved or cropped image, not the capture file, which is deleted here.
	 */
	private void onResultSuccess(final String path) {
		if (cameraImageFile != null) {
			cameraImageFile.delete();
			cameraImageFile = null;
		}
		Device.getInstance().run_in_main_thread(new Runnable() {
			@Override
			public void run() {
                nativeEvent(CAMERA_OPEN_SUCCESS, path);
			}
		});
	}

	/**
	 * Returns true when the request code belongs to this object, so the caller can stop
	 * dispatching.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_ID_CAMERA) {
			onResultCamera(resultCode, data);
			return true;
		} else if (requestCode == REQ_ID_CROP) {
			onResultCrop(resultCode, data);
			return true;
		}
		return false;
	}

	private void onResultCamera(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// In edit mode the capture file is kept and becomes the crop input; the success report
			// waits for the crop result.
			if (edit) {
				crop();
			} else if (cameraImageFile.exists()) {
				// A format of IMAGE_PNG selects PNG, and any other value selects JPEG.
				String result = Utils.saveBitmap(cameraImageFile, width, height,
						path, format == Device.IMAGE_PNG ? Bitmap.CompressFormat.PNG
								: Bitmap.CompressFormat.JPEG, quality);
				// A null from saveBitmap counts as an error.
				if (result != null) {
					onResultSuccess(result);
				} else {
					onResultFailed(CAMERA_OPEN_ERROR);
				}
			} else {
				onResultFailed(CAMERA_OPEN_ERROR);
			}
		} else {
			// Any result other than RESULT_OK, such as the user backing out, is reported as a
			// cancel.
			onResultFailed(CAMERA_OPEN_CANCEL);
		}
	}

	private void onResultCrop(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A null data Intent is treated as an error even when the result is RESULT_OK.
			if (data == null) {
				onResultFailed(CAMERA_OPEN_ERROR);
			} else {
				// The crop output was written into path, which open made end with a separator.
				onResultSuccess(path + cropImageName);
			}
		} else {
			onResultFailed(CAMERA_OPEN_CANCEL);
		}
	}

	public void open() {
		// The capture is always saved under a random .jpg name, whatever format is set to.
		cameraImageName = Utils.randomFileName(".jpg");
		// Ensures the path ends in a separator; for example, "/sdcard/pics" becomes
		// "/sdcard/pics/" and "/sdcard/pics/" is left unchanged.
		if (path.lastIndexOf(File.separator) != path.length() - 1) {
			/* add separator */
			path = path + File.separator;
		}
		cameraImageFile = new File(path, cameraImageName);
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to this file URI instead of returning a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
		// From Lollipop on, a missing camera handler is detected up front and reported as
		// CAMERA_OPEN_NO_PERMISSION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (intent.resolveActivity(Device.getActivity().getPackageManager()) != null) {
				try {
					Device.getActivity().startActivityForResult(intent, REQ_ID_CAMERA);
				} catch (SecurityException e) {
					e.printStackTrace();
					onResultFailed(CAMERA_OPEN_NO_PERMISSION);
				}
			} else {
				onResultFailed(CAMERA_OPEN_NO_PERMISSION);
			}
		} else {
			// Before Lollipop, a missing handler surfaces as ActivityNotFoundException and is
			// reported as CAMERA_OPEN_ERROR.
			try {
				Device.getActivity().startActivityForResult(intent, REQ_ID_CAMERA);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				onResultFailed(CAMERA_OPEN_ERROR);
			} catch (SecurityException e) {
				e.printStackTrace();
				onResultFailed(CAMERA_OPEN_NO_PERMISSION);
			}
		}
	}

	private void crop() {
		try {
			// The crop output extension follows format: .png for IMAGE_PNG and .jpg otherwise.
			cropImageName = Utils.randomFileName(format == Device.IMAGE_PNG ? ".png" : ".jpg");
			if (path.lastIndexOf(File.separator) != path.length() - 1) {
				/* add separator */
				path = path + File.separator;
			}
			// The crop reads the capture file and writes to path plus cropImageName, which
			// onResultCrop later reports.
			Intent intent = Utils.cropIntent(cameraImageFile, path + cropImageName, width, height, format);
			Device.getActivity().startActivityForResult(intent, REQ_ID_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			onResultFailed(CAMERA_OPEN_ERROR);
		}
	}
}
