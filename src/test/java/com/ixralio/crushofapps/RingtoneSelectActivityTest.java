/*
 * Tests the audio list. Rows are inserted into a TableProvider registered as the media authority.
 * The list must show only supported names from both the internal and external tables, and a typed
 * filter narrows it. A tap opens the editor on the row's _data path, and two buttons open the
 * recorder and the scan screen. With storage removed, a message is shown instead.
 */
package com.ixralio.crushofapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSelectActivityTest {

	/**
	 * The URI's first path segment, internal or external, picks the table the row lands in.
	 */
	private static void add(TableProvider media, Uri uri, String path, String title, String artist) {
		ContentValues values = new ContentValues();
		values.put("_data", path);
		values.put("title", title);
		values.put("artist", artist);
		values.put("album", "Album");
		media.insert(uri, values);
	}

	@Test
	public void listsSupportedFilesFiltersAndOpensEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TableProvider media = TestAudio.registerMedia();
		add(media, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "/system/media/bell.wav", "Bell", "System");
		add(media, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/song.mp3", "Song", "Singer");
		add(media, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/sdcard/Music/tune.ogg", "Tune", "Singer");

		RingtoneSelectActivity activity = Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
		ListView list = activity.getListView();
		// The OGG row is left out; the internal WAV and the external MP3 remain.
		assertEquals(2, list.getAdapter().getCount());
		((EditText)activity.findViewById(R.id.search_filter)).setText("sing");
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(null, 0, 0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The editor receives the raw file path, not a content URI.
		assertEquals("/sdcard/Music/song.mp3", edit.getDataString());
		assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());

		activity.findViewById(R.id.record).performClick();
		assertEquals(com.ixralio.crushofapps.audiorecorder.MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.menu_scan_audio).performClick();
		assertEquals(ScanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saysSoWhenNoStorageIsMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		RingtoneSelectActivity activity = Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
		assertEquals("No SD card is available.", ((TextView)activity.findViewById(R.id.text_no_audio)).getText().toString());
	}
}
