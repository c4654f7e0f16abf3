// Stand-in for the maker's shared library com.torridex.commonlib, which no registry serves:
// an SQLiteOpenHelper whose database file lies in a given directory.
package com.torridex.commonlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public abstract class ExtendDbOpenHelper extends SQLiteOpenHelper {

	/** A null directory keeps the database in the app's own database folder. */
	public ExtendDbOpenHelper(Context context, String dir, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, dir == null ? name : pathIn(dir, name), factory, version);
	}

	private static String pathIn(String dir, String name) {
		new File(dir).mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
