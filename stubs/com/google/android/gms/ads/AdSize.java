package com.google.android.gms.ads;

/**
 * Stands in for the ad SDK's banner size. Only the standard banner is used: 320x50 dp.
 */
public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	/* in dp */
	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
