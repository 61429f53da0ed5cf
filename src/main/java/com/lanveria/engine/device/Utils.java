package com.lanveria.engine.device;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.io.File;
import java.util.UUID;

public class Utils {
	/**
	 * A fresh file name with the given extension, e.g. ".jpg".
	 */
	public static String randomFileName(String ext) {
		return UUID.randomUUID().toString().replace("-", "") + ext;
	}

	public static Point calcScaleSize(String imagePath, int width, int height) {
		return null;
	}

	public static String saveBitmap(File file, int width, int height, String dir, Bitmap.CompressFormat format, int quality) {
		return null;
	}
}
