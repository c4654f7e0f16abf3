// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt. No ad is ever
// served, so the app takes its no-ad path.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

	public enum MediaCacheFlag {
		ALL
	}

	public static class Image {
		public int getWidth() {
			return 0;
		}

		public int getHeight() {
			return 0;
		}
	}

	private AdListener mListener;

	public NativeAd(Context context, String placementId) {
	}

	public void setMediaViewAutoplay(boolean autoplay) {
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	/** Reports no fill on the main thread, as a load that finds no ad. */
	public void loadAd(MediaCacheFlag flag) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onError(NativeAd.this, AdError.NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
	}

	public void unregisterView() {
	}

	public void registerViewForInteraction(View view) {
	}

	public String getAdCallToAction() {
		return null;
	}

	public String getAdTitle() {
		return null;
	}

	public String getAdBody() {
		return null;
	}

	public Image getAdIcon() {
		return null;
	}

	public Image getAdCoverImage() {
		return null;
	}

	public static void downloadAndDisplayImage(Image image, ImageView view) {
	}
}
