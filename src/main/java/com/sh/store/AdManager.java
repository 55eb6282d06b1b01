/*
 * Manages a banner AdView and AdBuddiz ads. createAdView and createAdRequest fill the two fields,
 * which start null, and loadAd then loads the banner with that request, so both must run before
 * loadAd.
 */
package com.sh.store;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.game.traptherat.SHGameActivity;

public class AdManager {

	private AdView adView = null;
	private AdRequest adRequest = null;

	public AdView getAdView() {
		return this.adView;
	}

	public void createAdView(Context context, String adUnitID) {
		this.adView = new AdView(context);
		// Set the AdSize.
		adView.setAdSize(AdSize.BANNER);
		this.adView.setAdUnitId(adUnitID);
	}

	public void setupAdBuddiz(SHGameActivity activity, boolean debug) {
		AdBuddiz.setPublisherKey("YOUR_ADBUDDIZ_PUBLISHER_KEY");
		// In debug mode test mode is switched on before ads are cached for the activity.
		if (debug == true) {
			AdBuddiz.setTestModeActive();
		}
		AdBuddiz.cacheAds(activity);
	}

	public void createAdRequest() {
		this.adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("0B92C65FE0CD18CC0B6CB2A9CFDD92D2").build();
	}

	public void loadAd() {
		this.adView.loadAd(this.adRequest);
	}
}
