/*
 * Adds the ad manager's view to the game layout with the activity's ad layout parameters, then
 * starts loading an ad.
 */
package com.game.traptherat;

class AddViewRunnable
    implements Runnable
{

    @Override
    public void run()
    {
        activity.gameLayout.addView(activity.adManager.getAdView(), activity.adLayoutParams);
        activity.adManager.loadAd();
    }

    final SHGameActivity activity;

    AddViewRunnable(SHGameActivity shgameactivity)
    {
        activity = shgameactivity;
    }
}
