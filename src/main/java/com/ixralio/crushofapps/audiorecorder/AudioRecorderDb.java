/*
 * Wraps one SQLite database of recording entries so callers can add, read, rename, flag and delete
 * rows without writing SQL. Each instance opens its database in the constructor, readable or
 * writable, through AudioRecorderDbOpenHelper, which supplies the table and column names used in
 * every query. Every operation of every instance runs while holding one static lock, so calls from
 * several threads or instances are serialized. Errors inside operations are caught and surface
 * only as false, null, an empty list or zero, while the update and delete-all methods report
 * nothing. Call close when done; later operations hit a null database inside their try blocks and
 * return those same failure values.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioRecorderDb {
    private Context mContext;

    /**
     * Static, so it is shared by all instances: two instances cannot run queries at the same time,
     * even over separate connections.
     */
    private static Object mLock = new Object();
    private SQLiteDatabase mSqliteDb = null;
    private AudioRecorderDbOpenHelper mDbOpenHelper;

    /**
     * Opens the database at once, and the flag picks getWritableDatabase or getReadableDatabase;
     * an exception while opening is not caught here, so it reaches the caller.
     */
    public AudioRecorderDb(Context context, boolean writable) {
        mContext = context;
        synchronized (mLock) {
            mDbOpenHelper = new AudioRecorderDbOpenHelper(mContext, getDatabaseFullPath());
            if (writable) {
                mSqliteDb = mDbOpenHelper.getWritableDatabase();
            }
            else {
                mSqliteDb = mDbOpenHelper.getReadableDatabase();
            }
        }
    }
    /**
     * Returns the app folder on external storage with a trailing slash, or null when storage is
     * not mounted; the result goes straight to the helper as its directory argument.
     */
    private String getDatabaseFullPath() {
        String databaseFullPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            databaseFullPath = sdcardPath + "/" + CommonDefine.APP_SD_DIR_NAME + "/";
        }
        return databaseFullPath;
    }

    /**
     * Closes the connection and drops both references; exceptions from close are swallowed, and a
     * second call does nothing because the null check skips the close.
     */
    public void close() {
        synchronized (mLock) {
            try {
                if (mSqliteDb != null) {
                    mSqliteDb.close();
                }
                mSqliteDb = null;
                mDbOpenHelper = null;
            }
            catch (Exception e) {
            }
        }
    }

//------------------------------------t_recordings-----------------------------------
    public boolean addOneRecord(RecordItem recordItem) {
        boolean result = true;

        synchronized (mLock) {
            ContentValues contentValues = new ContentValues();
            // Column values come from the item; the insert itself sits in the try, so any
            // exception leaves rowId at -1.
            recordItem.copyTo(contentValues);

            // insert also returns -1 when it fails, so a thrown exception and a rejected insert
            // both end as false.
            long rowId = -1;
            try {
                rowId = mSqliteDb.insert(AudioRecorderDbOpenHelper.TABLE_RECORDINGS, null, contentValues);
            }
            catch (Exception e) {
            }
            if (rowId == -1) {
                result = false;
            }
            else {
                // On success the item carries its new row id, which the update and delete methods
                // need to address it.
                recordItem.setId(rowId);
            }

            return result;
        }
    }

    public boolean deleteOneRecord(long id) {
        boolean result = false;

        synchronized (mLock) {
            // Negative ids are skipped and reported as false; execSQL gives no row count, so true
            // means only that the statement ran, even when no row had that id.
            if (id >= 0) {
                String sql = String.format("delete from %s where id=%d", AudioRecorderDbOpenHelper.TABLE_RECORDINGS, id);
                try {
                    mSqliteDb.execSQL(sql);
                    result = true;
                }
                catch (Exception e) {
                }
            }

            return result;
        }
    }

    public RecordItem getOneRecord(long id) {
        synchronized (mLock) {

            RecordItem result = null;

            String sql = String.format("select * from %s where %s=%d",
                    AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_ID, id);

            Cursor cursor = null;
            try {
                cursor = mSqliteDb.rawQuery(sql, null);
                // The first matching row, if any, is mapped, and the loop stops after it.
                while (cursor.moveToNext()) {
                    int quality = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_QUALITY));
                    String startTimeString = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_START_TIME));
                    // Start time is stored as text in this pattern; text that does not parse
                    // throws, the catch swallows it, and the method returns null.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    Date startTime = formatter.parse(startTimeString);
                    int duration = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_DURATION));
                    String fileName = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_NAME));
                    int newItemInt = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM));
                    // Any nonzero value in the flag column counts as new.
                    boolean isNewItem = newItemInt!=0;
                    long fileSize = cursor.getLong(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE));
                    result = new RecordItem(quality, startTime, duration, fileName, isNewItem, fileSize);
                    // The id is taken from the argument, not the row; they agree because the query
                    // filtered on it.
                    result.setId(id);

                    break;      //one iteration, only
                }
            }
            catch (Exception e) {
            }
            finally {
                // Runs on every path, including parse failures, so no cursor is left open.
                if (cursor!=null) {
                    cursor.close();
                    cursor = null;
                }
            }

            return result;
        }
    }

    public List<RecordItem> getAllRecords() {
        synchronized (mLock) {

            // Returned as is when the query fails or finds nothing, so callers get an empty list
            // rather than null.
            List<RecordItem> records = new ArrayList<RecordItem>();

            // Sorting compares the stored start-time text, not parsed dates.
            String sql = String.format("select * from %s ORDER BY %s DESC",
                    AudioRecorderDbOpenHelper.TABLE_RECORDINGS,
                    AudioRecorderDbOpenHelper.FIELD_START_TIME);

            Cursor cursor = null;
            try {
                cursor = mSqliteDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_ID));
                    int quality = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_QUALITY));
                    String startTimeString = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_START_TIME));
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                    // A start time that fails to parse ends the loop through the catch, so the
                    // list keeps only the rows read before it.
                    Date startTime = formatter.parse(startTimeString);
                    int duration = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_DURATION));
                    String fileName = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_NAME));
                    int newItemInt = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM));
                    boolean isNewItem = newItemInt!=0;
                    long fileSize = cursor.getLong(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE));
                    RecordItem item = new RecordItem(quality, startTime, duration, fileName, isNewItem, fileSize);
                    item.setId(id);
                    records.add(item);
                }
            }
            catch (Exception e) {
            }
            finally {
                if (cursor!=null) {
                    cursor.close();
                    cursor = null;
                }
            }

            return records;
        }
    }

    /**
     * Removes every row but keeps the table; errors are swallowed.
     */
    public void deleteAllRecords() {
        synchronized (mLock) {
            String sql = String.format("delete from %s", AudioRecorderDbOpenHelper.TABLE_RECORDINGS);
            try {
                mSqliteDb.execSQL(sql);
            }
            catch (Exception e) {
            }
        }
    }

    public void updateRecordNewIndex(long id, boolean isNew) {
        synchronized (mLock) {
            ContentValues values = new ContentValues();
            // Stored as 1 or 0, the value getNewRecordCount counts and the readers turn back into
            // a boolean.
            values.put(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, isNew ? 1:0);

            // The id is bound as an argument rather than formatted into the SQL text.
            String whereClause = "id=?";
            String[] whereArgs = { String.valueOf(id) };

            try {
                mSqliteDb.update(AudioRecorderDbOpenHelper.TABLE_RECORDINGS, values, whereClause, whereArgs);
            }
            catch (Exception e) {
            }
        }
    }

    public void updateRecordFileName(long id, String newFileName) {
        synchronized (mLock) {
            ContentValues values = new ContentValues();
            // Only the stored name changes; passing it through ContentValues means quotes in the
            // name need no escaping.
            values.put(AudioRecorderDbOpenHelper.FIELD_FILE_NAME, newFileName);

            String whereClause = "id=?";
            String[] whereArgs = { String.valueOf(id) };

            try {
                mSqliteDb.update(AudioRecorderDbOpenHelper.TABLE_RECORDINGS, values, whereClause, whereArgs);
            }
            catch (Exception e) {
            }
        }
    }

    public int getNewRecordCount() {
        synchronized (mLock) {
            int count = 0;

            // The integer 1 formats through %s as the text 1, giving the clause f_new_item=1,
            // which matches the 1 that updateRecordNewIndex writes for true.
            String sql = String.format("select count(*) from %s where %s=%s", AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, 1);
            Cursor cursor = null;
            try {
                cursor = mSqliteDb.rawQuery(sql, null);
                // count(*) always yields exactly one row, so the body runs once; the checks guard
                // the read of column 0.
                while (cursor.moveToNext()) {
                    if (cursor.getCount()>0 && cursor.getColumnCount()>0) {
                        count = cursor.getInt(0);
                    }

                    break;          //only do once
                }
            }
            catch (Exception e) {
            }
            finally {
                if (cursor!=null) {
                    cursor.close();
                    cursor = null;
                }
            }

            return count;
        }
    }
    /**
     * Same single-row count pattern as getNewRecordCount, over every row.
     */
    public int getRecordsCount() {
        synchronized (mLock) {
            int count = 0;

            String sql = String.format("select count(*) from %s", AudioRecorderDbOpenHelper.TABLE_RECORDINGS);
            Cursor cursor = null;
            try {
                cursor = mSqliteDb.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    if (cursor.getCount()>0 && cursor.getColumnCount()>0) {
                        count = cursor.getInt(0);
                    }

                    break;          //only do once
                }
            }
            catch (Exception e) {
            }
            finally {
                if (cursor!=null) {
                    cursor.close();
                    cursor = null;
                }
            }

            return count;
        }
    }
}
