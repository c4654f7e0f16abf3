/*
 * Records in a started service that is controlled by command intents built with getIntent.
 * onStartCommand sends each command to the RecMicToMp3 recorder, which reports to mHandler and to
 * the Messenger the activity registers. Nothing is set up until storage checks OK, and commands
 * ignored before then have no effect. Each recording gets a file name that does not exist yet. On
 * stop, its size, start time and duration go to the database and its path goes to preferences for
 * the activity. While recording, mHandler keeps a foreground notification showing the elapsed time
 * and holds a partial wake lock.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;

import com.torridex.commonlib.utils.MhmUtils;
import com.ixralio.crushofapps.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * Records from the mic to an mp3 file and stores the finished record in the database.
 */

public class MainService extends Service {
	// Constants about commands.
	//---------------------------------------------------------
	public static final int COMMAND_NONE = 0;
	/**
	 * Command codes carried in FIELD_COMMAND. COMMAND_START_SERVICE and COMMAND_NONE match no case
	 * in onStartCommand, so they only trigger initialization.
	 */
	public static final int COMMAND_START_SERVICE = 1;
	public static final int COMMAND_START_RECORDING = 2;
	public static final int COMMAND_STOP_RECORDING = 3;
	public static final int COMMAND_PAUSE_RECORDING = 4;
	public static final int COMMAND_RESUME_RECORDING = 5;
	public static final int COMMAND_REGISTER_OBSERVER = 6;
	public static final int COMMAND_UNREGISTER_OBSERVER = 7;
	// Constants about command expand fields.
	// -----------------------------------------------
	public static String FIELD_COMMAND = "command";
	/**
	 * Extra key for the activity's Messenger, read only for COMMAND_REGISTER_OBSERVER.
	 */
	public static String FIELD_MESSENGER = "messenger";
	// -----------------------------------------------
	
	// Declare member variables
	private boolean mIsInitialized = false;
	private AudioRecorderDb mAudioRecorderDb = null;
	private RecMicToMp3 mRecMicToMp3 = null;
	/**
	 * Created only after the recorder accepts a start and cleared after every save attempt, so a
	 * stop without a successful start stores nothing.
	 */
	private RecordItem mRecordItem = null;
	private String mRecordFullPath = null;
	private Notification mNotification = null;
	/**
	 * Last duration shown in the notification, so updateNotification skips rebuilding it when the
	 * value has not changed.
	 */
	private int mLastDuration = 0;
	// wake lock
	// -----------------------------------------------------------
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Every command goes through this one intent shape; onStartCommand reads the command with
	 * COMMAND_NONE as default.
	 */
	public static Intent getIntent(Context ctx, int command) {
		Intent intent = new Intent(ctx, MainService.class);
		intent.putExtra(FIELD_COMMAND, command);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set system not initialized yet.
		mIsInitialized = false;
		// Initial all variables and running environment for service.
		initialMeIfNeed();
	}
	
	/**
	 * Creates the lock but does not acquire it; mHandler takes it on MSG_REC_STARTED.
	 */
	private synchronized void initWakeLock() {
		PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
	}
	
	/**
	 * The null and isHeld checks make this a no-op before initialization or when the lock is not
	 * held.
	 */
	public synchronized void releaseWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	/**
	 * Acquire only when not already held, so repeated start messages cannot stack acquisitions of
	 * this reference-counted lock.
	 */
	public synchronized void getWakeLock() {
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}
	
	@Override		
	public void onDestroy() {
		if (mRecMicToMp3 != null) {
			mRecMicToMp3.release();
			mRecMicToMp3 = null;
		}
		if (mAudioRecorderDb != null) {
			mAudioRecorderDb.close();
			mAudioRecorderDb = null;
		}
		mNotification = null;
		mRecordItem = null;
		mIsInitialized = false;

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Initialization is retried on every command, so a service created while storage was
		// unusable starts working once the check passes.
		this.initialMeIfNeed();
		if (mIsInitialized) {
			int command = intent.getIntExtra(FIELD_COMMAND, COMMAND_NONE);
			switch (command) {
			case COMMAND_START_RECORDING:
				this.startRecording();
				break;
			case COMMAND_STOP_RECORDING:
				this.stopRecording();
				break;
			case COMMAND_PAUSE_RECORDING:
				this.pauseRecording();
				break;
			case COMMAND_RESUME_RECORDING:
				this.resumeRecording();
				break;
			case COMMAND_REGISTER_OBSERVER:
				Messenger messenger = intent.getParcelableExtra(MainService.FIELD_MESSENGER);
				if (messenger != null) {
					this.registerObserver(messenger);
				}
				break;
			case COMMAND_UNREGISTER_OBSERVER:
				this.unregisterObserver();
				break;
			}
		}
			
		// START_NOT_STICKY: if the process is killed, the service is not recreated until a new
		// command arrives.
		return START_NOT_STICKY;
	}	
	
	/**
	 * Initial me if need. Tips : Only initials at the first time. 
	 */
	private void initialMeIfNeed() {
		if (!mIsInitialized) {
			if (CommonDefine.checkSdCardStatus() == CommonDefine.SD_CARD_OK) {
				mAudioRecorderDb = new AudioRecorderDb(this, true);
				mRecMicToMp3 = new RecMicToMp3();
				mRecMicToMp3.setHandler(mHandler);
				this.initWakeLock();
				mIsInitialized = true;
			}
		}
	}

	/**
	 * Begin recording, only when the recorder is idle.
	 */
	private void startRecording() {
		// Begin Record
		if ((mRecMicToMp3.getStatus() == RecMicToMp3.STATUS_STOPPED) || (mRecMicToMp3.getStatus() == RecMicToMp3.STATUS_IDLE)) {
			// The target directory is created on demand, parents included.
			String path = MhmUtils.getDataStorageDir(this) + CommonDefine.REC_SD_DIR_NAME + "/";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			
			SimpleDateFormat sdfDays = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
			Date now = new Date();

			// Add a numeric postfix so an existing file is never overwritten.
			int n = 0;
			String postfix = "";
			String modifyName = "";
			String recordName = "";
			// Example: if name.mp3 and name_1.mp3 already exist, n reaches 2 and the file becomes
			// name_2.mp3. The timestamp has one-second resolution, so this matters for starts
			// within the same second.
			do {
				modifyName = getResources().getString(R.string.record_locale) + "_" + sdfDays.format(now) + postfix + ".mp3";
				recordName = path + modifyName;
				File file = new File(recordName);
				if (file.exists()) {
					n++;
					postfix = "_" + n;
				} else
					break;
			} while(true);

			mRecordFullPath = recordName;
			int volume = PreferenceUtil.getRecordVolume(this);
			int selectedIndex = PreferenceUtil.getQualitySelected(this);
			RecordQuality.QualityPair pairs=RecordQuality.getQualityPair(selectedIndex);
			// The item is kept only if the recorder reports a successful start; its size, date and
			// duration are filled in at save time.
			if (mRecMicToMp3.start(mRecordFullPath, pairs.mSampleRate, pairs.mBitRate, volume)) {
				mRecordItem = new RecordItem(selectedIndex, now, 0, modifyName, true, 0);
			}
		}
	}
	
	/**
	 * Stop record.
	 */
	private void stopRecording() {
		// Recording may be paused, so stop unless the recorder is idle.
		if ((mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_STOPPED) && (mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_IDLE)) {
			// stop runs first, then saveRecordItem reads the recorder's start time and duration.
			mRecMicToMp3.stop();
			this.saveRecordItem();
		}
	}
	
	private void pauseRecording() {
		if (mRecMicToMp3.getStatus() == RecMicToMp3.STATUS_RECORDING)
			mRecMicToMp3.pause();
	}
	
	/**
	 * Resume to record.
	 */
	private void resumeRecording() {
		if (mRecMicToMp3.getStatus() == RecMicToMp3.STATUS_PAUSED)
			mRecMicToMp3.resume();
	}
	
	/**
	 * Register observer, indeed it's the message handler from foreground application.
	 */
	private void registerObserver(Messenger msg) {
		mRecMicToMp3.registerMessenger(msg);
	}
	
	/**
	 * Unregister observer.
	 */
	private void unregisterObserver() {
		mRecMicToMp3.unregisterMessenger();
	}
	
	/**
	 * Save the finished recording to the database.
	 */
	private void saveRecordItem() {
		if (mRecordItem != null && mRecordFullPath != null) {
			long startTime = mRecMicToMp3.getStartTime();
			long realRecordTime = mRecMicToMp3.getDuration();
			// Nothing is stored unless both start time and duration are positive; the pending item
			// is dropped in either branch.
			if ((startTime > 0) && (realRecordTime > 0)) {
				long fileSize = 0;
				File file = new File(mRecordFullPath);
			    if (file.exists()) {
			    	fileSize = file.length();
			    	// The path is published for Discard and Done only when the file exists;
			    	// otherwise the stored path keeps its earlier value.
			    	PreferenceUtil.setRecordFullPath(this, mRecordFullPath);
			    }
				mRecordItem.setFileSize(fileSize);
				mRecordItem.setDate(new Date(startTime));
				// Milliseconds to whole seconds, truncated: 65,900 ms is stored as 65.
				mRecordItem.setDuration((int)(realRecordTime/1000));
				mAudioRecorderDb.addOneRecord(mRecordItem);
				mRecordItem = null;
			} else {
				mRecordItem = null;
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void showNotification() {
		// Resets mLastDuration so the first update after a start is compared with zero, then makes
		// the service foreground with a notification built for duration 0.
		mLastDuration = 0;
		startForeground(CommonDefine.NOTIFICATION_ID, buildNotification(0));
	}
	
	private void updateNotification(int duration) {
		// Nothing is posted before showNotification or after stopNotification, since mNotification
		// is null at those times.
		if (mNotification != null && duration != mLastDuration) {
			mLastDuration = duration;
			NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(CommonDefine.NOTIFICATION_ID, buildNotification(duration));
		}
	}

	/**
	 * "Recording mm:ss"; tapping it opens the recording screen.
	 */
	private Notification buildNotification(int duration) {
		NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists has no effect, so this can run on every update;
		// the channel id is the package name, which the builder below uses too.
		manager.createNotificationChannel(new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		// Tapping opens MainActivity; the intent is immutable because nothing fills it in later.
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
		mNotification = new Notification.Builder(this, getPackageName())
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.is_recording) + " " + MhmUtils.formatTime2String(duration))
				.setContentIntent(intent)
				.setOngoing(true)
				.build();
		return mNotification;
	}

	@SuppressWarnings("deprecation")
	private void stopNotification() {
		// Leaves the foreground state and removes the notification; clearing mNotification then
		// stops further updates.
		this.stopForeground(true);
		mNotification = null;
		mLastDuration = 0;
	}
	
	//------------------------------------------------------------------------------------------
	// Inner message processing part, messages come from the recorder.
	//------------------------------------------------------------------------------------------
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_REC_STARTED takes the wake lock and MSG_REC_STOPPED releases it, so the lock is
			// held only while recording is active.
			switch (msg.what) {
			// Recording started
			case RecMicToMp3.MSG_REC_STARTED:
				showNotification();
				getWakeLock();
				break;
			// Duration update
			case RecMicToMp3.MSG_REC_DURATION:
				// arg1 is the elapsed time, the same value the activity shows.
				updateNotification(msg.arg1);
				break;
			// Recording stopped
			case RecMicToMp3.MSG_REC_STOPPED:
				stopNotification();
				releaseWakeLock();
				break;
			}
		}
	};
}
