/*
 * Listener for a dialog button on the classic screen: any click asks the activity for choice 1,
 * which buys product 1.
 */
package com.game.traptherat;

import android.content.DialogInterface;

class BuyLivesClickListener implements DialogInterface.OnClickListener {

	BuyLivesClickListener(ClassicGameScreen screen) {
		this.outer = screen;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Always reports choice 1, whichever button was pressed.
		outer.activity.handleDialogChoice(1);
	}
	
	final ClassicGameScreen outer;
	
}
