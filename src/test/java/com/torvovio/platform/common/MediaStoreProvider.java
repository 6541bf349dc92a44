package com.torvovio.platform.common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The phone's image gallery for the tests: MediaStore's "media" authority over an in-memory
 * table of images (_id, _data, mime_type, date_modified, _display_name).
 */
public class MediaStoreProvider extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers the gallery for the current test. */
	static void install() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table images (_id integer primary key autoincrement, _data text,"
				+ " mime_type text, date_modified integer, _display_name text)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("images", projection, where(uri, selection), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("images", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update("images", values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete("images", where(uri, selection), args);
	}

	/** The selection, narrowed to one row when the uri ends with its id. */
	private static String where(Uri uri, String selection) {
		String last = uri.getLastPathSegment();
		if (last == null || !last.matches("\\d+")) {
			return selection;
		}
		return "_id=" + last + (selection == null ? "" : " and (" + selection + ")");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
