/*
 * Shows a menu screen with four tiles that open the ringtone picker, the contact ringtone manager,
 * MoreActivity and an app wall, above a single ad slot. A full-size Facebook native ad is
 * requested while a spinning image plays. If it loads, it fills the slot. If it fails, or has not
 * loaded within seven seconds, the AdMob express view is shown instead. Each launch also raises a
 * stored launch count that decides when the rate prompt appears, and Back opens an exit dialog
 * instead of closing at once.
 */
package com.ixralio.crushofapps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.torridex.commonlib.dialog.MhmCustomDialog;
import com.torridex.commonlib.ui.AppWallDialog;
import com.torridex.commonlib.ui.AppWallListActivity;

/**
 * Serves both as the click listener for the four tiles and as the exit dialog's button listener,
 * so both routes end in this class.
 */
public class GuideActivity extends Activity implements View.OnClickListener, AppWallDialog.AppWallDialogButtonListener{
	private RelativeLayout mAdLayout = null;
	private RelativeLayout mRingtoneLayout = null;
	private RelativeLayout mContactLayout = null;
	private RelativeLayout mMoreLayout = null;
	private RelativeLayout mAppsLayout = null;
	/**
	 * Created with the activity on the main thread; it runs the seven-second ad timeout, and
	 * onDestroy empties its queue.
	 */
	private Handler mHandler = new Handler();
	
	private LinearLayout mNativeAdFullContainer;
	private LinearLayout mAdViewFull;
	/**
	 * Static, so one ad object is shared by every instance of this activity; the listener and the
	 * timeout compare callbacks against it to ignore an ad that was already replaced or destroyed.
	 */
	public static NativeAd mNativeAdFull;
	/**
	 * Set true only after a loaded native ad has been inflated into its container; the timeout
	 * reads it to decide whether to fall back to AdMob.
	 */
	private boolean mNativeAdFullLoaded = false;

	private NativeExpressAdView mAdmobView;
	
	/**
	 * Spinner shown while the native ad loads; whichever comes first of load, error or timeout
	 * stops it.
	 */
	private ImageView mWaitImage = null;
	private Animation mLoadingAnimation = null;
	
	public static final int NOTIFICATION_ID_ICON = 998;
	public static final int DIALOG_PROMPT_RATE = 999;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		mAdLayout = (RelativeLayout)findViewById(R.id.ad_layout);
		mRingtoneLayout = (RelativeLayout)findViewById(R.id.ringtone_layout);
		mContactLayout = (RelativeLayout)findViewById(R.id.contact_layout);
		mMoreLayout = (RelativeLayout)findViewById(R.id.more_layout);
		mAppsLayout = (RelativeLayout)findViewById(R.id.apps_layout);

		mRingtoneLayout.setOnClickListener(this);
		mContactLayout.setOnClickListener(this);
		mMoreLayout.setOnClickListener(this);
		mAppsLayout.setOnClickListener(this);
		
		mWaitImage = (ImageView)findViewById(R.id.loading_img);
		mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.common_anim_rounding);
		
		//创建Full NativeAd容器
		mNativeAdFullContainer = (LinearLayout) findViewById(R.id.main_nativeAdContainer);
		// Inflating with the container as root attaches the layout to it and returns the root, so
		// mAdViewFull is the container itself.
		mAdViewFull = (LinearLayout) getLayoutInflater().inflate(R.layout.ad_unit_facebook_full, mNativeAdFullContainer);
		// Kept hidden until a native ad has actually loaded.
		mNativeAdFullContainer.setVisibility(View.GONE);
		
		mNativeAdFullLoaded = false;
		// AdMob starts loading, hidden, before the native request, so the fallback view is already
		// assigned when a callback or the timeout reveals it.
		loadAdmob();
		showNativeAd();
		// Fallback after 7000 ms: if no native ad has been shown, stop the spinner, destroy and
		// null the native ad so a late onAdLoaded returns at its identity check, then reveal
		// AdMob.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!mNativeAdFullLoaded) {
					if (mWaitImage != null) {
						mWaitImage.clearAnimation();
						mWaitImage.setVisibility(View.GONE);
					}
					if (mNativeAdFull != null) {
						mNativeAdFull.destroy();
						mNativeAdFull = null;
					}
					if (mNativeAdFullContainer != null) {
						mNativeAdFullContainer.setVisibility(View.GONE);
					}
					if (mAdmobView != null) {
						mAdmobView.setVisibility(View.VISIBLE);
					}
				}
			}
		}, 7000);
		showPromptIfNeed();
	} 
	
	/**
	 * Looks up the AdMob view, hides it and starts a plain request; any exception is ignored, so
	 * the screen still opens without this slot.
	 */
	private void loadAdmob() {
		try {
			mAdmobView = (NativeExpressAdView) findViewById(R.id.admob_new_adView);
			mAdmobView.setVisibility(View.GONE);
		    AdRequest.Builder builder = new AdRequest.Builder();
		    mAdmobView.loadAd(builder.build());
		} catch (Exception e) {}
	}
	
	/**
	 * The count is read before count+1 is stored, so the test uses the previous value. A stored 7
	 * prompts on that launch, then 17, 27 and so on, once every ten launches. Choosing Never turns
	 * getPromptRate off and ends the prompts.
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
     * Builds managed dialogs for showDialog; an unknown id yields null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_PROMPT_RATE:
        	dialog = createPromptRateDialog();
            break;
        }
        return dialog;
    }
	
	private Dialog createPromptRateDialog() {
		 
		 // Later sets no action, so the preference stays on and the prompt returns ten launches
		 // later. Rate opens the store page for this package and ignores any failure to start it.
		 Dialog dialog = new MhmCustomDialog.Builder(this)
         .setMessage(R.string.common_lang_rate_5_star_msg)
         .setEmphasizeType(1)
         .setPositiveButton(R.string.common_lang_later, null)
         .setNegativeButton(R.string.common_lang_never, new DialogInterface.OnClickListener() {
             
             public void onClick(DialogInterface arg0, int arg1) {               
            	 PreferenceUtil.setPromptRate(GuideActivity.this, false);
             }
         })
         .setNeutralButton(R.string.common_lang_rate, new DialogInterface.OnClickListener() {
             
             public void onClick(DialogInterface arg0, int arg1) {
            	 try{ 
	            	 GuideActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
 	            } catch(Exception e) {}
             }
         })
         .create();
		 
		 return dialog;
	}

	/**
	 * Routes each tile to its screen by view id; the contacts screen is started by package and
	 * class name, which names the same component as the class-based intents.
	 */
	public void onClick(View v){
		Intent intent;
		switch(v.getId()){
			case R.id.ringtone_layout:
				intent = new Intent(this, RingtoneSelectActivity.class);
				startActivity(intent);
				break;
			case R.id.contact_layout:
				intent = new Intent();
				intent.setClassName(getPackageName(), ManageContactRingtoneActivity.class.getName());
				startActivity(intent);
				break;
			case R.id.more_layout:
				intent = new Intent(this, MoreActivity.class);
				startActivity(intent);
				break;
			case R.id.apps_layout:
				intent = new Intent(this, AppWallListActivity.class);
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onResume() { 
		super.onResume();
		// Forwards resume and pause to the AdMob view; the null check covers loadAdmob failing
		// before the field was assigned.
		if (mAdmobView != null) {
			mAdmobView.resume();
		}
	} 

	@Override
	protected void onPause() { 
		super.onPause();
		if (mAdmobView != null) {
			mAdmobView.pause();
		}
	}
	
	@Override 
	protected void onDestroy() { 
		// Ads are released before super.onDestroy(). The static ad is also cleared so it does not
		// outlive this instance, and the pending timeout is dropped so it cannot destroy the ad
		// of an instance created after this one.
		mHandler.removeCallbacksAndMessages(null);
		if (mAdmobView != null) {
			mAdmobView.destroy();
			mAdmobView = null;
		}
		
		if (mNativeAdFull != null) {
			mNativeAdFull.destroy();
			mNativeAdFull = null;
		}
		mNativeAdFullContainer = null;
		
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back is consumed by returning true and replaced by the exit dialog; other keys get
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	} 

	public void showExitDialog() {
		AppWallDialog appWallDialog = new AppWallDialog(this, this);
		Dialog dialog = appWallDialog.createAppWallDialog("com.torridex.qrbarcodescanner", "com.torridex.callrecorder", "com.torridex.eyeprotection",getString(R.string.common_lang_exit));
		// With no dialog to show, the activity closes directly, so Back still exits.
		if (dialog == null) {
			finish();
		} else {
			dialog.show();
		}
	} 

	@Override
	public void onAppWallDialogButtonClicked() {
		finish();
	}
	
	/**
	 * Starts the spinner, then requests a native ad with media autoplay off, asking the SDK to
	 * cache all media before the load callback.
	 */
	private void showNativeAd() {
		try {
			if (mWaitImage != null) {
				mWaitImage.setVisibility(View.VISIBLE);
				mWaitImage.clearAnimation();
				mWaitImage.startAnimation(mLoadingAnimation);
			}
			
			mNativeAdFull = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
			mNativeAdFull.setMediaViewAutoplay(false);
			
			mNativeAdFull.setAdListener(new AdListener() {
			
				// The spinner is stopped before the identity check, so even a stale ad's error
				// ends it; only the current ad hides the container and shows AdMob.
				public void onError(Ad ad, AdError error) {
					if (mWaitImage != null) {
						mWaitImage.clearAnimation();
						mWaitImage.setVisibility(View.GONE);
					}
					if (mNativeAdFull == null || mNativeAdFull != ad) {
						return;
					}
					
					mNativeAdFullContainer.setVisibility(View.GONE);
					if (mAdmobView != null) {
						mAdmobView.setVisibility(View.VISIBLE);
					}
				};
				
				public void onAdLoaded(Ad ad) {
					if (mWaitImage != null) {
						mWaitImage.clearAnimation();
						mWaitImage.setVisibility(View.GONE);
					}
					if (mNativeAdFull == null || mNativeAdFull != ad) {
						return;
					}
					
					try {
						// Hides AdMob, shows the container, drops any earlier view registration
						// and fills the views. The flag is set last, so if inflation throws, the
						// timeout still falls back to AdMob.
						if (mAdmobView != null) {
							mAdmobView.setVisibility(View.GONE);
						}
						mNativeAdFullContainer.setVisibility(View.VISIBLE);
						mNativeAdFull.unregisterView();
						inflateAd(mNativeAdFull, mAdViewFull, GuideActivity.this);
						mNativeAdFullLoaded = true;
					} catch(Exception e) {}
					

				};
				
				public void onAdClicked(Ad ad) {
				};
			});
			mNativeAdFull.loadAd(NativeAd.MediaCacheFlag.ALL);
		} catch(Exception e) {}

	}
	
	/**
	 * Fills any view that holds these ids from the ad's data and registers it for clicks;
	 * registration comes after every view is set.
	 */
	public static void inflateAd(NativeAd nativeAd, View adView, Context context) {			        
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
	    TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
	    MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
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
	    
	    NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
	    int bannerWidth = adCoverImage.getWidth();
	    int bannerHeight = adCoverImage.getHeight();
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    int screenWidth = metrics.widthPixels;
	    int screenHeight = metrics.heightPixels;

	    // The media view spans the screen width and keeps the cover's aspect ratio, capped at a
	    // third of the screen height. On a 1080×1920 screen a 1200×628 cover gives 1080/1200×628 =
	    // 565.2, cast to 565, under the cap of 640; a 600×1200 cover gives 2160 and is capped to
	    // 640. A zero cover width with positive height makes the quotient infinite, which casts to
	    // Integer.MAX_VALUE, so the cap wins.
	    nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, Math.min((int)(((double) screenWidth / (double) bannerWidth) * bannerHeight), screenHeight / 3)));
	    
	    nativeAdMedia.setNativeAd(nativeAd);
	    
	    nativeAd.registerViewForInteraction(adView);
	}
}
