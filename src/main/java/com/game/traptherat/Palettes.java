/*
 * Constant ARGB colour tables, all fully opaque, for banners and backgrounds.
 */
package com.game.traptherat;

// colour palettes
public interface Palettes {

	int[] bannerColors = {
			0xffef0f00, 0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xff00ff00 
	};
    
	/**
	 * The five colours repeat once in the same order, giving ten entries.
	 */
	int[] backgroundColor = {
			0xff4b3212, 0xff2c3534, 0xff333300, 0xffb97a57, 0xffdcd7ad,
			0xff4b3212, 0xff2c3534, 0xff333300, 0xffb97a57, 0xffdcd7ad
	};

}
