/*
 * Singleton with two image steps: decoding a file at a reduced power-of-two size, and encoding a
 * bitmap as Base64 JPEG text.
 */
package com.renravik.ehuatuodoc.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩及 Base64 编码
 * 
 */
public class Base64Img {
	private static Base64Img instance = new Base64Img();

	public static Base64Img getInstance() {
		return instance;
	}

	/** 按 480x800 缩小读取图片 */
	public Bitmap getSmallBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while both halved sides still reach 480 by 800. A 1920x3200
		// photo goes to 2, then to 4 (480x800), and stops short of 8, so it decodes at 480x800. A
		// file that is already smaller, or whose size can't be read, keeps 1.
		while (options.outWidth / (inSampleSize * 2) >= 480 && options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 压缩为 JPEG 后 Base64 编码 */
	public String Bitmap2StrByBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
		// NO_WRAP leaves out line breaks, so the result is one line of text.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
