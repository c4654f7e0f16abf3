/*
 * Runs the app's "more" screen, a list of tappable rows plus a label showing the save folder.
 * initialMe wires each row after the layout is set: back closes the screen, share opens a chooser,
 * and rate, feedback and about call showDialog with one of the ID constants. The legacy Activity
 * dialog mechanism passes that ID to onCreateDialog the first time it is shown, and reuses the
 * built dialog after that. onCreateDialog builds each dialog with MhmCustomDialog.Builder.
 * onDestroy drops the view references before the base class tears the activity down.
 */
package com.ixralio.crushofapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torridex.commonlib.dialog.MhmCustomDialog;

public class MoreActivity extends Activity {
	/**
	 * Dialog IDs shared by the showDialog calls and the switch in onCreateDialog; they must stay
	 * distinct, or one row would open another row's dialog.
	 */
	private static final int DIALOG_RATE = 1;
	private static final int DIALOG_FEEDBACK = 2;
	private static final int DIALOG_ABOUT = 3;

	private Button mBackButton = null;
	private View mCallRecorderView = null;
	private View mQualityLevelView = null;
	private View mShareView = null;
	private View mRateView = null;
	private View mFeedbackView = null;
	private View mAboutView = null;
	private SeekBar mVolumeSeekBar = null;
	private TextView mVolumeText = null;
	private TextView mQualitySelectedText = null;
	private Spinner mQualitySpinner = null;
	private boolean mIsSpinnerInitialized = false;
	private TextView mSavePath = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		// Must run after setContentView, because findViewById only finds views in the inflated
		// layout; run earlier, every lookup would be null and setOnClickListener would throw.
		initialMe();
	}

	@Override
	protected void onDestroy() {
		// Only the view fields are cleared here; other fields keep their values until the activity
		// object is collected.
		mVolumeSeekBar = null;
		mVolumeText = null;
		mCallRecorderView = null;
		mQualityLevelView = null;
		mAboutView = null;
		mFeedbackView = null;
		mRateView = null;
		mShareView = null;
		mBackButton = null;
		mQualitySpinner = null;
		
		super.onDestroy();
	}

	private void initialMe() 
	{
		mBackButton = (Button)findViewById(R.id.btn_settings_back);
		mBackButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				finish();
			}
			
		});


		mIsSpinnerInitialized = false;
	
		
		mShareView = findViewById(R.id.settings_item_share);
		mShareView.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				String shareSubject = getResources().getString(R.string.app_name);
				String shareContent = "market://details?id=" + getPackageName();
				it.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.common_lang_share_message, shareSubject, shareContent));
				MoreActivity.this.startActivity(Intent.createChooser(it, getResources().getString(R.string.common_lang_share)));
			}
		});


		mRateView = findViewById(R.id.settings_item_rate);
		mRateView.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_RATE);
			}
		});


		mFeedbackView = findViewById(R.id.settings_item_feedback);
		mFeedbackView.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_FEEDBACK);
			}
		});

		mAboutView = findViewById(R.id.settings_item_about);
		mAboutView.setOnClickListener(new View.OnClickListener() {

		
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ABOUT);
			}
		});
		mSavePath=(TextView) findViewById(R.id.save_path);
		// The external storage root with a fixed folder name and trailing slash appended; it is
		// only displayed here, and nothing in this class creates the folder.
		String mpath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/MRingtoneMaker/";
		mSavePath.setText(mpath);
	}

	@Override
	protected Dialog onCreateDialog(int id) 
	{
		// Stays null for any ID without a case, so unknown IDs get no dialog.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_RATE:
			// The positive button is labelled cancel and has no listener, so it only dismisses;
			// the negative button carries the action.
			dialog = new MhmCustomDialog.Builder(this)
			.setMessage(R.string.common_lang_rate_5_star_msg)
			.setEmphasizeType(2)
			.setPositiveButton(R.string.common_lang_cancel, null)
			.setNegativeButton(R.string.common_lang_rate,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// startActivity throws if no installed app handles the market: URI;
							// the catch swallows this, so the tap simply does nothing.
							try {
								MoreActivity.this
										.startActivity(new Intent(
												Intent.ACTION_VIEW, 
												Uri.parse("market://details?id="
														+  getPackageName())));
							} catch (Exception e) {
							}
						}
					}).create();
			break;

		case DIALOG_FEEDBACK:
			dialog = new MhmCustomDialog.Builder(this)
			.setMessage(R.string.common_lang_feedback_msg)
			.setEmphasizeType(2)
			.setPositiveButton(R.string.common_lang_cancel, null)
			.setNegativeButton(R.string.common_lang_send_mail,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							try {
								// ACTION_SENDTO with a mailto: URI limits the handlers to apps
								// that send to an address, which here is a fixed feedback address.
								Uri uri = Uri.parse("mailto:" + "feedback@mail.example"); 
								Intent it = new Intent(Intent.ACTION_SENDTO, uri);  
								MoreActivity.this.startActivity(it); 
							} catch (Exception e) {
							}
						}
					}).create();
			break;
		case DIALOG_ABOUT:
			// The about string resource's placeholders are filled in order: app name, version
			// text, then contact address. Because onCreateDialog runs once per ID, this text is
			// built once per activity instance.
			String msg = String.format(getString(R.string.common_lang_about_message),
					getString(R.string.app_name), "1.1.22",
					"feedback@mail.example");
			dialog = new MhmCustomDialog.Builder(this)
					.setMessage(msg)
					.setEmphasizeType(0)
					.setPositiveButton(R.string.common_lang_ok, null).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	
}
