/*
 * Turns a picked image's Uri into a file path, then decodes that file small enough for a preview.
 * getPath gives the path, and decodeSampledBitmapFromResource reads the bounds first so it can
 * choose a sample size before it decodes the pixels.
 */
package com.Talritro.Bahu;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file behind a picked photo, and the photo scaled down for a preview.
 */
public class ImageFilePath {

	/**
	 * A file: Uri gives its path; a content: Uri the DATA column of its media row, or null.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		String path = null;
		// Only DATA is in the projection, so it is column 0. Only the first row is read, and the
		// cursor is closed whether or not a row was found.
		Cursor c = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				path = c.getString(0);
			c.close();
		}
		return path;
	}

	/**
	 * Decodes the file at the largest power-of-two sample size that keeps it at least width by
	 * height.
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: a 4000x3000 file asked for at 1000x750 doubles to 2 and then 4, and stops
		// before 8 because 500 < 1000, so it decodes at about 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
