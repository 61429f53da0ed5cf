package com.lanveria.engine.device;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class GalleryImpl {
	/**
	 * These are the states passed to nativeEvent.
	 */
	private static final int GALLERY_OPEN_ERROR = -1;
	private static final int GALLERY_OPEN_CANCEL = 0;
	private static final int GALLERY_OPEN_SUCCESS = 1;

	/**
	 * Set by the host before open is called. Each must differ from the other and from every other
	 * request code the activity uses.
	 */
	public static int REQ_ID_GALLERY;
	public static int REQ_ID_CROP;

	/**
	 * When edit is set, the image is cropped before it is saved. width and height bound the output
	 * size, and quality is the compression quality, from 0 to 100.
	 */
	public boolean 	edit;
	public int 		format;
	public int 		quality;
	public String 	path;
	public String 	title;
	public int 		width;
	public int 		height;

	/**
	 * Holds the copy of the picked image from the gallery result until the outcome is reported.
	 */
	private File galleryImageFile = null;
	private String cropImageName;

	native static void nativeEvent(int state, String path);

	/**
	 * The local copy of the picked image is deleted on every outcome. The native event is posted
	 * to the main thread because activity results arrive on the UI thread.
	 */
	private void onResultFailed(final int state) {
		if (galleryImageFile != null) {
			galleryImageFile.delete();
			galleryImageFile = null;
		}
		Device.getInstance().run_in_main_thread(new Runnable() {
			@Override
			public void run() {
				nativeEvent(state, "");
			}
		});
	}

	private void onResultSuccess(final String path) {
		if (galleryImageFile != null) {
			galleryImageFile.delete();
			galleryImageFile = null;
		}
		Device.getInstance().run_in_main_thread(new Runnable() {
			@Override
			public void run() {
				// Success events always carry the path of the saved or cropped image, and failure
				// events carry an empty path.
				nativeEvent(GALLERY_OPEN_SUCCESS, path);
			}
		});
	}

	/**
	 * Returns true only for the two gallery request codes, so the caller can pass any other result
	 * elsewhere.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_ID_GALLERY) {
			onResultGallery(resultCode, data);
			return true;
		} else if (requestCode == REQ_ID_CROP) {
			onResultCrop(resultCode, data);
			return true;
		}
		return false;
	}

	private void onResultGallery(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The picked image is usually a content Uri, so it is first copied into path, where
			// it is read like the camera's capture file.
			if (data == null || data.getData() == null || !copy(data.getData())) {
				onResultFailed(GALLERY_OPEN_ERROR);
			} else if (edit) {
				// The copy is kept, because the crop reads it; it is deleted when the crop result
				// arrives.
				crop();
			} else {
				// A format of IMAGE_PNG selects PNG, and any other value selects JPEG.
				String result = Utils.saveBitmap(galleryImageFile, width, height,
						path, format == Device.IMAGE_PNG ? Bitmap.CompressFormat.PNG
								: Bitmap.CompressFormat.JPEG, quality);
				if (result != null) {
					onResultSuccess(result);
				} else {
					onResultFailed(GALLERY_OPEN_ERROR);
				}
			}
		} else {
			onResultFailed(GALLERY_OPEN_CANCEL);
		}
	}

	private void onResultCrop(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// A null result Intent is treated as a failed crop, even when the activity reports
			// success.
			if (data == null) {
				onResultFailed(GALLERY_OPEN_ERROR);
			} else {
				// The crop output was written into path, which open made end with a separator.
				onResultSuccess(path + cropImageName);
			}
		} else {
			onResultFailed(GALLERY_OPEN_CANCEL);
		}
	}

	public void open() {
		// Ensures path ends with a separator so the crop Uri can be built by plain string
		// concatenation.
		if (path.lastIndexOf(File.separator) != path.length() - 1) {
			/* add separator */
			path = path + File.separator;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		try {
			Device.getActivity().startActivityForResult(
					Intent.createChooser(intent, title), REQ_ID_GALLERY);
		} catch (ActivityNotFoundException | SecurityException e) {
			e.printStackTrace();
			onResultFailed(GALLERY_OPEN_ERROR);
		}
	}

	/**
	 * Copies the picked image into a fresh file in path. Returns false when it cannot be read or
	 * written.
	 */
	private boolean copy(Uri uri) {
		// A fresh name for each pick means an earlier copy is never overwritten.
		galleryImageFile = new File(path, Utils.randomFileName(".tmp"));
		// path may not exist yet.
		galleryImageFile.getParentFile().mkdirs();
		try (InputStream in = Device.getActivity().getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(galleryImageFile)) {
			byte[] buffer = new byte[8192];
			int count;
			// With a non-empty buffer, read returns 0 only at end of stream, as -1.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// A partly written copy stays in galleryImageFile and is deleted by onResultFailed.
			return false;
		}
	}

	private void crop() {
		try {
			// The extension matches the output format that cropIntent requests.
			cropImageName = Utils.randomFileName(format == Device.IMAGE_PNG ? ".png" : ".jpg");
			Intent intent = Utils.cropIntent(galleryImageFile, path + cropImageName, width, height, format);
			Device.getActivity().startActivityForResult(intent, REQ_ID_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			// cropIntent throws when the copy is not an image, so that case ends as an error.
			onResultFailed(GALLERY_OPEN_ERROR);
		}
	}
}
