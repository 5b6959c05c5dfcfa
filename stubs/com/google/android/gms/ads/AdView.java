// Stand-in for the Google Mobile Ads banner view. No ad server exists here, so it loads no ad: it
// logs each call and keeps its listener, so that a load can be reported to that listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Never calls adListener; the real view reports each load or failure to it.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.i(TAG, "loadAd: no ad server");
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public AdListener getAdListener() {
		return adListener;
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}
}
