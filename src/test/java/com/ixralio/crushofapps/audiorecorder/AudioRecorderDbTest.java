/*
 * Runs the recorder database through adding, listing, renaming, flagging as seen and deleting
 * records on the Robolectric application. Records are read back by copying them into ContentValues
 * and looking up fields by column name.
 */
package com.ixralio.crushofapps.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderDbTest {

	/**
	 * Copies every field into ContentValues and returns the file-name column.
	 */
	private static String fileName(RecordItem item) {
		ContentValues values = new ContentValues();
		item.copyTo(values);
		return values.getAsString(AudioRecorderDbOpenHelper.FIELD_FILE_NAME);
	}

	@Test
	public void addRenameMarkSeenAndDelete() {
		AudioRecorderDb db = new AudioRecorderDb(RuntimeEnvironment.getApplication(), true);
		RecordItem older = new RecordItem(1, new Date(1000), 5, "a.mp3", true, 10);
		RecordItem newer = new RecordItem(2, new Date(2000), 7, "b.mp3", true, 20);
		db.addOneRecord(older);
		db.addOneRecord(newer);
		// Both added records count as new.
		assertEquals(2, db.getNewRecordCount());
		// The record with the later date and higher id is listed first.
		assertEquals("b.mp3", fileName(db.getAllRecords().get(0)));

		db.updateRecordFileName(1, "renamed.mp3");
		db.updateRecordNewIndex(1, false);
		assertEquals("renamed.mp3", fileName(db.getOneRecord(1)));
		// Clearing the flag on record 1 leaves one new record.
		assertEquals(1, db.getNewRecordCount());

		// An id with no row reports false.
		assertFalse(db.deleteOneRecord(-1));
		db.deleteOneRecord(1);
		assertNull(db.getOneRecord(1));
		assertEquals(1, db.getRecordsCount());
		db.deleteAllRecords();
		assertEquals(0, db.getRecordsCount());
		db.close();
	}
}
