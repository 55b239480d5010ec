package com.miritor.kidsmemorygamecarstrucks;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("SetJavaScriptEnabled")
public class InterestitialAd {

	private Context ctx;
	private int zoneId;

	/*****************
	 * 
	 * Constructor of InterstitialAd
	 * 
	 * @param context
	 *            parent's activity context to call this interstitial ad
	 */
	public InterestitialAd(Context context) {
		// The zone defaults to 1 until setZoneId is called.
		ctx = context;
		
		// default value
		zoneId = 1;
	}

	/*******
	 * Set the zone id
	 * 
	 * @param id
	 */
	public void setZoneId(int id) {
		this.zoneId = id;
	}

	/****
	 * 
	 * Load an interstitial ad
	 */
	public void loadAd() {
		// Each call builds a new AdView on the stored context with no attribute set.
		new AdView(ctx, null);
	}

}
