/*
 * Decodes image files and stretches them to an exact width and height, and can record the decoded
 * size in a holder that packs it into 16-bit fields.
 */
package com.minovex.color.fill.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;

public class BitmapUtil {
	public static Bitmap decodePng(File file, int width, int height) {
		String name = file.getName();
		// The suffix check is case-sensitive and needs no dot, so "a.PNG" returns null.
		if (name.endsWith("png"))
			return decodeScaled(file.getAbsolutePath(), width, height, null);
		return null;
	}

	public static Bitmap decodeScaled(String path, int width, int height, BitmapFactory.Options opts) {
		return decodeScaled(path, width, height, opts, null);
	}

	public static Bitmap decodeScaled(String path, int width, int height, BitmapFactory.Options opts, SizeHolder holder) {
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null)
			return null;
		if (holder != null) {
			holder.setWidth(bitmap.getWidth());
			holder.setHeight(bitmap.getHeight());
		}
		// Each axis is scaled on its own, so the aspect ratio is not kept: 200x100 to 400x400 uses
		// factors 2.0 and 4.0. The holder has already been given the size from before this
		// scaling.
		if (width != bitmap.getWidth() || height != bitmap.getHeight()) {
			Matrix matrix = new Matrix();
			matrix.postScale((width * 1.0f) / bitmap.getWidth(), (height * 1.0f) / bitmap.getHeight());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/**
	 * Packs the width into the low 16 bits and the height into the high 16 bits.
	 */
	public static class SizeHolder {
		int size = 0;

		public void setWidth(int w) {
			// A value above 65535 keeps only its low 16 bits, so a width of 70000 reads back as
			// 4464.
			size = ((size & ~0xffff) | (w & 0xffff));
		}

		public void setHeight(int h) {
			size = ((size & 0xffff) | ((h << 16) & ~0xffff));
		}

		public int getWidth() {
			return size & 0xffff;
		}

		public int getHeight() {
			return (size >> 16) & 0xffff;
		}
	}
}
