/*
 * Wraps one universal-image-loader instance for showing images in ImageViews, and adds file
 * helpers for picked images. getInstance keeps the first application context it sees in a static
 * field. The constructor initialises the loader through MyApplication with that context, and
 * getCachePath falls back from it to BaseApplication's instance. getImageAbsolutePath resolves a
 * content uri by the documents-provider rules or the MediaStore data column, and as a last step
 * copies the stream into the cache dir. getDocumentPath, getDataColumn and copyToCache are its
 * steps, and they share copy and closeQuietly with copyFile.
 */
package com.torvovio.platform.utils.imageloader;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.torvovio.platform.application.BaseApplication;
import com.torvovio.platform.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads and caches images through universal-image-loader. Uris are http(s) urls, "file://..."
 * and "drawable://<id>".
 */
public class ImageOpera {

	private static ImageOpera instance;
	/**
	 * Set once, by the first non-null context passed to getInstance; contexts passed later are
	 * ignored.
	 */
	private static Context appContext;

	private ImageLoader loader;

	private ImageOpera(Context context) {
		MyApplication.initImageLoader(context);
		loader = ImageLoader.getInstance();
	}

	public static synchronized ImageOpera getInstance(Context context) {
		// The application context is kept when there is one, otherwise the given context itself.
		if (context != null && appContext == null) {
			appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		// getInstance is synchronized on the class, so concurrent first calls still build a single
		// instance.
		if (instance == null) {
			instance = new ImageOpera(appContext);
		}
		return instance;
	}

	/** The universal-image-loader behind this class. */
	public ImageLoader getLoader() {
		return loader;
	}

	public void loadImage(String uri, ImageView imageView) {
		loader.displayImage(uri, imageView);
	}

	public void loadImage(String uri, ImageView imageView, DisplayImageOptions options) {
		loader.displayImage(uri, imageView, options);
	}

	/**
	 * Shows uri decoded for a target of width x height px; options may be null (the defaults).
	 */
	public void loadImage(String uri, ImageView imageView, int width, int height, DisplayImageOptions options) {
		// ImageViewAware with an explicit ImageSize makes the loader decode for width x height
		// instead of the view's measured size. The two trailing nulls mean no loading listener and
		// no progress listener.
		loader.displayImage(uri, new ImageViewAware(imageView), options, new ImageSize(width, height), null, null);
	}

	/**
	 * Loads uri synchronously (call it off the main thread); null when it cannot be loaded.
	 */
	public Bitmap loadImage(String uri, Context context) {
		try {
			// loadImageSync blocks until the image is loaded or fails; runtime failures are logged
			// and become null.
			return loader.loadImageSync(uri);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A JPEG re-encoding of bitmap of at most maxKb kilobytes: the quality is lowered first, then
	 * the size. Returns bitmap itself when it cannot be made that small.
	 */
	public Bitmap compressBitmap(Bitmap bitmap, int maxKb) {
		if (bitmap == null) {
			return null;
		}
		// The multiplication is done in long (1024L), so a large maxKb cannot overflow int.
		long maxBytes = maxKb * 1024L;
		Bitmap current = bitmap;
		// There are up to 12 rounds. Each round tries qualities 90, 75, 60, 45 and 30 and returns
		// the first encoding within maxBytes, decoded back into a Bitmap. When no quality fits,
		// the bitmap is scaled down and the next round tries again.
		for (int round = 0; round < 12; round++) {
			for (int quality = 90; quality >= 30; quality -= 15) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				current.compress(Bitmap.CompressFormat.JPEG, quality, bos);
				if (bos.size() <= maxBytes) {
					byte[] bytes = bos.toByteArray();
					Bitmap result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					// If the fitting bytes cannot be decoded, current is returned instead of null;
					// it may already be scaled.
					return result != null ? result : current;
				}
			}
			// Each side shrinks to 70%, but never below 1 px, so 1000 x 800 becomes 700 x 560.
			// Once neither side can shrink further, as at 1 x 1, the loop stops and the last
			// scaled bitmap is returned.
			int w = Math.max(1, (int) (current.getWidth() * 0.7f));
			int h = Math.max(1, (int) (current.getHeight() * 0.7f));
			if (w == current.getWidth() && h == current.getHeight()) {
				break;
			}
			// Each round scales the previous round's result, so the shrinking compounds: 70%, then
			// 49%, then 34%.
			current = Bitmap.createScaledBitmap(current, w, h, true);
		}
		return current;
	}

	public void cancelImageTask(ImageView imageView) {
		loader.cancelDisplayTask(imageView);
	}

	public void clearMemoryCache() {
		loader.clearMemoryCache();
	}

	/**
	 * Frees the memory cache; the disk cache is kept.
	 */
	public void clearImageCache() {
		loader.clearMemoryCache();
	}

	/**
	 * Copies src over dst; failures are only logged.
	 */
	public void copyFile(File src, File dst) {
		// A missing or non-regular source, or a null target, prints a message on stderr and writes
		// nothing.
		if (src == null || dst == null || !src.isFile()) {
			System.err.println("copyFile: no source file " + src);
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			File parent = dst.getParentFile();
			// Missing parent directories are created so FileOutputStream can open dst. The result
			// of mkdirs is not checked; if the open then fails, that goes to the IOException
			// branch.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			in = new FileInputStream(src);
			out = new FileOutputStream(dst);
			copy(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each stream is closed on its own, so a failed close of one does not skip the other.
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * The app's cache directory (the external one when there is one).
	 */
	public static String getCachePath() {
		// Falls back to the application instance when getInstance has not been called yet; with
		// neither, the JVM temp dir is used.
		Context context = appContext != null ? appContext : BaseApplication.getInstance();
		if (context == null) {
			return System.getProperty("java.io.tmpdir");
		}
		File dir = null;
		// The external cache is used only while storage is mounted. getExternalCacheDir can still
		// return null, and then the internal cache dir is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * The file system path of a file:// or content:// uri (MediaStore, documents). Content that
	 * has no path of its own is copied into the cache dir and that copy's path returned. Null
	 * when nothing can be read.
	 */
	@SuppressLint("NewApi")
	public static String getImageAbsolutePath(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A uri with no scheme is treated like a file uri, so "/sdcard/a.jpg" comes back
		// unchanged. Schemes other than file and content, such as http, give null.
		if (scheme == null || ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
			return null;
		}
		String path = null;
		try {
			// Document uris need API 19. On older versions, and for uris that are not documents,
			// the MediaStore data column is queried directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
				path = getDocumentPath(context, uri);
			} else if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
				path = uri.getLastPathSegment();
			} else {
				path = getDataColumn(context, uri, null, null);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// A path is returned only if it names an existing file. Otherwise the content is copied
		// into the cache and the copy's path is returned; if the copy fails, the unchecked path
		// (possibly null) is returned.
		if (path != null && new File(path).isFile()) {
			return path;
		}
		String copy = copyToCache(context, uri);
		return copy != null ? copy : path;
	}

	@SuppressLint("NewApi")
	private static String getDocumentPath(Context context, Uri uri) {
		String docId = DocumentsContract.getDocumentId(uri);
		String authority = uri.getAuthority();
		if ("com.android.externalstorage.documents".equals(authority)) {
			String[] split = docId.split(":");
			// Only the primary volume maps to a path: "primary:DCIM/a.jpg" becomes the external
			// storage directory plus "/DCIM/a.jpg". Ids on other volumes give null.
			if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
		} else if ("com.android.providers.downloads.documents".equals(authority)) {
			// A downloads id is either "raw:" followed by a path, or a number looked up under
			// public_downloads; an id that is neither gives null.
			if (docId.startsWith("raw:")) {
				return docId.substring("raw:".length());
			}
			try {
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} catch (NumberFormatException e) {
				return null;
			}
		} else if ("com.android.providers.media.documents".equals(authority)) {
			// Media ids look like "image:42". The part before the colon picks the MediaStore
			// table, and the number is matched against _ID as a selection argument.
			String[] split = docId.split(":");
			if (split.length < 2) {
				return null;
			}
			Uri contentUri = null;
			if ("image".equals(split[0])) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video".equals(split[0])) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio".equals(split[0])) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			}
			if (contentUri == null) {
				return null;
			}
			return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
					new String[] { split[1] });
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			// Only the DATA column is requested and the first row is used. An empty cursor, or a
			// column index of -1, gives null.
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs,
					null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	private static String copyToCache(Context context, Uri uri) {
		InputStream in = null;
		OutputStream out = null;
		File target = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			String type = context.getContentResolver().getType(uri);
			// Only image/png is saved as .png; every other or unknown type is saved as .jpg.
			String ext = "image/png".equals(type) ? ".png" : ".jpg";
			File dir = new File(context.getCacheDir(), "picked");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return null;
			}
			target = new File(dir, System.currentTimeMillis() + ext);
			out = new FileOutputStream(target);
			copy(in, out);
			// The finally block runs before this return completes, so both streams are closed
			// before the path is handed back.
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
		// This point is reached only after an exception. The partly written file is deleted so no
		// truncated copy stays in the cache.
		if (target != null) {
			target.delete();
		}
		return null;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 8 KB chunks until read returns -1, then flushes. The streams are not closed
		// here; the callers close them.
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.flush();
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}
}
