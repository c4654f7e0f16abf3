/*
 * Defines the recordings table, its column names and its schema, and builds the database file in
 * the directory passed in under a fixed name and schema version. AudioRecorderDb uses these
 * constants in all its queries, so a renamed column here must match those queries.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torridex.commonlib.database.ExtendDbOpenHelper;

public class AudioRecorderDbOpenHelper extends ExtendDbOpenHelper {

    public static final String AR_DB_NAME = "voicerecords.db";
    /**
     * Passed to the base helper as the schema version; onUpgrade shows what a change costs.
     */
    public static final int AR_DB_VERSION = 1;

    public static final String TABLE_RECORDINGS = "t_recordings";
    public static final String FIELD_ID = "id";
    public static final String FIELD_QUALITY = "f_quality";
    public static final String FIELD_START_TIME = "f_start_time";
    public static final String FIELD_DURATION = "f_duration";
    public static final String FIELD_FILE_NAME = "f_file_name";
    public static final String FIELD_FILE_SIZE = "f_file_size";
    public static final String FIELD_NEW_ITEM = "f_new_item";

    /**
     * specifiedDir comes from AudioRecorderDb and is null when external storage is not mounted.
     */
    public AudioRecorderDbOpenHelper(Context context, String specifiedDir) {
        super(context, specifiedDir, AR_DB_NAME, null, AR_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sqlString = new StringBuilder();

        // IF NOT EXISTS lets onUpgrade call this right after its drop and makes a repeated call do
        // nothing.
        sqlString.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_RECORDINGS).append(" (");
        // AUTOINCREMENT keeps SQLite from reusing an id, even after rows or the whole table's rows
        // are deleted, so an old id cannot point at a newer recording.
        sqlString.append(FIELD_ID).append(" INTEGER primary key autoincrement, ");
        sqlString.append(FIELD_QUALITY).append(" INTEGER, ");
        sqlString.append(FIELD_START_TIME).append(" TEXT, ");
        sqlString.append(FIELD_DURATION).append(" INTEGER, ");
        sqlString.append(FIELD_FILE_NAME).append(" TEXT, ");
        // LONG is not a SQLite type name, so this column gets numeric affinity, and whole-number
        // sizes are still stored as integers.
        sqlString.append(FIELD_FILE_SIZE).append(" LONG, ");
        sqlString.append(FIELD_NEW_ITEM).append(" INTEGER");
        sqlString.append(")");
        db.execSQL(sqlString.toString());
    }

    /**
     * Any version change discards the recordings table and every row in it, then creates the
     * table again, empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuilder sqlString = new StringBuilder();

        //drop table
        sqlString.append("drop table ").append(TABLE_RECORDINGS);
        db.execSQL(sqlString.toString());
        // Dropping first means onCreate finds no table and builds the current schema.
        onCreate(db);
    }
}
