// Stand-in for the Google Mobile Ads listener: the banner calls these when an ad loads or opens.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
