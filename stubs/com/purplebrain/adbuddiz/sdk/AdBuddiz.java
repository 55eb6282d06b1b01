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

	/** The SDK's set-up with the activity; nothing to set up here. */
	public static void a(Activity activity) {
	}

	public static void showAd(Activity activity) {
		Toast.makeText(activity, "Ad", Toast.LENGTH_SHORT).show();
	}
}
