package com.torvovio.platform.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a smaller JPEG copy of an image before it is uploaded.
 */
public class ImageCompressTask {

	/** The longer side of the copy is at most about this many pixels. */
	private static final int MAX_SIDE = 1280;
	private static final int QUALITY = 80;

	private ImageCompressTask() {
	}

	/**
	 * Decodes srcPath scaled down (by a power of two) until both sides are at most MAX_SIDE,
	 * writes it as JPEG into the app cache dir and returns the copy's path. On any failure the
	 * source path is returned, so the caller uploads the original (or finds it missing).
	 */
	public static String getCompressPath(Context context, String srcPath) {
		if (context == null || srcPath == null) {
			return srcPath;
		}
		File src = new File(srcPath);
		if (!src.isFile()) {
			return srcPath;
		}
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(src, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return srcPath;
			}
			int sampleSize = 1;
			while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bitmap = decode(src, options);
			if (bitmap == null) {
				return srcPath;
			}
			if (bitmap.hasAlpha()) {
				// JPEG has no alpha: transparent parts become white instead of black
				Bitmap opaque = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(opaque);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(bitmap, 0, 0, null);
				bitmap.recycle();
				bitmap = opaque;
			}
			File dir = new File(context.getCacheDir(), "compress");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return srcPath;
			}
			// Same source file (path, size, time) gives the same copy name.
			String name = Integer.toHexString(src.getAbsolutePath().hashCode()) + "_"
					+ Long.toHexString(src.length()) + "_" + Long.toHexString(src.lastModified()) + ".jpg";
			File out = new File(dir, name);
			OutputStream os = new FileOutputStream(out);
			boolean ok;
			try {
				ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
				os.flush();
			} finally {
				os.close();
			}
			if (!ok || out.length() == 0) {
				out.delete();
				return srcPath;
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return srcPath;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return srcPath;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return srcPath;
		} finally {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
