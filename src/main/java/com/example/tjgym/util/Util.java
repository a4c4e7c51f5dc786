/*
 * Encodes a bitmap to lossless PNG bytes in memory, and can free the bitmap once encoding is done.
 */
package com.example.tjgym.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * The bitmap as PNG bytes (a share's thumbnail); with needRecycle the bitmap is recycled after.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// Recycling comes only after compress, because a recycled bitmap can no longer be read.
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
