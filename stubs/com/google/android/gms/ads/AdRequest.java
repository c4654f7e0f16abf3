// Stand-in for the Google Mobile Ads SDK: ad services are not rebuilt. The view stays empty.
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
