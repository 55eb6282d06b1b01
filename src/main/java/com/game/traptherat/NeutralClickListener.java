/*
 * Dialog click listener with an empty onClick body, so pressing the button it is attached to
 * changes no game state.
 */
package com.game.traptherat;

import android.content.DialogInterface;

class NeutralClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
    }

    final GameStateManager game;

    NeutralClickListener(GameStateManager gamestatemanager)
    {
        game = gamestatemanager;
    }
}
