/*
 * Serves ContentResolver calls from an in-memory SQLite database, one per provider instance. The
 * first path segment of each URI names the table, and a numeric last segment narrows the call to
 * that row. register has Robolectric create the provider and run onCreate, which opens the
 * database, before the CREATE statements run. Tables therefore exist only once register returns.
 */
package com.ixralio.crushofapps;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/** Test helper: a content provider over an in-memory SQLite database, one table per first path segment. */
public class TableProvider extends ContentProvider {

	/**
	 * Opened in onCreate and shared by every operation of this instance.
	 */
	private SQLiteDatabase mDb;

	/** Registers a provider for the authority; each statement creates one of its tables. */
	public static TableProvider register(String authority, String... createStatements) {
		TableProvider provider = Robolectric.setupContentProvider(TableProvider.class, authority);
		for (String sql : createStatements) {
			provider.mDb.execSQL(sql);
		}
		return provider;
	}

	@Override
	public boolean onCreate() {
		// create(null) gives an in-memory database that nothing else sees.
		mDb = SQLiteDatabase.create(null);
		return true;
	}

	private static String where(Uri uri, String selection) {
		if (uri.getPathSegments().size() > 1 && uri.getLastPathSegment().matches("\\d+")) {
			// The parentheses keep an OR inside the caller's selection from escaping the id
			// restriction.
			return "_id=" + uri.getLastPathSegment() + (selection == null ? "" : " AND (" + selection + ")");
		}
		return selection;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Grouping and having are always null; the order string goes to SQLite unchanged.
		return mDb.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, and that -1 is then appended as the id.
		return ContentUris.withAppendedId(uri, mDb.insert(uri.getPathSegments().get(0), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return mDb.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return mDb.delete(uri.getPathSegments().get(0), where(uri, selection), args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
