// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt. No ad is ever
// served, so the app takes its no-ad path.
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
