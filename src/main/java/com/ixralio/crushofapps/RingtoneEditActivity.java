/*
 * Loads the file named by the intent's data through CheapSoundFile and shows its length, then lets
 * the user play the selection with a MediaPlayer and set the start and end marks. Playback is
 * polled every 100 ms by mPlaybackWatcher through mHandler, and stopPlayer must run before mPlayer
 * is replaced or dropped. Saving converts both marks to frame numbers and writes that run of
 * frames into a folder chosen by the kind. It then registers the file in MediaStore and, for a
 * ringtone, offers to make it the default or to assign it to a contact.
 */
package com.ixralio.crushofapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixralio.crushofapps.audiorecorder.CommonDefine;

import java.io.File;
import java.io.IOException;

/**
 * Trims the audio file given as the intent's data between a start and an end in seconds, plays the
 * selection, and saves it as music, alarm, notification or ringtone.
 */
public class RingtoneEditActivity extends Activity implements View.OnClickListener {
	/** Positions in ringtone_advance_array. */
	public static final int FILE_KIND_MUSIC = 0;
	public static final int FILE_KIND_ALARM = 1;
	public static final int FILE_KIND_NOTIFICATION = 2;
	public static final int FILE_KIND_RINGTONE = 3;
	/**
	 * Indexed by the FILE_KIND_* values, so this order has to stay in step with those constants
	 * and with the spinner array.
	 */
	private static final String[] KIND_DIRECTORIES = {Environment.DIRECTORY_MUSIC, Environment.DIRECTORY_ALARMS,
			Environment.DIRECTORY_NOTIFICATIONS, Environment.DIRECTORY_RINGTONES};

	private String mFilename;
	private CheapSoundFile mSoundFile;
	private EditText mStartText;
	private EditText mEndText;
	private MediaPlayer mPlayer;
	/**
	 * End mark in milliseconds; the watcher stops playback once the position reaches it.
	 */
	private int mPlayEndMsec;
	/**
	 * Created while the activity is constructed on the main thread, so the watcher runs on that
	 * thread and can use mPlayer without locking.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editor);

		// A missing data URI, an unreadable file or a file with no frames all throw here; the
		// exception is logged and leaves mSoundFile null.
		try {
			mFilename = getIntent().getData().toString();
			mSoundFile = CheapSoundFile.create(mFilename);
		} catch (Exception e) {
			MLog.e("RingtoneMaker", e.toString());
		}
		// Null also covers names that end in neither .mp3 nor .wav, for which create returns null
		// without throwing.
		if (mSoundFile == null) {
			Toast.makeText(this, R.string.read_error, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		((TextView)findViewById(R.id.audio_name)).setText(new File(mFilename).getName());
		((TextView)findViewById(R.id.info)).setText(getString(R.string.time_seconds, formatSeconds(frameToSeconds(mSoundFile.getNumFrames()))));
		mStartText = (EditText)findViewById(R.id.starttext);
		mEndText = (EditText)findViewById(R.id.endtext);
		mStartText.setText(formatSeconds(0));
		// The end mark starts at the whole file's length.
		mEndText.setText(formatSeconds(frameToSeconds(mSoundFile.getNumFrames())));

		int[] buttons = {R.id.play, R.id.rew, R.id.ffwd, R.id.mark_start, R.id.mark_end, R.id.editor_btn_save};
		for (int id : buttons) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Frames times samples per frame, over the sample rate: 100 MP3 frames of 1152 samples at
	 * 44100 Hz give 2.61 s.
	 */
	private double frameToSeconds(int frame) {
		return (double)frame * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate();
	}

	/**
	 * Rounds to the nearest frame: 2.61 s at 44100 Hz with 1152 samples per frame is 99.91, and
	 * adding 0.5 before truncation gives 100.
	 */
	private int secondsToFrame(double seconds) {
		return (int)(seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
	}

	/**
	 * Locale.US keeps '.' as the decimal point, so readSeconds can parse the text back with
	 * Double.parseDouble.
	 */
	private static String formatSeconds(double seconds) {
		return String.format(java.util.Locale.US, "%.2f", seconds);
	}

	/** A field that doesn't hold a number reads as -1, which no selection accepts. */
	private static double readSeconds(EditText text) {
		try {
			return Double.parseDouble(text.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			if (mPlayer != null && mPlayer.isPlaying()) {
				stopPlayer();
			} else {
				play();
			}
			break;
		case R.id.rew:
		case R.id.ffwd:
			if (mPlayer != null) {
				int step = v.getId() == R.id.rew ? -5000 : 5000;
				// A rewind before 0 is clamped to the start; a forward step is passed to seekTo
				// unchanged.
				mPlayer.seekTo(Math.max(0, mPlayer.getCurrentPosition() + step));
			}
			break;
		case R.id.mark_start:
		case R.id.mark_end:
			// The mark is the playback position, or the file's start when nothing plays.
			double position = mPlayer != null ? mPlayer.getCurrentPosition() / 1000.0 : 0;
			(v.getId() == R.id.mark_start ? mStartText : mEndText).setText(formatSeconds(position));
			break;
		case R.id.editor_btn_save:
			// Start must be 0 or more, end after start, and the start frame inside the file. With
			// 100 frames at 44100 Hz, a start of 2.60 s rounds to frame 100 and is rejected. An
			// end past the file passes here and is clamped in saveRingtone.
			if (readSeconds(mStartText) < 0 || readSeconds(mEndText) <= readSeconds(mStartText)
					|| secondsToFrame(readSeconds(mStartText)) >= mSoundFile.getNumFrames()) {
				Toast.makeText(this, R.string.too_small_error, Toast.LENGTH_LONG).show();
			} else {
				showSaveDialog();
			}
			break;
		}
	}

	/** Plays from the start mark and stops at the end mark. */
	private void play() {
		// Releases any earlier player and its watcher, so at most one player and one pending
		// watcher exist.
		stopPlayer();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mFilename);
			mPlayer.prepare();
			// An unreadable start field gives -1 and is clamped to 0.
			mPlayer.seekTo((int)(Math.max(0, readSeconds(mStartText)) * 1000));
			mPlayEndMsec = (int)(readSeconds(mEndText) * 1000);
			mPlayer.start();
			// Starts the polling that enforces the end mark.
			mHandler.postDelayed(mPlaybackWatcher, 100);
		} catch (IOException e) {
			stopPlayer();
			Toast.makeText(this, R.string.play_error, Toast.LENGTH_LONG).show();
		}
	}

	private Runnable mPlaybackWatcher = new Runnable() {
		public void run() {
			if (mPlayer == null) {
				return;
			}
			// Stops when playback ends on its own or reaches the end mark; an unreadable end field
			// gives -1000, so the first check stops it.
			if (!mPlayer.isPlaying() || mPlayer.getCurrentPosition() >= mPlayEndMsec) {
				stopPlayer();
			} else {
				mHandler.postDelayed(this, 100);
			}
		}
	};

	private void stopPlayer() {
		// Removing the pending watcher first keeps it from polling a player that is about to be
		// released.
		mHandler.removeCallbacks(mPlaybackWatcher);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the player and cancels the watcher when the screen goes away.
		stopPlayer();
		super.onDestroy();
	}

	private void showSaveDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.file_save_title);
		dialog.setContentView(R.layout.file_save);
		final EditText nameText = (EditText)dialog.findViewById(R.id.filename);
		String name = new File(mFilename).getName();
		// Proposes the source file's name without its extension.
		nameText.setText(name.substring(0, name.lastIndexOf('.')));
		final Spinner typeSpinner = (Spinner)dialog.findViewById(R.id.ringtone_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ringtone_advance_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(adapter);
		// Ringtone is preselected.
		typeSpinner.setSelection(FILE_KIND_RINGTONE);
		dialog.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title = nameText.getText().toString().trim();
				// An empty name keeps the dialog open and shows a hint.
				if (title.length() == 0) {
					Toast.makeText(RingtoneEditActivity.this, R.string.common_lang_input_file_name, Toast.LENGTH_LONG).show();
					return;
				}
				dialog.dismiss();
				// The spinner position is used directly as the FILE_KIND_* value.
				saveRingtone(title, typeSpinner.getSelectedItemPosition());
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Writes the selection to MRingtoneMaker/<kind's folder>/ on external storage and adds it to
	 * the media store with the flag of its kind.
	 */
	private void saveRingtone(String title, int kind) {
		// The output keeps the source's extension because writeFile writes the same format it
		// read.
		String extension = mFilename.substring(mFilename.lastIndexOf('.'));
		File dir = new File(Environment.getExternalStorageDirectory(), CommonDefine.SAVE_AS_DIR_NAME + "/" + KIND_DIRECTORIES[kind]);
		File outFile = new File(dir, title + extension);
		int startFrame = secondsToFrame(readSeconds(mStartText));
		// An end mark past the last frame is clamped, so the saved run stops at the file's end.
		int endFrame = Math.min(secondsToFrame(readSeconds(mEndText)), mSoundFile.getNumFrames());
		try {
			dir.mkdirs();
			// A folder that could not be created surfaces here as an IOException and the
			// write-error toast.
			mSoundFile.writeFile(outFile, startFrame, endFrame - startFrame);
		} catch (IOException e) {
			Toast.makeText(this, R.string.write_error, Toast.LENGTH_LONG).show();
			return;
		}

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, outFile.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, extension.equalsIgnoreCase(".wav") ? "audio/wav" : "audio/mpeg");
		// Saved frames times samples per frame, in milliseconds: 100 frames of 1152 samples at
		// 44100 Hz give 2612 ms; 1000L keeps the product in long.
		values.put(MediaStore.Audio.Media.DURATION, (int)((endFrame - startFrame) * 1000L * mSoundFile.getSamplesPerFrame() / mSoundFile.getSampleRate()));
		// Exactly one of the four flags is true, the one matching the chosen kind.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == FILE_KIND_RINGTONE);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == FILE_KIND_NOTIFICATION);
		values.put(MediaStore.Audio.Media.IS_ALARM, kind == FILE_KIND_ALARM);
		values.put(MediaStore.Audio.Media.IS_MUSIC, kind == FILE_KIND_MUSIC);
		// insert can return null; then no after-save choice is offered and the editor closes.
		final Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		Toast.makeText(this, R.string.save_success_message, Toast.LENGTH_SHORT).show();

		if (kind == FILE_KIND_RINGTONE && newUri != null) {
			showAfterSaveDialog(newUri);
		} else {
			finish();
		}
	}

	private void showAfterSaveDialog(final Uri newUri) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.after_save_action);
		dialog.findViewById(R.id.button_make_default).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Makes the new MediaStore entry the phone's default ringtone, then closes both
				// the dialog and the editor.
				RingtoneManager.setActualDefaultRingtoneUri(RingtoneEditActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);
				Toast.makeText(RingtoneEditActivity.this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			}
		});
		dialog.findViewById(R.id.button_choose_contact).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the contact ringtone screen and closes the editor; the new URI is not put
				// into the intent.
				startActivity(new Intent(RingtoneEditActivity.this, ManageContactRingtoneActivity.class));
				dialog.dismiss();
				finish();
			}
		});
		dialog.findViewById(R.id.button_do_nothing).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
}
