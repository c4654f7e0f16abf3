/*
 * Shows the recording console and drives recording only through MainService. Each button sends a
 * command intent, and the screen changes only when the recorder reports back through the Messenger
 * that wraps mHandler. onCreate checks storage, registers that Messenger and may show the rate
 * prompt. MSG_REGISTERED then binds the views and sets mStatus to idle. mStatus mirrors the last
 * reported recorder state and chooses which command the record/pause button sends. After a stop,
 * Discard deletes the file and Done scans it and opens the editor, using the path the service
 * stored in preferences; both then finish the activity.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torridex.commonlib.dialog.MhmCustomDialog;
import com.torridex.commonlib.utils.MhmUtils;
import com.ixralio.crushofapps.MLog;
import com.ixralio.crushofapps.R;
import com.ixralio.crushofapps.RingtoneEditActivity;

import java.io.File;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and turned into dialogs by onCreateDialog; onCreate picks
	 * one of the two storage ids from the SD card check.
	 */
	public final static int DIALOG_PROMPT_RATE = 1;
	public final static int DIALOG_ERROR_START_RECORD = 2;
	public final static int DIALOG_NOT_ENOUGH_STORAGE = 3;
	public final static int DIALOG_NO_SD_CARD = 4;
	
	/**
	 * Values of mStatus. They are set only in mHandler when a recorder message arrives, and to
	 * idle in initialMe, never by a button press itself, so a press whose command fails leaves the
	 * state unchanged.
	 */
	public final static int REC_STATUS_IDLE = 0;
	public final static int REC_STATUS_RECORDING = 1;
	public final static int REC_STATUS_PAUSING = 2;
	
	private Button mRecordPauseButton = null;
	private Button mStopButton = null;
	private Button mDiscardButton = null;
	private Button mDoneButton = null;
	private Button mSettingsButton = null;
	
	private TextView mPausedText = null;
	private TextView mDurationText = null;
	private ImageView mRecordingIcon = null;
	
	private RelativeLayout mRecordInfoLayout = null;
	private RelativeLayout mRecordConsoleLayout = null;
	private RelativeLayout mRecordImagesLayout = null;
	
	/**
	 * Read by the record/pause and stop listeners to choose or gate a command; for example PAUSING
	 * makes the record/pause button send COMMAND_RESUME_RECORDING.
	 */
	private int mStatus;
	
	/**
	 * Set first in onDestroy, before the view fields are cleared, so mHandler drops any message
	 * that is still queued for this activity.
	 */
	private boolean mIsDestroyed = false;
	private Messenger mMessenger = null;
	private AudioRecorderDb mAudioRecorderDb = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// Without usable storage the activity never registers, so initialMe never runs and the
		// views stay unbound.
		int sdCardStatus = CommonDefine.checkSdCardStatus();
		if (sdCardStatus == CommonDefine.SD_CARD_OK) {
			registerToService();
			showPromptIfNeed();
		} else
			showDialog(sdCardStatus == CommonDefine.SD_CARD_NOT_EXIST ? DIALOG_NO_SD_CARD : DIALOG_NOT_ENOUGH_STORAGE);
	}
	
	/**
	 * Back is consumed (returns true) rather than closing the screen directly: it asks the service
	 * to unregister this observer, and the activity closes when MSG_UNREGISTERED reaches mHandler.
	 * Other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retValue = true;
			// Unregister self from service
			Intent service = MainService.getIntent(this, MainService.COMMAND_UNREGISTER_OBSERVER);
			startService(service);
		} else
			retValue = super.onKeyDown(keyCode, event);
		
		return retValue;
	}
	
	/**
	 * The Messenger wraps mHandler and is handed on to the recorder, which reports its status
	 * through it. MSG_REGISTERED from it triggers initialMe.
	 */
	private void registerToService() {
		// Register self to service
		mMessenger = new Messenger(mHandler);
		Intent service = MainService.getIntent(this, MainService.COMMAND_REGISTER_OBSERVER);
		// The Messenger travels as a parcelable extra; onStartCommand skips the registration if
		// that extra is missing.
		service.putExtra(MainService.FIELD_MESSENGER, mMessenger);
		startService(service);
	}
	/**
	 * Runs only when the service reports it is initialized (MSG_REGISTERED). Until then no view field
	 * is bound or has a listener.
	 */
	private void initialMe() {
		// Opened here, only after registration, and closed in onDestroy.
		mAudioRecorderDb = new AudioRecorderDb(this, true);
		
		mRecordConsoleLayout = (RelativeLayout)findViewById(R.id.layout_record_console);
		mRecordImagesLayout = (RelativeLayout)findViewById(R.id.layout_record_images);
		mRecordInfoLayout = (RelativeLayout)findViewById(R.id.layout_record_info);

		mRecordPauseButton = (Button)findViewById(R.id.btn_recordpause);
		// One button starts, pauses or resumes depending on mStatus. A press only sends a command;
		// the button background changes when the matching MSG_REC_* message comes back.
		mRecordPauseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStatus == REC_STATUS_IDLE) {
					Intent service = MainService.getIntent(MainActivity.this, MainService.COMMAND_START_RECORDING);
					startService(service);
				} else if (mStatus == REC_STATUS_RECORDING) {
					Intent service = MainService.getIntent(MainActivity.this, MainService.COMMAND_PAUSE_RECORDING);
					startService(service);
				} else if (mStatus == REC_STATUS_PAUSING) {
					Intent service = MainService.getIntent(MainActivity.this, MainService.COMMAND_RESUME_RECORDING);
					startService(service);					
				}
			}});
		
		mStopButton = (Button)findViewById(R.id.btn_stop);
		mStopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Discard and Done appear only when the service confirms the stop (MSG_REC_STOPPED),
				// after it has stored the new recording's path.
				if ((mStatus == REC_STATUS_RECORDING) || (mStatus == REC_STATUS_PAUSING)) {
					Intent service = MainService.getIntent(MainActivity.this, MainService.COMMAND_STOP_RECORDING);
					startService(service);
				}
			}});
		
		mDiscardButton = (Button)findViewById(R.id.btn_discard);
		mDiscardButton.setOnClickListener(this);
		mDoneButton = (Button)findViewById(R.id.btn_done);
		mDoneButton.setOnClickListener(this);
		mSettingsButton = (Button)findViewById(R.id.btn_settings);
		
		mSettingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent settingsIntent = new Intent(MainActivity.this, RecorderSettingsActivity.class);
				startActivity(settingsIntent);
			}
		});
		
		mDurationText = (TextView)findViewById(R.id.text_duration);
		mDurationText.setText("00:00");
		mPausedText = (TextView)findViewById(R.id.text_paused);
		
		mRecordingIcon = (ImageView)findViewById(R.id.recording_icon);
		
		refreshData();
		loadAd();

		// Idle is set last, after every view is bound, so the first record press sends
		// COMMAND_START_RECORDING.
		mStatus = REC_STATUS_IDLE;
	}

	/**
	 * Load the ad
	 */
	private void loadAd() {

	}
	
	private void refreshData() {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The flag is raised before anything is released; the database is opened only in
		// initialMe, hence the null check below.
		mIsDestroyed = true;
		mMessenger = null;
		mHandler = null;
		
		mSettingsButton = null;
		mRecordPauseButton = null;
		mStopButton = null;
		
		mDurationText = null;
		mPausedText = null;
		
		mRecordConsoleLayout = null;
		mRecordImagesLayout = null;
		mRecordInfoLayout = null;
		
		if (mAudioRecorderDb != null) {
			mAudioRecorderDb.close();
			mAudioRecorderDb = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * The launch count is read before it is incremented, so the prompt appears when the stored
	 * count is 7, 17, 27 and so on, that is on the 8th, 18th and 28th launch with usable storage,
	 * as long as Never has not cleared the prompt flag.
	 */
	private void showPromptIfNeed() {
		int count = PreferenceUtil.getEnterCount(this);
		PreferenceUtil.setEnterCount(this, count+1);
		
		boolean prompt = PreferenceUtil.getPromptRate(this);
		if (prompt && count % 10 == 7 ) {
			showDialog(DIALOG_PROMPT_RATE);
		}
	}
	
	/**
	 * Each dialog is created once per id and then reused by showDialog; an id with no case returns
	 * null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROMPT_RATE: 
			dialog = createPromptRateDialog();
			break;
		case DIALOG_ERROR_START_RECORD:
			dialog = createRecordErrorDialog();
			break;
		case DIALOG_NO_SD_CARD:
			dialog = createSdCardErrorDialog(R.string.common_lang_no_sd_card);
			break;
		case DIALOG_NOT_ENOUGH_STORAGE:
			dialog = createSdCardErrorDialog(R.string.common_lang_not_enough_storage);
			break;
		}		
		return dialog;
	}	
	
	/**
	 * Both storage errors share this dialog. Its OK button finishes the activity, because without
	 * usable storage the service never initializes and would ignore every command.
	 */
	private Dialog createSdCardErrorDialog(int msgId) {
		Dialog dialog = new MhmCustomDialog.Builder(this)
		.setMessage(msgId)
		.setEmphasizeType(0)
        .setPositiveButton(R.string.common_lang_ok, new DialogInterface.OnClickListener() {                	
        	@Override
    		public void onClick(DialogInterface arg0, int arg1) {
        		MainActivity.this.finish();
        	}
        })            
        .create();
		return dialog;
	}
	
	/**
	 * Later only dismisses, so the prompt can come back on the next matching launch. Never stores
	 * false so showPromptIfNeed stops prompting. Rate opens the store page for this package.
	 */
	private Dialog createPromptRateDialog() {
		Dialog dialog = new MhmCustomDialog.Builder(this)                    
        .setMessage(R.string.common_lang_rate_5_star_msg)
        .setEmphasizeType(1)
        .setPositiveButton(R.string.common_lang_later, null)                    
        .setNegativeButton(R.string.common_lang_never, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				PreferenceUtil.setPromptRate(MainActivity.this, false);
			}
		})	                
        .setNeutralButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Any exception, for example when no app can handle the market URI, is swallowed
				// and the dialog just closes.
				try {
					// Try Google Play
					MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + getPackageName())));
				} catch (Exception e) {
				}
			}
		})	                
        .create();
		return dialog;
	}
	
	private Dialog createRecordErrorDialog() {
		Dialog dialog = new MhmCustomDialog.Builder(this)                    
        .setMessage(R.string.start_record_error)
        .setEmphasizeType(0)
        .setPositiveButton(R.string.common_lang_ok, null)
        .create();
		return dialog;
	}
	
	private void playNewRecordAnimation() {

	}

	/**
	 * Handles only Discard and Done, which become visible after MSG_REC_STOPPED. Both read the
	 * path that saveRecordItem stores; that path changes only when the finished file existed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Click discard button, want to delete the recording file
		case R.id.btn_discard:
			// If the file no longer exists nothing is deleted; the activity closes either way.
			String fullPath = PreferenceUtil.getRecordFullPath(this);
			File file = new File(fullPath);
			if (file.exists()) {
				file.delete();
			}
			finish();
			break;
		// Click done button, edit the recording file
		case R.id.btn_done:
		    String recordPath = PreferenceUtil.getRecordFullPath(this);

		    // The media scanner is asked to index the new file before the editor is opened on it.
		    Uri uri = Uri.fromFile(new File(recordPath));
		    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			sendBroadcast(scanFileIntent);
			
			try {
				// The editor is addressed by explicit class name, with the raw path as its data. A
				// failure to start it is only logged, and finish runs in both cases.
				Intent recordEdit = new Intent(Intent.ACTION_EDIT, Uri.parse(recordPath));
				recordEdit.setClassName(
						getPackageName(),
						RingtoneEditActivity.class.getName());
				startActivityForResult(recordEdit, 1);
			} catch (Exception e) {
				MLog.d("Couldn't start editor");
			}
			
			finish();
			break;
		}
	}
	
	// Message processing part, messages come from the recording service.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mIsDestroyed)
				return;
			// Each case updates mStatus and sets the controls to match it, so the button listeners
			// always act on the last state the recorder reported.
			switch (msg.what) {
			// Start to record
			case RecMicToMp3.MSG_REC_STARTED:
				mStatus = REC_STATUS_RECORDING;
				mSettingsButton.setVisibility(View.INVISIBLE);
				mRecordInfoLayout.setVisibility(View.VISIBLE);
				mRecordPauseButton.setBackgroundResource(R.drawable.btn_pause_background);
				mStopButton.setBackgroundResource(R.drawable.btn_stop_background);
				mDurationText.setText(MhmUtils.formatTime2String(0));
				mPausedText.setVisibility(View.GONE);
				mRecordingIcon.setVisibility(View.VISIBLE);
				break;
			// Record stopped completely, disable the record console
			case RecMicToMp3.MSG_REC_STOPPED:
				// After a stop, record and stop are made unclickable, so this screen records only
				// once; the user leaves through Discard or Done, which both finish.
				mSettingsButton.setVisibility(View.VISIBLE);
				mRecordInfoLayout.setVisibility(View.VISIBLE);
				mRecordPauseButton.setBackgroundResource(R.drawable.ic_record_disable);
				mRecordPauseButton.setClickable(false);
				mStopButton.setBackgroundResource(R.drawable.ic_stop_disable);
				mStopButton.setClickable(false);
				mPausedText.setVisibility(View.GONE);
				mRecordingIcon.setVisibility(View.GONE);
				mDiscardButton.setVisibility(View.VISIBLE);
				mDoneButton.setVisibility(View.VISIBLE);
				playNewRecordAnimation();
				mStatus = REC_STATUS_IDLE;
				break;
			// Recorded block, update the duration
			case RecMicToMp3.MSG_REC_DURATION:
				// arg1 is the elapsed time given to MhmUtils.formatTime2String; the service shows
				// the same value in its notification.
				mDurationText.setText(MhmUtils.formatTime2String(msg.arg1));
				break;
			// Pause recording
			case RecMicToMp3.MSG_REC_PAUSED:
				mStatus = REC_STATUS_PAUSING;
				mSettingsButton.setVisibility(View.INVISIBLE);
				mRecordInfoLayout.setVisibility(View.VISIBLE);
				mRecordPauseButton.setBackgroundResource(R.drawable.btn_record_background);
				mStopButton.setBackgroundResource(R.drawable.btn_stop_background);
				mPausedText.setVisibility(View.VISIBLE);
				mRecordingIcon.setVisibility(View.GONE);
				break;
			// Resume recording after paused.
			case RecMicToMp3.MSG_REC_RESUMED:
				mStatus = REC_STATUS_RECORDING;
				mRecordPauseButton.setBackgroundResource(R.drawable.btn_pause_background);
				mStopButton.setBackgroundResource(R.drawable.btn_stop_background);
				mPausedText.setVisibility(View.GONE);
				mRecordingIcon.setVisibility(View.VISIBLE);				
				break;
			// Service is initialized
			case RecMicToMp3.MSG_REGISTERED:
				initialMe();
				break;
			case RecMicToMp3.MSG_UNREGISTERED:
				finish();
				break;
			// Recording errors
			case RecMicToMp3.MSG_ERROR_CREATE_FILE:
			case RecMicToMp3.MSG_ERROR_GET_MIN_BUFFERSIZE:
			case RecMicToMp3.MSG_ERROR_AUDIO_RECORD:
			case RecMicToMp3.MSG_ERROR_WRITE_FILE:
				mSettingsButton.setVisibility(View.VISIBLE);
				mRecordInfoLayout.setVisibility(View.GONE);
				mRecordPauseButton.setBackgroundResource(R.drawable.btn_record_background);
				mStopButton.setBackgroundResource(R.drawable.ic_stop_disable);
				mDurationText.setText(MhmUtils.formatTime2String(0));
				mPausedText.setVisibility(View.GONE);
				mStatus = REC_STATUS_IDLE;
				showDialog(DIALOG_ERROR_START_RECORD);
				break;
			default:
				break;
			}
		}
	};
}
