package com.game.traptherat;

import android.content.DialogInterface;

/**
 * Clicking runs no action of its own, so any closing of the dialog is left to the dialog itself.
 */
class PuzzleNoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * The PuzzleGame this listener is associated with.
     */
    final PuzzleGame owner;

    /**
     * Constructor
     * 
     * @param owner
     *            PuzzleGame to associate this listener with
     */
    PuzzleNoOpClickListener(PuzzleGame owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// do nothing
    }
}
