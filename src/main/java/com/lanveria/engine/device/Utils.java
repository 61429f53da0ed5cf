package com.lanveria.engine.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class Utils {
	/**
	 * A fresh file name with the given extension, e.g. ".jpg".
	 */
	public static String randomFileName(String ext) {
		return UUID.randomUUID().toString().replace("-", "") + ext;
	}

	/**
	 * The image's size scaled to fit width x height with its aspect kept, at least 1 x 1, or null
	 * when the file is not an image. Only the header is read.
	 */
	public static Point calcScaleSize(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		float scale = Math.min((float) width / options.outWidth,
				(float) height / options.outHeight);
		return new Point(Math.max(1, Math.round(options.outWidth * scale)),
				Math.max(1, Math.round(options.outHeight * scale)));
	}

	/**
	 * Writes the image scaled as calcScaleSize says into dir under a fresh name, in the given
	 * format and quality. Returns the new file's path, or null when the image cannot be read or
	 * written.
	 */
	public static String saveBitmap(File file, int width, int height, String dir, Bitmap.CompressFormat format, int quality) {
		Point size = calcScaleSize(file.getAbsolutePath(), width, height);
		if (size == null) {
			return null;
		}
		// Decodes at the largest power-of-two reduction that stays at least the target size, so a
		// large photo is never held in memory at full size.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= size.x
				&& options.outHeight / (options.inSampleSize * 2) >= size.y) {
			options.inSampleSize *= 2;
		}
		Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (decoded == null) {
			return null;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, size.x, size.y, true);
		File out = new File(dir, randomFileName(format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
		boolean written;
		out.getParentFile().mkdirs();
		try (OutputStream stream = new FileOutputStream(out)) {
			written = scaled.compress(format, quality, stream);
		} catch (IOException e) {
			e.printStackTrace();
			written = false;
		}
		if (scaled != decoded) {
			scaled.recycle();
		}
		decoded.recycle();
		if (!written) {
			out.delete();
			return null;
		}
		return out.getPath();
	}
}
