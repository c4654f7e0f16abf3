/*
 * Shows the recording quality and volume and saves each change to PreferenceUtil as soon as it is
 * made; no save button is needed, and back simply closes the screen.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixralio.crushofapps.R;

/**
 * Recording quality and volume, stored in PreferenceUtil where MainService reads them.
 */
public class RecorderSettingsActivity extends Activity {

	private TextView mQualitySelectedText = null;
	private TextView mVolumeText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		findViewById(R.id.btn_settings_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final String[] qualities = getResources().getStringArray(R.array.quality_select_array);
		mQualitySelectedText = (TextView)findViewById(R.id.text_quality_selected);
		Spinner spinner = (Spinner)findViewById(R.id.spinner_quality_level_select);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, qualities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The stored index selects both the spinner item and the label, so it must lie inside
		// quality_select_array, whose order matches RecordQuality's table.
		int selected = PreferenceUtil.getQualitySelected(this);
		spinner.setSelection(selected);
		mQualitySelectedText.setText(qualities[selected]);
		// The listener is added after the initial selection; a first callback for that selection
		// only writes back the value already stored.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stored at once, so leaving the screen any way keeps the choice.
				PreferenceUtil.setQualitySelected(RecorderSettingsActivity.this, position);
				mQualitySelectedText.setText(qualities[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mVolumeText = (TextView)findViewById(R.id.record_volume_text);
		SeekBar seekBar = (SeekBar)findViewById(R.id.seekbar_record_volume);
		// The text is taken from the bar's progress rather than the stored value, so it shows what
		// the SeekBar actually accepted.
		seekBar.setProgress(PreferenceUtil.getRecordVolume(this));
		mVolumeText.setText(String.valueOf(seekBar.getProgress()));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every step while dragging is saved, not only the final position.
				PreferenceUtil.setRecordVolume(RecorderSettingsActivity.this, progress);
				mVolumeText.setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
