/*
 * Finds audio files on external storage and lets the user open one in the ringtone editor. The
 * scan button starts a worker thread that walks the storage tree breadth-first. For each file
 * whose name CheapSoundFile accepts, the worker posts a ResultItem to mHandler. The handler runs
 * on the main thread: it appends the item to mAllResults, updates the count and progress labels,
 * refreshes the adapter and asks the media scanner to index the file. A final message re-enables
 * the button. Tapping a row launches RingtoneEditActivity with that file's path and closes this
 * screen.
 */
package com.ixralio.crushofapps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScanActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mResultListView = null;
	private Button mScanButton = null;
	private TextView mScanProgressView = null;
	private TextView mMusicCountView = null;
	private ScanResultsAdapter mScanResultsAdapter = null;
	/**
	 * The same list object the adapter reads; it is changed only on the main thread, by clear in
	 * onClick and by add in the handler.
	 */
	private List<ResultItem> mAllResults = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		
		mScanButton = (Button)findViewById(R.id.btn_start_scan);
		mScanButton.setOnClickListener(this);
		
		mScanProgressView = (TextView)findViewById(R.id.text_scan_progress);
		mMusicCountView = (TextView)findViewById(R.id.text_music_count);
		
		mAllResults = new ArrayList<ResultItem>();
		// The adapter receives this list by reference, so items added later appear once the
		// adapter is notified.
		mScanResultsAdapter = new ScanResultsAdapter(this, mAllResults);
		mResultListView = (ListView)findViewById(R.id.list_records);
		mResultListView.setAdapter(mScanResultsAdapter);
		mResultListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mAllResults directly, because the adapter returns items from the same
		// list.
		ResultItem item = (ResultItem)mScanResultsAdapter.getItem(position);
		startRingtoneMakerEditor(this, item.getAudioFilePath());
		// Finishing after the launch means going back from the editor skips this screen.
		finish();
	}

	/**
	 * ACTION_EDIT with an explicit class name lets only this app's editor handle the intent. The
	 * raw path is parsed as the data URI; for example, "/sdcard/a.mp3" becomes a URI with no
	 * scheme. Any failure is logged and swallowed.
	 */
	static void startRingtoneMakerEditor(Activity activity, String filepath) {
		try {
    		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(filepath));
    		intent.setClassName(activity.getPackageName(), RingtoneEditActivity.class.getName());
            activity.startActivity(intent);
		}
		catch (Exception e) {
			MLog.d("Couldn't start editor");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_start_scan:
				// The list is cleared on the UI thread before the worker starts, so a new scan
				// replaces earlier results. The button stays disabled until the scan finishes, so
				// only one worker posts results at a time.
				mAllResults.clear();
				mScanButton.setEnabled(false);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The root's children are handled before the loop. Directories go to the
						// tail of the queue and are taken from the head, so shallower files are
						// reported before deeper ones. listFiles returns null for an unreadable
						// directory, and that directory is skipped.
						String sdpath = Environment.getExternalStorageDirectory().getAbsolutePath();
						LinkedList<File> queue = new LinkedList<File>();
						int i;
						
						File parent = new File(sdpath);
						File[] children = parent.listFiles();
						if (null != children) {
							for (i=0; i<children.length; i++) {
								if (children[i].isDirectory()) {
									queue.add(children[i]);
								}
								else {
									if (CheapSoundFile.isFilenameSupported(children[i].getName())) {
										ResultItem item = new ResultItem();
										item.setAudioFileName(children[i].getName());
										item.setAudioFilePath(children[i].getAbsolutePath());
										
										// Each hit is a new ResultItem carried as the message obj,
										// because the handler keeps the object after the message
										// is delivered.
										Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
										ScanActivity.this.mHandler.sendMessage(msg);
									}
								}	
							}
						}
						
						while (!queue.isEmpty()) {
							File current = queue.removeFirst();
							if (current.isDirectory()) {
								children = current.listFiles();
								if (null != children) {
									for (i=0; i<children.length; i++) {
										if (children[i].isDirectory()) {
											queue.add(children[i]);
										}
										else {
											if (CheapSoundFile.isFilenameSupported(children[i].getName())) {
												ResultItem item = new ResultItem();
												item.setAudioFileName(children[i].getName());
												item.setAudioFilePath(children[i].getAbsolutePath());
												
												Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
												ScanActivity.this.mHandler.sendMessage(msg);
											}
										}
									}
								}
							}
							else {
								// Queued entries were directories when they were added. If one is
								// no longer a directory when it is taken from the queue, it is
								// checked by name like a file.
								if (CheapSoundFile.isFilenameSupported(current.getName())) {
									ResultItem item = new ResultItem();
									item.setAudioFileName(current.getName());
									item.setAudioFilePath(current.getAbsolutePath());
									
									Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
									ScanActivity.this.mHandler.sendMessage(msg);
								}
							}
						}
						// Sent from the same thread after every progress message, so the handler's
						// in-order queue delivers it after the last result.
						ScanActivity.this.mHandler.sendEmptyMessage(MSG_SCAN_FINISH);
					}
				}).start();
				break;

			default:
				break;
		}
	}
	
	/**
	 * The what codes that the worker sends and handleMessage switches on.
	 */
	private final int MSG_SCAN_PROGRESS = 1;
	private final int MSG_SCAN_FINISH = 2;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_SCAN_PROGRESS:
				{
					ResultItem item = (ResultItem)msg.obj;
					mAllResults.add(item);
					// The count is the list size after this add, formatted into the music_count
					// string resource.
					mMusicCountView.setText(String.format(getString(R.string.music_count), mAllResults.size()));
					mScanProgressView.setText(item.getAudioFilePath());
					if (null != mScanResultsAdapter) {
						// reloadData gets the same list back, so its real effect is
						// notifyDataSetChanged.
						mScanResultsAdapter.reloadData(mAllResults);
					}
					
					Uri uri = Uri.fromFile(new File(item.getAudioFilePath()));
					Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);  
					// Asks the system media scanner to index each found file, one broadcast per
					// file.
					sendBroadcast(intent);
				}
				break;
				case MSG_SCAN_FINISH:
					mMusicCountView.setText(String.format(getString(R.string.music_count), mAllResults.size()));
					// Two spaces clear the path text, so the label keeps its line without showing
					// a stale path.
					mScanProgressView.setText("  ");
					mScanButton.setEnabled(true);
					if (null != mScanResultsAdapter) {
						mScanResultsAdapter.reloadData(mAllResults);
					}
				break;
				
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}
