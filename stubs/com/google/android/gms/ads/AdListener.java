// Stand-in for the ads SDK's AdListener: no ad service is reached here, so no callback ever fires.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdLeftApplication() {}

	public void onAdOpened() {}
}
