/*
 * Every input and lifecycle event goes to one GameStateManager, created and initialized in
 * onCreate before the view that draws it. onResume starts a fresh loop thread, and onPause stops
 * and joins that thread before the engine pauses, so the engine's onPause comes after the last
 * update. The engine calls back into the activity for purchases, a full-screen ad, a banner added
 * once on the UI thread, and a feed share that waits for the session to open. It also calls back
 * for vibration, the package version and text sizes scaled to the screen width.
 */
package com.game.traptherat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.sh.billing.util.BillingHelper;
import com.sh.store.AdManager;
import com.sh.store.Billing;

/**
 * Starts the game: builds the engine and the view it draws on, runs the update loop off the UI
 * thread while the activity is resumed, and owns the services (store, ads, sharing).
 */
public class SHGameActivity extends Activity {

	public GameStateManager gameEngine;
	/**
	 * Child 0 is the game view, which GameTest's view() relies on.
	 */
	public RelativeLayout gameLayout;
	public AdManager adManager;
	public RelativeLayout.LayoutParams adLayoutParams;
	/*Set once a share was posted, read by the result screens*/
	public boolean sharePosted = false;
	/*Set while a share waits for the session to open*/
	public boolean shareRequested = false;
	private Billing billing;
	private GameView gameView;
	private Thread loop;
	/**
	 * volatile because onPause writes it on the UI thread while the loop thread reads it on each
	 * pass.
	 */
	private volatile boolean running = false;
	/**
	 * bannerReady is set by showBanner; bannerShown keeps postToUiThread from adding the banner
	 * more than once.
	 */
	private boolean bannerReady = false, bannerShown = false;
	private String shareDescription = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameEngine = new GameStateManager(this);
		gameEngine.initialize();
		gameView = new GameView(this);
		gameLayout = new RelativeLayout(this);
		gameLayout.addView(gameView);
		// The banner sits at the top, above the content that starts below MenuScreen.topY.
		adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		adLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		setContentView(gameLayout);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gameEngine.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gameEngine.onResume();
		running = true;
		// A new thread on each resume, since a Java Thread cannot be started again after the
		// previous one ended in onPause.
		loop = new Thread(new Runnable() {
			@Override
			public void run() {
				long last = System.currentTimeMillis();
				while (running) {
					long now = System.currentTimeMillis();
					// The first pass updates by about 0 ms; later passes get the real gap, for
					// example 17 when a frame plus the 16 ms sleep took that long.
					gameEngine.update(now - last);
					last = now;
					// postInvalidate, not invalidate, because this is not the UI thread; onDraw
					// later draws whatever state the engine holds by then.
					gameView.postInvalidate();
					try {
						Thread.sleep(16);
					} catch (InterruptedException e) {
						// An interrupt ends the loop at once.
						return;
					}
				}
			}
		});
		loop.start();
	}

	@Override
	protected void onPause() {
		// Clearing the flag lets the loop finish its current pass; join then waits for it, so the
		// engine is not paused mid-update.
		running = false;
		try {
			loop.join();
		} catch (InterruptedException e) {
		}
		gameEngine.onPause();
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		gameEngine.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity here; the engine decides what
		// back does.
		gameEngine.onBackPressed();
	}

	// loading step 0
	public void initServices() {
		billing = new Billing(this, new BillingHelper(this, GameConstants.productIds), GameConstants.productIds);
		adManager = new AdManager();
		adManager.setupAdBuddiz(this, true);
		adManager.createAdView(this, "banner-ad-unit");
		adManager.createAdRequest();
	}

	// the last loading step: the banner goes up once the title slide has ended
	public void showBanner() {
		bannerReady = true;
	}

	public void postToUiThread() {
		// Does nothing until showBanner has run; the first call after that posts AddViewRunnable
		// to the UI thread, and later calls do nothing because bannerShown stays set.
		if (bannerReady && !bannerShown) {
			bannerShown = true;
			runOnUiThread(new AddViewRunnable(this));
		}
	}

	public void showAd() {
		// The ad is shown on the UI thread, so this may be called from the loop thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdBuddiz.showAd(SHGameActivity.this);
			}
		});
	}

	public void buyProduct(int index) {
		billing.purchaseSku(index);
	}

	// choice 1 is the Yes of the "not enough lives" dialog
	public void handleDialogChoice(int choice) {
		// Any other choice is ignored.
		if (choice == 1)
			buyProduct(1);
	}

	public void loginToFacebook() {
		// Set before the session opens, so onSessionStateChanged shows the feed dialog once it is
		// open.
		shareRequested = true;
		Session.openActiveSession(this, true, new FacebookSessionCallback(this));
	}

	public void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		if (session.isOpened()) {
			if (shareRequested) {
				Bundle params = new Bundle();
				params.putString("description", shareDescription);
				new WebDialog.FeedDialogBuilder(this, session, params)
						.setOnCompleteListener(new PostCompleteListener(this)).build().show();
			}
		} else {
			// A session that is not open clears both flags, so a later opening shows no dialog
			// unless loginToFacebook asks again.
			sharePosted = false;
			shareRequested = false;
		}
	}

	public void setShareDescription(String description) {
		shareDescription = description;
	}

	public Vibrator getVibrator() {
		return (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	// names the folder under data/ that holds the images; one folder serves every display
	public String getScreenSize() {
		return "normal";
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Sizes scale with the width by integer division: on a 320 px wide screen, text is 16, line
	 * spacing 20, title 22 and subtitle 17.
	 */
	public int getTextSize() {
		return getScreenWidth() / 20;
	}

	public int getLineSpacing() {
		return getScreenWidth() / 16;
	}

	public int getTitleSize() {
		return getScreenWidth() / 14;
	}

	public int getSubtitleSize() {
		return getScreenWidth() / 18;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty name when the package manager cannot find this app's own package.
			return "";
		}
	}

	// draws the engine's screen and hands it the touches
	class GameView extends View {

		/**
		 * Finds scrolls and flings in the raw touches that onTouchEvent feeds it.
		 */
		final GestureDetector gestures;

		GameView(Context context) {
			super(context);
			gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					return gameEngine.onScroll(e1, e2, distanceX, distanceY);
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					return gameEngine.onFling(e1, e2, velocityX, velocityY);
				}
			});
		}

		@Override
		protected void onDraw(Canvas canvas) {
			gameEngine.draw(canvas);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Every event reaches the detector first, so scrolls and flings are found even in the
			// down, move and up events handled below.
			gestures.onTouchEvent(event);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					return gameEngine.onTouchDown(event);
				case MotionEvent.ACTION_UP:
					return gameEngine.onTouchUp(event);
				case MotionEvent.ACTION_MOVE:
					return gameEngine.onTouchMove(event);
			}
			// Other actions, such as cancel or a second pointer's down or up, are consumed without
			// reaching the engine.
			return true;
		}
	}
}
