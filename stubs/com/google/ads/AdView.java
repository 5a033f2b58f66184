// Stand-in for the old AdMob SDK's banner view, which no registry serves: an ad service is not
// rebuilt here. It is an empty view that takes its place in the layout; loadAd shows no ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}
}
