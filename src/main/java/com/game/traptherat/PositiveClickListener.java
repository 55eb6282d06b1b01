package com.game.traptherat;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    /**
     * The PuzzleGame this listener is associated with, giving access to its
     * activity when the user confirms.
     */
    final PuzzleGame owner;

    /**
     * Constructor
     * 
     * @param owner
     *            PuzzleGame to associate this listener with
     */
    PositiveClickListener(PuzzleGame owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// Index 0 of GameConstants.productIds, the 500-star product, so reordering that array
    	// changes what this buys.
    	owner.activity.buyProduct(0);
    }
}
