package com.solnevio.gamecenter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Turns icons into PNG bytes for the database and back.
 */
public class BitmapUtils {

	/**
	 * null when the bytes are null or no image.
	 */
	public static Drawable byteToDrawable(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * Draws any drawable at its own size (1 px when it has none) and returns it as PNG bytes;
	 * null for a null drawable.
	 */
	public static byte[] drawableToByte(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int width = Math.max(drawable.getIntrinsicWidth(), 1);
			int height = Math.max(drawable.getIntrinsicHeight(), 1);
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
