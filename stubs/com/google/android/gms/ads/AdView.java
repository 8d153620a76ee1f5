// Stand-in for the ads SDK's banner view: an empty view that never loads an ad, as no ad service
// is reached here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {}

	public void setAdSize(AdSize adSize) {}

	public void setAdListener(AdListener listener) {}

	public void loadAd(AdRequest request) {}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}
