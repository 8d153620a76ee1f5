// Stand-in for the ads SDK's InterstitialAd: no ad service is reached here, so none ever loads and
// show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) {}

	public void setAdListener(AdListener listener) {}

	public void loadAd(AdRequest request) {}

	public boolean isLoaded() {
		return false;
	}

	public void show() {}
}
