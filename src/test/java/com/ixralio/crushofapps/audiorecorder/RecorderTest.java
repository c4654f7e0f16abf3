/*
 * Records through the real recorder screen and service under Robolectric, with a fake microphone
 * and mounted storage set up before each test. The service is built once, and pump hands it every
 * started service intent before idling the main looper. waitFor repeats pump until a view
 * condition holds. The tests read the result back as an MP3 through CheapSoundFile and as a row in
 * the recorder database, and they check that settings persist and how the rate prompt and storage
 * dialogs behave.
 */
package com.ixralio.crushofapps.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixralio.crushofapps.CheapSoundFile;
import com.ixralio.crushofapps.R;
import com.ixralio.crushofapps.RingtoneEditActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	/**
	 * Created once per test. pump sends every service intent the app starts to this instance,
	 * because the test delivers them by hand.
	 */
	private ServiceController<MainService> mService;

	@Before
	public void mountStorageAndMicrophone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are block count, free blocks and available blocks; 1000 of each is treated
		// as room to record, while the last test cuts the free and available counts to 10.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// A tone, delivered at about ten times real speed.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				for (int i = 0; i < size; i++) {
					// The amplitude is 4000, and one period spans 8π, about 25 samples; every read
					// restarts the wave at sample 0.
					data[offset + i] = (short) (4000 * Math.sin(i / 4.0));
				}
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
				// Always reports the whole request as filled.
				return size;
			}
		});
		mService = Robolectric.buildService(MainService.class).create();
	}

	/** Hands every service intent that was started to the one service, as Android would. */
	private void pump() {
		// Runs posted main-thread work first, so service starts it triggers are queued before the
		// loop drains them.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Each intent gets flags 0 and start id 1.
			mService.withIntent(intent).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// 1000 rounds of at least 5 ms each give at least 5 s before the test fails.
		for (int i = 0; i < 1000; i++) {
			pump();
			if (condition.call()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		pump();
	}

	@Test
	public void recordPauseResumeStopThenDoneOpensEditor() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pump();
		final TextView duration = (TextView) activity.findViewById(R.id.text_duration);
		final View paused = activity.findViewById(R.id.text_paused);

		click(activity, R.id.btn_recordpause);
		// Waits until the shown duration reaches one second.
		waitFor(() -> "00:01".equals(duration.getText().toString()));
		Notification notification = shadowOf(mService.get()).getLastForegroundNotification();
		// While recording, the service runs in the foreground with a notification saying so.
		assertTrue(shadowOf(notification).getContentText().toString().startsWith("Recording"));

		click(activity, R.id.btn_recordpause);
		waitFor(() -> paused.getVisibility() == View.VISIBLE);
		click(activity, R.id.btn_recordpause);
		waitFor(() -> paused.getVisibility() == View.GONE);
		click(activity, R.id.btn_stop);
		// The settings button reappearing marks the stopped state.
		waitFor(() -> activity.findViewById(R.id.btn_settings).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_done).getVisibility());
		// Stopping removes the foreground notification.
		assertEquals(null, shadowOf(mService.get()).getLastForegroundNotification());

		String path = PreferenceUtil.getRecordFullPath(activity);
		CheapSoundFile mp3 = CheapSoundFile.create(path);
		// With no saved settings, the sample rate must be that of quality level 2.
		assertEquals(RecordQuality.getQualityPair(2).mSampleRate, mp3.getSampleRate());
		// Frames times samples per frame is the sample count, and at least one sample rate's worth
		// means at least a second of audio.
		assertTrue(mp3.getNumFrames() * mp3.getSamplesPerFrame() >= mp3.getSampleRate());
		AudioRecorderDb db = new AudioRecorderDb(activity, false);
		assertEquals(1, db.getRecordsCount());
		ContentValues row = new ContentValues();
		db.getAllRecords().get(0).copyTo(row);
		assertEquals(new File(path).getName(), row.getAsString(AudioRecorderDbOpenHelper.FIELD_FILE_NAME));
		// The stored size must equal the file's length on disk.
		assertEquals(new File(path).length(), (long) row.getAsLong(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE));
		assertTrue(row.getAsInteger(AudioRecorderDbOpenHelper.FIELD_DURATION) >= 1);

		click(activity, R.id.btn_done);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(path, edit.getDataString());
	}

	@Test
	public void discardDeletesTheRecording() throws Exception {
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pump();
		click(activity, R.id.btn_recordpause);
		// The settings button hides while recording.
		waitFor(() -> activity.findViewById(R.id.btn_settings).getVisibility() == View.INVISIBLE);
		// Clicked without pump, so the stop intent has not reached the service yet, and discard
		// stays GONE until it does.
		activity.findViewById(R.id.btn_stop).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.btn_discard).getVisibility());
		pump();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_discard).getVisibility());
		String path = PreferenceUtil.getRecordFullPath(activity);
		assertTrue(new File(path).exists());
		click(activity, R.id.btn_discard);
		// Discard deletes the file and closes the screen.
		assertTrue(!new File(path).exists() && activity.isFinishing());
	}

	@Test
	public void settingsAreSavedAndUsedByTheNextRecording() throws Exception {
		RecorderSettingsActivity settings = Robolectric.buildActivity(RecorderSettingsActivity.class).setup().get();
		((Spinner) settings.findViewById(R.id.spinner_quality_level_select)).setSelection(5);
		// Idling lets the spinner's selection callback run before the seek bar changes.
		shadowOf(Looper.getMainLooper()).idle();
		((SeekBar) settings.findViewById(R.id.seekbar_record_volume)).setProgress(3);
		assertEquals("3", ((TextView) settings.findViewById(R.id.record_volume_text)).getText().toString());
		settings.findViewById(R.id.btn_settings_back).performClick();
		assertTrue(settings.isFinishing());

		settings = Robolectric.buildActivity(RecorderSettingsActivity.class).setup().get();
		// A fresh instance must read back both values, so both were stored.
		assertEquals(5, ((Spinner) settings.findViewById(R.id.spinner_quality_level_select)).getSelectedItemPosition());
		assertEquals(3, ((SeekBar) settings.findViewById(R.id.seekbar_record_volume)).getProgress());

		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pump();
		click(activity, R.id.btn_recordpause);
		waitFor(() -> activity.findViewById(R.id.btn_settings).getVisibility() == View.INVISIBLE);
		click(activity, R.id.btn_stop);
		CheapSoundFile mp3 = CheapSoundFile.create(PreferenceUtil.getRecordFullPath(activity));
		// The next recording uses quality level 5's sample rate.
		assertEquals(RecordQuality.getQualityPair(5).mSampleRate, mp3.getSampleRate());
	}

	@Test
	public void ratePromptShowsOnEighthOpeningUntilNever() {
		for (int i = 0; i < 7; i++) {
			// Seven openings must pass without a prompt.
			Robolectric.buildActivity(MainActivity.class).setup().destroy();
		}
		assertNull(ShadowDialog.getLatestDialog());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The neutral button opens the store page for this package.
		ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).performClick();
		assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

		PreferenceUtil.setEnterCount(activity, 17);
		// reset clears the latest dialog, so each later check sees only dialogs from the next
		// opening.
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Pressing the negative button on the prompt shown at count 17.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		PreferenceUtil.setEnterCount(activity, 27);
		ShadowDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		// After that negative answer, the opening at count 27 shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void fullOrMissingStorageShowsDialogInsteadOfRecorder() {
		// Only 10 of 1000 blocks are free, so the screen shows a dialog instead of the recorder.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
