/*
 * Dialog button listener that ignores which button was pressed and forwards every click to the
 * game state manager's onConfirm.
 */
package com.game.traptherat;

import android.content.DialogInterface;

class ConfirmClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        game.onConfirm();
    }

    final GameStateManager game;

    ConfirmClickListener(GameStateManager gamestatemanager)
    {
        game = gamestatemanager;
    }
}
