package com.valvatro.app.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvatro.app.android.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File and picture helpers for the upload.
 */
public class Utils {
	/** The longest side, in pixels, that a photo keeps for upload. */
	private static final int MAX_SIDE = 1280;

	/**
	 * 按比例压缩图片: the photo decoded at the largest power-of-two scale that fits MAX_SIDE, or
	 * null when it cannot be read.
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads the size; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int scale = 1;
		// For example, 3000×2000 goes 1 → 2 (1500 > 1280) → 4 (750×500), so scale is 4.
		while (options.outWidth / scale > MAX_SIDE || options.outHeight / scale > MAX_SIDE) {
			scale *= 2;
		}
		options.inJustDecodeBounds = false;
		// The photo is decoded at 1/scale of each side, so a 4 gives 1/16 of the pixels.
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/**
	 * 保存图片到 RootDir/tempphoto/name.jpg
	 * @return true only when the JPEG was written
	 */
	public static boolean bitmaptolocal(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return false;
		}
		File dir = new File(Common.RootDir + "/tempphoto");
		dir.mkdirs();
		// The stream closes even when compress fails, and an existing name.jpg is overwritten.
		// Quality 80 is out of 100.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除文件
	 */
	public static void DeleteFile(File file) {
		if (file.exists()) {
			file.delete();
		}
	}
}
