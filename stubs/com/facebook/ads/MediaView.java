// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt. No ad is ever
// served, so the app takes its no-ad path.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNativeAd(NativeAd nativeAd) {
	}
}
