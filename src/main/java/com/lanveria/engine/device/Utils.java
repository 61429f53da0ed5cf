package com.lanveria.engine.device;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;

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
		// Removing the dashes leaves 32 hex digits before the extension.
		return UUID.randomUUID().toString().replace("-", "") + ext;
	}

	/**
	 * The image's size scaled to fit width x height with its aspect kept, at least 1 x 1, or null
	 * when the file is not an image. Only the header is read.
	 */
	public static Point calcScaleSize(String imagePath, int width, int height) {
		return calcScaleSize(readBounds(imagePath), width, height);
	}

	private static BitmapFactory.Options readBounds(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		return options;
	}

	private static Point calcScaleSize(BitmapFactory.Options bounds, int width, int height) {
		// A file that cannot be decoded leaves outWidth at -1.
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		// Images smaller than the bounds are scaled up as well. Example: 4000 x 3000 into 1000 x
		// 1000 gives a scale of min(0.25, 0.333) = 0.25, so the size is 1000 x 750.
		float scale = Math.min((float) width / bounds.outWidth,
				(float) height / bounds.outHeight);
		return new Point(Math.max(1, Math.round(bounds.outWidth * scale)),
				Math.max(1, Math.round(bounds.outHeight * scale)));
	}

	/**
	 * The request to crop image to its size scaled into width x height, written to outFile as PNG
	 * for a format of Device.IMAGE_PNG, else as JPEG. Throws when image is not an image.
	 */
	public static Intent cropIntent(File image, String outFile, int width, int height, int format) {
		Uri uri = Uri.fromFile(image);
		// The scaled size is used both as the crop aspect ratio and as the output size in
		// pixels.
		Point point = Utils.calcScaleSize(
				image.getAbsolutePath(), width, height);
		// outFile is expected to be an absolute path, so this forms a file Uri.
		Uri out = Uri.parse("file://" + outFile);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("aspectX", point.x);
		intent.putExtra("aspectY", point.y);
		intent.putExtra("outputX", point.x);
		intent.putExtra("outputY", point.y);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", (format == Device.IMAGE_PNG ? Bitmap.CompressFormat.PNG
				.toString() : Bitmap.CompressFormat.JPEG.toString()));
		return intent;
	}

	/**
	 * Writes the image scaled as calcScaleSize says into dir under a fresh name, in the given
	 * format and quality. Returns the new file's path, or null when the image cannot be read or
	 * written.
	 */
	public static String saveBitmap(File file, int width, int height, String dir, Bitmap.CompressFormat format, int quality) {
		BitmapFactory.Options options = readBounds(file.getAbsolutePath());
		Point size = calcScaleSize(options, width, height);
		if (size == null) {
			return null;
		}
		// Decodes at the largest power-of-two reduction that stays at least the target size, so a
		// large photo is never held in memory at full size.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Example: 4000 x 3000 to 1000 x 750 gives 2, then 4, and stops before 8, so the image
		// decodes at 1000 x 750.
		while (options.outWidth / (options.inSampleSize * 2) >= size.x
				&& options.outHeight / (options.inSampleSize * 2) >= size.y) {
			options.inSampleSize *= 2;
		}
		Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (decoded == null) {
			return null;
		}
		// The decoder may not reach the exact size; this step lands on it.
		Bitmap scaled = Bitmap.createScaledBitmap(decoded, size.x, size.y, true);
		File out = new File(dir, randomFileName(format == Bitmap.CompressFormat.PNG ? ".png" : ".jpg"));
		boolean written;
		// dir may not exist yet.
		out.getParentFile().mkdirs();
		try (OutputStream stream = new FileOutputStream(out)) {
			written = scaled.compress(format, quality, stream);
		} catch (IOException e) {
			e.printStackTrace();
			written = false;
		}
		// createScaledBitmap can return the decoded bitmap itself when the size already matches,
		// and recycling it twice is avoided.
		if (scaled != decoded) {
			scaled.recycle();
		}
		decoded.recycle();
		if (!written) {
			// A partly written file is removed.
			out.delete();
			return null;
		}
		return out.getPath();
	}
}
