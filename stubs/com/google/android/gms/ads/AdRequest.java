package com.google.android.gms.ads;

/**
 * Stands in for the ad SDK's ad request. It carries nothing: the AdView stand-in requests
 * nothing from a network.
 */
public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
