/*
 * Handles the result of a Facebook share web dialog: it records in the activity whether a post
 * went through and, for a post that returned an id, grants lives or stars. After any of these
 * outcomes it clears shareRequested.
 */
package com.game.traptherat;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;

class PostCompleteListener
    implements WebDialog.OnCompleteListener
{

    @Override
    public void onComplete(Bundle bundle, FacebookException facebookexception)
    {
        // Only a completed post with a post_id grants a reward. Cancels, errors and posts without
        // an id all leave sharePosted false.
        if(facebookexception == null)
        {
            if(bundle.getString("post_id") != null)
            {
                activity.sharePosted = true;
                // The reward follows the screen open when the dialog completes; a state other than
                // 20 or 21 sets sharePosted but grants nothing.
                if(activity.gameEngine.getState() == 20)
                    activity.gameEngine.rewardFacebookLives();
                else
                if(activity.gameEngine.getState() == 21)
                    activity.gameEngine.rewardFacebookStars();
            } else
            {
                activity.sharePosted = false;
            }
        } else
        if(facebookexception instanceof FacebookOperationCanceledException)
            activity.sharePosted = false;
        else
            activity.sharePosted = false;
        activity.shareRequested = false;
    }

    final SHGameActivity activity;

    PostCompleteListener(SHGameActivity shgameactivity)
    {
        activity = shgameactivity;
    }
}
