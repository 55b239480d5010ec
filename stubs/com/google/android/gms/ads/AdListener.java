/*
 * Stand-in for the Mobile Ads SDK's ad listener (an ad service, not rebuilt).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdOpened() {
	}
}
