// Stand-in for the Facebook Audience Network SDK: ad services are not rebuilt. No ad is ever
// served, so the app takes its no-ad path.
package com.facebook.ads;

public class AdError {
	public static final AdError NO_FILL = new AdError();
}
