/*
 * Dialog button listener whose onClick has an empty body, so a press on its button runs no game
 * code.
 */
package com.game.traptherat;

import android.content.DialogInterface;

class EmptyClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final GameStateManager game;

    EmptyClickListener(GameStateManager gamestatemanager)
    {
        game = gamestatemanager;
    }
}
