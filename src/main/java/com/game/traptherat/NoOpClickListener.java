/*
 * Dialog button handler that does nothing on any click, while holding the screen it was built
 * with.
 */
package com.game.traptherat;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

	NoOpClickListener(ClassicGameScreen screen) {
		this.outer = screen;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// do nothing
	}
	
	final ClassicGameScreen outer;
	
}
