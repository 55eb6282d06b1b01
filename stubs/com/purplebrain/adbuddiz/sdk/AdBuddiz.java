package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stands in for the interstitial ad SDK. Nothing is fetched: showing an ad shows a Toast with the
 * text "Ad". Call showAd on the UI thread.
 */
public final class AdBuddiz {

	private AdBuddiz() {
	}

	public static void setPublisherKey(String publisherKey) {
	}

	public static void setTestModeActive() {
	}

	/** Caches ads for the activity; there is nothing to cache here. */
	public static void cacheAds(Activity activity) {
	}

	public static void showAd(Activity activity) {
		Toast.makeText(activity, "Ad", Toast.LENGTH_SHORT).show();
	}
}
