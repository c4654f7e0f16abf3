/*
 * Lists the device contacts with each one's custom ringtone, starred and most-contacted first, and
 * narrows the list by name through a search field that a button toggles. Tapping a row records its
 * cursor position and opens the system ringtone picker preset to the current tone. The picked URI
 * is written to that contact's custom_ringtone column, then UPDATE_CALLER_INFO_CACHE is broadcast.
 * A small Facebook native ad loads into its own container and is hidden if it fails.
 */
package com.ixralio.crushofapps;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class ManageContactRingtoneActivity extends ListActivity implements TextWatcher, View.OnClickListener{

    private static final int REQUEST_CODE_PICK_RINGTONE = 1;
    private static final String UPDATE_CALLER_INFO_CACHE = "com.android.phone.UPDATE_CALLER_INFO_CACHE";
    
    private LinearLayout mNativeAdMiniContainer;
	private LinearLayout mAdViewMini;
	private NativeAd mNativeAdMini;
    
    private Context mContext;
    private Button mSearchBtn;
    private EditText mEditText;
    private SimpleCursorAdapter mAdapter;
    private TextView mFilter;
    private TextView mTitle;
    /**
     * Cursor position of the last tapped row. It is set before the picker opens, read when the
     * result arrives, and kept across recreation through instance state.
     */
    private int mSelectIndex = 0;

    //** Called when the activity is first created. 
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        
        setTitle(R.string.choose_contact_title);
        setContentView(R.layout.contact_ringtone);
         
        mSearchBtn = (Button) findViewById(R.id.search_btn);
        mSearchBtn.setOnClickListener(this);
        
        mEditText = (EditText) findViewById(R.id.search_filter);
        
        mTitle = (TextView) findViewById(R.id.contact_ringtone_title);
        mTitle.setText(R.string.manage_contact_ringtone);
        
        try {

	        // The first cursor is unfiltered; the column and view arrays pair _ID, name and
	        // ringtone with their row views, and the binder below rewrites the ringtone text.
	        mAdapter = new SimpleCursorAdapter(
	                this, R.layout.contact_ringtone_row, createCursor(""),
	                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, "custom_ringtone"}, 
	                new int[]{R.id.list_index, R.id.row_display_name, R.id.text_ringtone}
	        		);
	
	        // Set the view binder.
	        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
	        {
	            // Returning true tells SimpleCursorAdapter that the view was bound here; false
	            // lets the adapter set the column's text itself, which is what _ID and the name
	            // get.
	            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
	                String columnName = cursor.getColumnName(columnIndex);
	                String value = cursor.getString(columnIndex);
	                
	                boolean result = false;
	                // A stored ringtone URI shows that tone's title, and a null or empty value
	                // shows the default ringtone's title; when the lookup returns null the text is
	                // left unchanged.
	                if (columnName.equals("custom_ringtone")) {
	                    if (value != null && value.length() > 0) {
	                    	view.setVisibility(View.VISIBLE);
		                    Uri uri = Uri.parse(value);
		                    Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);
		                    TextView tv = (TextView) view;
		                    if (ringtone != null)
		                        tv.setText( ringtone.getTitle(mContext) );
	                    } else {
	                    	view.setVisibility(View.VISIBLE);
	                    	Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE); 
	                    	Ringtone ringtone = RingtoneManager.getRingtone(mContext, defaultUri);
	    		            	                    	
	                    	TextView tv = (TextView) view;
	                        if (ringtone != null)
	                            tv.setText( ringtone.getTitle(mContext) );
	                    }
	                    
	                    result = true;
	                } else if (columnName.equals(ContactsContract.Contacts.STARRED)) {
	                	if (value != null && value.equals("1")) {
	                		view.setVisibility(View.VISIBLE);
	                    } else {
	                    	view.setVisibility(View.INVISIBLE);
	                    }
	                    result = true;
	                }
	                
	                return result;
	            }
	        });
	
	
	        setListAdapter(mAdapter);
	        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Moves the adapter's cursor to the tapped row, remembers the position and opens
				// the picker with the contact's stored tone, or with the default ringtone when
				// none is stored; any failure is swallowed.
				public void onItemClick(AdapterView parent, View view,
						int position, long id) {
					
					try {
						Cursor c = mAdapter.getCursor();
	            		c.moveToPosition(position);    
	            		mSelectIndex = position;
	            		String contactId = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
	            		String value = c.getString(c.getColumnIndexOrThrow("custom_ringtone"));
	            		MLog.d("select value =" + value + " -- contactId="+contactId);
	                	Uri existingUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
	                	if (value != null) {
	                		existingUri = Uri.parse( value );
	                	}
	            		doPickRingtone(existingUri);
					} catch (Throwable t) {
						
					}
				}
        	});
        } catch (Throwable t) {
        	// A failure while building the adapter is only logged, leaving the list without an
        	// adapter.
        	MLog.e("RingtoneMaker", t.toString());
        }
        // search_filter is looked up again as a TextView; it is the same view as mEditText, and
        // every edit re-queries the contacts.
        mFilter = (TextView) findViewById(R.id.search_filter);
        
        // 增加filter文本监听器
        if (mFilter != null) {
        	mFilter.addTextChangedListener(this);
        }
        
        //Facebook Native Ad
        mNativeAdMiniContainer = (LinearLayout) findViewById(R.id.contact_ringtone_nativeAdContainer);
		// Inflating with the container as root attaches the layout and returns the container
		// itself.
		mAdViewMini = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unit_facebook_mini, mNativeAdMiniContainer);
		showNativeAdMini();
		
    }  
	
	
	@Override
	protected void onResume() {
		super.onResume();

		// Makes every visible row rebind from the current cursor when the screen returns.
		getListView().invalidateViews();
	}
	
    private boolean isEclairOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }
    
    /**
     * From API level 5 the contacts provider URI is used; older releases fall back to the legacy
     * People URI.
     */
    private Uri getContactContentUri() {
        return isEclairOrLater() ? Uri.parse("content://com.android.contacts/contacts") : Contacts.People.CONTENT_URI;
    }

    private void assignRingtoneToContact(Uri uri) {
    	try {
    		
    		Cursor c = mAdapter.getCursor();
    		c.moveToPosition(mSelectIndex);
    		
    		int dataIndex = c.getColumnIndexOrThrow("_id"); 
    		String contactId = c.getString(dataIndex);
    		Uri contentUri = Uri.withAppendedPath(getContactContentUri(), contactId);
    		
    		ContentValues values = new ContentValues();
    		values.put("custom_ringtone", uri.toString());
    		
    		getContentResolver().update(contentUri, values, null, null); 
    	} catch (Throwable t) {
    		t.printStackTrace();
    	}
    
    }

    /**
     * With no filter the query has no selection and returns all contacts; a filter such as ann
     * becomes DISPLAY_NAME LIKE '%ann%'. Rows sort starred first, then by times contacted, last
     * contacted and name.
     */
    private Cursor createCursor(String filterstring) {
        
    	String where = null;
    	String[] whereArgs = null;
    	if (filterstring!=null && filterstring.length()>0) {
    		// filter text is passed as an argument, not spliced into the SQL
    		where = "(DISPLAY_NAME LIKE ?)";
    		whereArgs = new String[] {"%" + filterstring + "%"};
    	}
    	
    	ContentResolver cr = getContentResolver();
        Cursor c = cr.query(getContactContentUri(), new String [] {
        		ContactsContract.Contacts._ID, 
        		"custom_ringtone", 
        		ContactsContract.Contacts.DISPLAY_NAME,
        		ContactsContract.Contacts.LAST_TIME_CONTACTED,
        		ContactsContract.Contacts.STARRED,
        		ContactsContract.Contacts.TIMES_CONTACTED
              }, where, whereArgs,
              "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
        
        return c;
    }

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}


	public void afterTextChanged(Editable s) {
		String filterStr = mFilter.getText().toString();
		// changeCursor swaps in the fresh query and closes the previous cursor.
		mAdapter.changeCursor(createCursor(filterStr));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under select_index and read back in onRestoreInstanceState, so a picker result
		// that arrives after recreation still targets the tapped row.
		outState.putInt("select_index", mSelectIndex);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		mSelectIndex = state.getInt("select_index");
	}
	
	@Override 
	protected void onDestroy() { 
		super.onDestroy();
		
		if (mAdapter != null) {
			// Passing null closes the adapter's current cursor; the ad is then destroyed and
			// nulled so late callbacks fail the identity check.
			mAdapter.changeCursor(null);
		}
		if (mNativeAdMini != null) {
			mNativeAdMini.destroy();
			mNativeAdMini = null;
		}
		mNativeAdMiniContainer = null;
	}

	/**
	 * Opens the system ringtone picker with Default offered, Silent hidden and existingUri
	 * preselected; the result comes back to onActivityResult under REQUEST_CODE_PICK_RINGTONE.
	 */
	private void doPickRingtone(Uri existingUri) {
		// Allow user to pick 'Default'
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri);
	
		startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed pick returns here, leaving the contact unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		
		switch (requestCode) {
			case REQUEST_CODE_PICK_RINGTONE:
	            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
	            assignRingtoneToContact(pickedUri);
	            // Sent after every write attempt, including one that failed inside
	            // assignRingtoneToContact.
	            sendBroadcast(new Intent(UPDATE_CALLER_INFO_CACHE));
	            break;
		}
	}


	/**
	 * The search button toggles the field. Hiding it keeps its text and the filter; showing it
	 * focuses the field and toggles the soft keyboard.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			if (mEditText.isShown()) {
				
				mEditText.setVisibility(View.GONE);
		        
			} else {
				mEditText.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
		        
				InputMethodManager imm = (InputMethodManager)mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		}
	}
	
	/**
	 * Requests a small native ad with autoplay off; callbacks act only for the ad still held in
	 * mNativeAdMini.
	 */
	private void showNativeAdMini() {
		
		mNativeAdMini = new NativeAd(this, "YOUR_FACEBOOK_MINI_PLACEMENT_ID");
		mNativeAdMini.setMediaViewAutoplay(false);
		
		mNativeAdMini.setAdListener(new AdListener() {
			
			public void onError(Ad ad, AdError error) {
				if (mNativeAdMini == null || mNativeAdMini != ad) {
					return;
				}
				
				mNativeAdMiniContainer.setVisibility(View.GONE);
			};
			
			public void onAdLoaded(Ad ad) {

				if (mNativeAdMini == null || mNativeAdMini != ad) {
					return;
				}
				
				try {
					mNativeAdMiniContainer.setVisibility(View.VISIBLE);
					mNativeAdMini.unregisterView();
					inflateAdMini(mNativeAdMini, mAdViewMini, ManageContactRingtoneActivity.this);
				} catch(Exception e) {}
			};
			
			public void onAdClicked(Ad ad) {
				
			};
		});
		mNativeAdMini.loadAd(NativeAd.MediaCacheFlag.ALL);
		
	}
	
	/**
	 * Binds the same fields as GuideActivity.inflateAd but has no media view, so no size is
	 * computed; registration comes last, after every view is filled.
	 */
	public static void inflateAdMini(NativeAd nativeAd, View adView, Context context) {			        
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
	    TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
	    Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);
	    LinearLayout choicesView = (LinearLayout) adView.findViewById(R.id.adChoicesView);
	    
	    AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd);
	    choicesView.addView(adChoicesView);
	    
	    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
	    
	    nativeAdTitle.setText(nativeAd.getAdTitle());
	    nativeAdBody.setText(nativeAd.getAdBody());

	    NativeAd.Image adIcon = nativeAd.getAdIcon();
	    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

	    nativeAd.registerViewForInteraction(adView);
	}
   
}
