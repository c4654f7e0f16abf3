/*
 * Drives the trim editor on files written by TestAudio. Each test opens the editor with an EDIT
 * intent on a file path, sets start and end times in seconds, and presses save. The resulting
 * dialog either writes a trimmed copy into a kind-specific folder under MRingtoneMaker and records
 * it in the media TableProvider, or the input is refused with a toast. Playback is served by
 * ShadowMediaPlayer and advanced by idling the main looper.
 */
package com.ixralio.crushofapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditActivityTest {

	private static RingtoneEditActivity open(File file) {
		// The file path, with no scheme, becomes the intent data.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(file.getAbsolutePath()));
		return Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
	}

	/**
	 * Returns the latest dialog, which is still an older one when the save is refused, so callers
	 * compare it before relying on it.
	 */
	private static Dialog save(RingtoneEditActivity editor, String start, String end) {
		((EditText)editor.findViewById(R.id.starttext)).setText(start);
		((EditText)editor.findViewById(R.id.endtext)).setText(end);
		editor.findViewById(R.id.editor_btn_save).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void trimsSavesAsRingtoneAndMakesItDefault() throws Exception {
		TableProvider media = TestAudio.registerMedia();
		File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
		TestAudio.writeMp3(song, 80);
		RingtoneEditActivity editor = open(song);
		// 80 frames of 1152 samples at 44100 Hz last 2.0898 s, shown as 2.09.
		assertEquals("2.09", ((EditText)editor.findViewById(R.id.endtext)).getText().toString());

		Dialog dialog = save(editor, "0.50", "9.00");
		((EditText)dialog.findViewById(R.id.filename)).setText("ring");
		dialog.findViewById(R.id.save).performClick();

		File out = new File(Environment.getExternalStorageDirectory(), "MRingtoneMaker/Ringtones/ring.mp3");
		// A start of 0.50 s is frame 0.50 × 44100 / 1152 = 19.1, so frames 19 to 79 are kept: 61
		// frames of 417 bytes, because the 9.00 end is capped at the file's end.
		assertEquals(61 * TestAudio.MP3_FRAME_LENGTH, out.length());
		Cursor row = media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_id", "_data", "is_ringtone", "is_music", "duration"}, null, null, null);
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals(out.getAbsolutePath(), row.getString(1));
		assertEquals(1, row.getInt(2));
		assertEquals(0, row.getInt(3));
		// 61 × 1152 × 1000 / 44100 in integer arithmetic is 1593 ms.
		assertEquals(61 * 1152 * 1000 / 44100, row.getInt(4));

		ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default).performClick();
		// The default ringtone setting must point at the new media row by its _id.
		assertEquals(row.getString(0), Uri.parse(Settings.System.getString(editor.getContentResolver(), Settings.System.RINGTONE)).getLastPathSegment());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void playsSelectionAndMarksFromPlaybackPosition() throws Exception {
		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		TestAudio.writeMp3(song, 80);
		// The shadow player reports 2090 ms and no preparation delay for this path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2090, 0));
		RingtoneEditActivity editor = open(song);
		EditText start = (EditText)editor.findViewById(R.id.starttext);
		start.setText("0.50");
		((EditText)editor.findViewById(R.id.endtext)).setText("1.50");
		editor.findViewById(R.id.play).performClick();
		// 300 ms of playback from 0.50 puts the position at 0.80, and mark_start copies that into
		// the start field.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		editor.findViewById(R.id.mark_start).performClick();
		assertEquals("0.80", start.getText().toString());

		// 1300 ms after play, the position would be 1.80, past the 1.50 end, and marking then
		// gives 0.00.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		editor.findViewById(R.id.mark_start).performClick();
		assertEquals("0.00", start.getText().toString());
	}

	@Test
	public void notificationGoesToItsFolderAndFinishes() throws Exception {
		TableProvider media = TestAudio.registerMedia();
		File song = new File(Environment.getExternalStorageDirectory(), "voice.wav");
		// 8 frames of 1024 samples at 8000 Hz last about 1.02 s.
		TestAudio.writeWav(song, 8);
		RingtoneEditActivity editor = open(song);
		Dialog dialog = save(editor, "0", "0.5");
		((Spinner)dialog.findViewById(R.id.ringtone_type)).setSelection(RingtoneEditActivity.FILE_KIND_NOTIFICATION);
		dialog.findViewById(R.id.save).performClick();

		// The name comes from the source file because the filename field is left as it is, and the
		// folder follows the chosen kind.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "MRingtoneMaker/Notifications/voice.wav").exists());
		Cursor row = media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "is_notification=1 AND is_ringtone=0", null, null);
		assertEquals(1, row.getCount());
		// The editor finishes after a notification save with no further click.
		assertTrue(editor.isFinishing());
	}

	@Test
	public void badInputGetsMessagesNotCrashes() throws Exception {
		File junk = new File(Environment.getExternalStorageDirectory(), "junk.mp3");
		junk.getParentFile().mkdirs();
		junk.createNewFile();
		// An empty file finishes the editor at once with a toast.
		assertTrue(open(junk).isFinishing());
		assertEquals(ShadowToast.getTextOfLatestToast(), "The file could not be read.");

		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		TestAudio.writeMp3(song, 40);
		RingtoneEditActivity editor = open(song);
		// An end before the start is refused before any save dialog opens.
		save(editor, "0.8", "0.5");
		assertEquals("The selection is empty: the end must come after the start.", ShadowToast.getTextOfLatestToast());
		Dialog dialog = save(editor, "0", "0.5");
		((EditText)dialog.findViewById(R.id.filename)).setText("  ");
		// A name of only spaces counts as empty and keeps the dialog open.
		dialog.findViewById(R.id.save).performClick();
		assertEquals("Please enter a file name.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		dialog.dismiss();
		// 40 frames last about 1.04 s, so 5.00 to 6.00 lies wholly past the end and is refused;
		// the latest dialog is still the dismissed one, so no new dialog opened.
		assertEquals(dialog, save(editor, "5.00", "6.00"));
		assertEquals("The selection is empty: the end must come after the start.", ShadowToast.getTextOfLatestToast());
		// None of the refused saves created the output folder.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "MRingtoneMaker").exists());
	}
}
