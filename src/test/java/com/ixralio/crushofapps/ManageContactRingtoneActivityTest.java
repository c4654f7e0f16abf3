/*
 * Tests giving a contact its own ringtone. A TableProvider registered under the contacts authority
 * serves the contacts, typing filters the list, and a tap starts the system ringtone picker for a
 * result. A delivered result must write the picked URI into that contact's custom_ringtone column.
 * The second test recreates the activity between the tap and the result.
 */
package com.ixralio.crushofapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ManageContactRingtoneActivityTest {

	@Test
	public void filteredContactGetsPickedRingtone() {
		TableProvider contacts = annAndBob();

		ManageContactRingtoneActivity activity = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup().get();
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		((EditText)activity.findViewById(R.id.search_filter)).setText("bo");
		assertEquals(1, list.getAdapter().getCount());

		// Position 0 of the filtered list is Bob.
		list.performItemClick(null, 0, 0);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri picked = Uri.parse("content://media/external/audio/media/7");
		// receiveResult hands the result to the request that started this picker intent, as if the
		// picker had returned it.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));

		// Exactly one row, Bob's, holds the picked URI, and Ann's custom_ringtone stays null.
		Cursor c = contacts.query(table, new String[] {"display_name"}, "custom_ringtone=?", new String[] {picked.toString()}, null);
		c.moveToFirst();
		assertEquals("Bob", c.getString(0));
		assertEquals(1, c.getCount());
	}

	@Test
	public void pickAfterRecreationGoesToTappedContact() {
		TableProvider contacts = annAndBob();

		ActivityController<ManageContactRingtoneActivity> controller = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup();
		// Position 1 of the unfiltered list is Bob.
		controller.get().getListView().performItemClick(null, 1, 1);
		Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The tapped contact has to outlive recreation, because the result reaches a new activity
		// instance.
		controller.recreate();
		Uri picked = Uri.parse("content://media/external/audio/media/7");
		shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));

		Cursor c = contacts.query(table, new String[] {"display_name"}, "custom_ringtone=?", new String[] {picked.toString()}, null);
		c.moveToFirst();
		assertEquals("Bob", c.getString(0));
	}

	/**
	 * The first path segment, contacts, names the table that TableProvider reads and writes.
	 */
	private static final Uri table = Uri.parse("content://com.android.contacts/contacts");

	private static TableProvider annAndBob() {
		TableProvider contacts = TableProvider.register("com.android.contacts",
				"CREATE TABLE contacts (_id INTEGER PRIMARY KEY, custom_ringtone TEXT, display_name TEXT,"
				+ " last_time_contacted INTEGER, starred INTEGER, times_contacted INTEGER)");
		contacts.insert(table, values("Ann"));
		contacts.insert(table, values("Bob"));
		return contacts;
	}

	/**
	 * custom_ringtone is left unset so that only a picked result can fill it; the numeric columns
	 * get zero.
	 */
	private static android.content.ContentValues values(String name) {
		android.content.ContentValues v = new android.content.ContentValues();
		v.put("display_name", name);
		v.put("starred", 0);
		v.put("times_contacted", 0);
		v.put("last_time_contacted", 0);
		return v;
	}
}
