// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt. No ad is ever
// served, so the app takes its no-ad path.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
	public AdChoicesView(Context context, NativeAd nativeAd) {
		super(context);
	}
}
