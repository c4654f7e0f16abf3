/*
 * Builds the list of audio files by querying MediaStore's internal and then external audio tables
 * and copying only rows whose path ends in .mp3 or .wav into one MatrixCursor. The search field
 * narrows both queries by title, artist or album, and every text change or search tap rebuilds the
 * cursor. A tap on a row passes that row's path to the editor through ScanActivity.
 */
package com.ixralio.crushofapps;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * The ringtone maker's file picker: lists the audio files in MediaStore (internal and external)
 * that CheapSoundFile can read, filtered by the search field, and opens the chosen one in
 * RingtoneEditActivity.
 */
public class RingtoneSelectActivity extends ListActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Rows are read by position: 0 id, 1 file path, 2 title, 3 artist, 4 album.
	 * SimpleCursorAdapter needs the _id column.
	 */
	private static final String[] PROJECTION = {
		MediaStore.Audio.Media._ID,
		MediaStore.Audio.Media.DATA,
		MediaStore.Audio.Media.TITLE,
		MediaStore.Audio.Media.ARTIST,
		MediaStore.Audio.Media.ALBUM
	};

	private EditText mFilter = null;
	private SimpleCursorAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_select);

		findViewById(R.id.record).setOnClickListener(this);
		findViewById(R.id.menu_scan_audio).setOnClickListener(this);
		findViewById(R.id.search_btn).setOnClickListener(this);
		mFilter = (EditText)findViewById(R.id.search_filter);
		mFilter.addTextChangedListener(this);

		TextView emptyView = (TextView)findViewById(R.id.text_no_audio);
		getListView().setEmptyView(emptyView);
		// Without mounted external storage no adapter is set, so the list shows this message and
		// refreshList does nothing because mAdapter stays null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			emptyView.setText(R.string.common_lang_no_sd_card);
			return;
		}

		// An empty filter lists every supported file.
		mAdapter = new SimpleCursorAdapter(this, R.layout.media_select_row, createCursor(""),
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM },
				new int[] { R.id.row_title, R.id.row_artist, R.id.row_album }, 0);
		setListAdapter(mAdapter);
	}

	private Cursor createCursor(String filter) {
		String selection = null;
		String[] args = null;
		// The filter matches as a substring and is bound as query arguments; '%' and '_' typed by
		// the user still act as LIKE wildcards.
		if (filter.length() > 0) {
			selection = "(" + MediaStore.Audio.Media.TITLE + " LIKE ? OR " + MediaStore.Audio.Media.ARTIST
					+ " LIKE ? OR " + MediaStore.Audio.Media.ALBUM + " LIKE ?)";
			String like = "%" + filter + "%";
			args = new String[] { like, like, like };
		}
		// Internal rows come first, then external; each part is sorted by title, but the combined
		// list is not.
		MatrixCursor result = new MatrixCursor(PROJECTION);
		addSupported(result, MediaStore.Audio.Media.INTERNAL_CONTENT_URI, selection, args);
		addSupported(result, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, args);
		return result;
	}

	private void addSupported(MatrixCursor result, Uri uri, String selection, String[] args) {
		Cursor c = null;
		try {
			// A failed query is logged and treated as having no rows.
			c = getContentResolver().query(uri, PROJECTION, selection, args, MediaStore.Audio.Media.TITLE);
		}
		catch (Exception e) {
			MLog.e("RingtoneSelect", "query failed: " + e);
		}
		if (c == null) {
			return;
		}
		while (c.moveToNext()) {
			String path = c.getString(1);
			// Keeps only the files that CheapSoundFile.create will accept.
			if (path != null && CheapSoundFile.isFilenameSupported(path)) {
				result.addRow(new Object[] { c.getLong(0), path, c.getString(2), c.getString(3), c.getString(4) });
			}
		}
		c.close();
	}

	private void refreshList() {
		if (mAdapter != null) {
			// changeCursor closes the previous cursor, so repeated filtering does not leak
			// cursors.
			mAdapter.changeCursor(createCursor(mFilter.getText().toString()));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List positions match cursor rows one to one, because the adapter shows every row of the
		// MatrixCursor.
		Cursor c = mAdapter.getCursor();
		c.moveToPosition(position);
		ScanActivity.startRingtoneMakerEditor(this, c.getString(1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.record:
				startActivity(new Intent(this, com.ixralio.crushofapps.audiorecorder.MainActivity.class));
				break;
			case R.id.menu_scan_audio:
				startActivity(new Intent(this, ScanActivity.class));
				break;
			case R.id.search_btn:
				refreshList();
				break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit reruns both MediaStore queries; the search button does the same.
		refreshList();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
