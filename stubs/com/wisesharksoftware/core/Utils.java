// Stand-in for the maker's processing library (com.wisesharksoftware.core): file and image helpers.
package com.wisesharksoftware.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	public static int dpToPix(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	// the folder under the external storage, made when missing; "" when it can't be
	public static String getFolderPath(String folder) {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : "";
	}

	// a new, unused file name in the folder
	public static String getFullFileName(String folder, String ext) {
		String path = getFolderPath(folder);
		if (path.equals("")) {
			return "";
		}
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File file = new File(path, name + "." + ext);
		for (int i = 1; file.exists(); i++) {
			file = new File(path, name + "_" + i + "." + ext);
		}
		return file.getAbsolutePath();
	}

	// the image decoded and scaled to fit width x height; null when it can't be read
	public static Bitmap getThumbnailFromPath(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
			return null;
		}
		options.inSampleSize = 1;
		while (options.outWidth >= width * options.inSampleSize * 2
				&& options.outHeight >= height * options.inSampleSize * 2) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	public static void addPhotoToGallery(Context context, String fileName) {
		MediaScannerConnection.scanFile(context, new String[] {fileName}, null, null);
	}
}
