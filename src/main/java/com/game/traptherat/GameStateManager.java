package com.game.traptherat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the game as a numbered state machine and keeps progress in SharedPreferences. State 0
 * waits briefly, 1 loads resources one step per tick, 2 and 4 are timed screens, 5 animates the
 * board, 6 to 19 are menus, 18 builds a game screen, 20 runs classic mode and 21 runs puzzle mode.
 */
public class GameStateManager implements GameConstants {
	
	public GameRenderer renderer;
	/*Current game state, -1 before initialization*/
	public int state = -1;
	private boolean ready =false;  /*Set once all resources are loaded*/
	/**
	 * Index of the next loading step, 0 to 6. It is -1 until initialize() runs.
	 */
	private int initStep =-1;	
	private long startTime=0; /*Time at which the initialization started*/
	public int highestUnlockedLevel=-1; /*Highest level unlocked*/
	public int classicHighScore=0; /*Highest score achieved on Classic Mode*/
	public long classicTotalScore=0; /*Total score achieved on Classic Mode*/
	public int classicTotalPlayed=0; /*Total attempts on Classic Mode*/
	public int classicObjective=0; /*Current Objective on Classic*/
	public int starCount=0; /* current number of stars for current objective*/
	public int totalStars=0; /*Total number of stars the player has*/
	public int generatedStars=0; /*stars generated in current objective on Classic mode*/
	public int gameLives=0; /*Number of lives the player has*/
	public int runPoints=0; /*Points scored in the current run, reset by ClassicGameScreen*/
	private boolean paused; /*Game paused flag*/
	
	/*Tutorial flags*/
	public boolean puzzleTutorialShown;
	public boolean classicTutorialShown;
	public boolean holesTutorialShown=false; /*flag to indicate the tutorial on holes*/
	public boolean noHintTutorialShown=false;
	public boolean dogTutorialShown = false; /*flag to indicate dog appearance*/
	public boolean ratDualPathTutorialShown=false;
	
	//sound variables
	public boolean soundOn; /*Flag to tell whether sound was toggled*/
	public boolean vibrateOn;
	private SharedPreferences prefs;
	private String assetDir=null;
	private List <Bitmap> images; /*Holds bitmaps*/
	
	//Touch region handling
	public TouchRegions touchRegions;
	public boolean puzzleSelected = false;
	private String packMessage;
	/**
	 * One flag per classic objective, read from the "classicObjectives"+index keys.
	 */
	private boolean classicObjectives[]; //holds true/false states of current objectives completed/not
		
	public MenuScreen board; /*Houses the board object*/
	public ClassicGameScreen classicMode;
	public PuzzleGame puzzleMode;
	float screenWidth;	float screenHeight;	
	
	public boolean packUnlocked[];
	/**
	 * Indexed [pack][level] with 5 packs of 30 levels. It must match the loops in loadPreferences
	 * and resetPreferences.
	 */
	public boolean levelUnlocked[][];
	//This array holds statics for the puzzle mode
	//0-> score
	//1-> moves	
	public int scores[][];	
	//Temporary variables
	public String title=null;
	public String message=null;
	public int selectedOption=-1;
	//Points to the item array of the current menu
	public int [] menuItems=null;
	/**
	 * 0 while sound is enabled, 1 while it is disabled.
	 */
	public int  soundToggleState=0;
	
	public int remainingStars=0;
	public long stateStartTime=0; /*The time at which the state started*/
	private int nextMode; //the mode to be switched to at the end of a transition
	private static int mainMenuItems[] = {
		R.string.str_tutorial,
		R.string.str_stats, 
		R.string.str_reset
	};
	private static int subMenuItems[]= {
		R.string.str_classic,
		R.string.str_puzzle
	};
	private static int shopItems[] = {
		R.string.str_buy_500stars,
		R.string.str_buy_100lifes
	};
	
	/**
	 * Both thresholds are compared against pixel distance and absolute fling velocity in onSwipe.
	 */
	private int swipeMinDistance = 50;
	private int swipeMinVelocity = 25;
	
	private SHGameActivity activity;

	
	public GameStateManager(SHGameActivity acty) {
		this.activity = acty;
	}
 
	private void loadSounds() {
		
		List <MediaPlayer> soundsAndMusic=new ArrayList <MediaPlayer> (); /*These hold sound effects and music*/
		SoundPool pool; /*Sound pool for sound effects*/
	
		List <Integer> soundsAndMusicGroups= new ArrayList <Integer> (); /*Sound pool ids of the loaded effects*/
		
		/*Vibrator object*/
		 Vibrator v=activity.getVibrator();	
		
		/**
		 * Initialize the sound pool for up to 10 simultaneous streams
		 */
		pool = new SoundPool(10,AudioManager.STREAM_MUSIC,100);
		try {	
			// Index 0 is the track that updateMusic plays with playMusic(0).
			soundsAndMusic.add(MediaPlayer.create(activity, R.raw.theme)); /*Index 0 background music*/
					   
			//Read sound XML file from the assets and get a list of strings
            List <String> appSounds = null;
            appSounds = renderer.readSoundNames(activity.getAssets().open("data/sounds.xml"));
            for(String sound:appSounds){
                soundsAndMusicGroups.add(pool.load(activity.getAssets().openFd(sound),1));
            }
	
			/*Hand music, sound pool and vibrator to the sound engine*/
			renderer.setAudio(soundsAndMusic,pool,soundsAndMusicGroups,v);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void allocateArrays() {
		//Setup array for levels
		levelUnlocked = new boolean[5][30];
		// 150 rows give one row per level across 5 packs of 30.
		scores =new int[150][2];
		packUnlocked= new boolean[5];
		classicObjectives = new boolean[100];
	}

	private void resetPreferences() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isPuzzleTutorialShown", false);
		editor.putBoolean("isClassicTutorialShown", false);
		editor.putBoolean("isPuzzleTutorialShown_holes", false);
		editor.putBoolean("isPuzzleTutorialShown_no_hint",false);
		editor.putBoolean("isPuzzleTutorialShown_dog",false);
		editor.putBoolean("isPuzzleTutorialShown_rat_dual_path",false);
		//pack unlocking
		for(int pack=0;pack<packUnlocked.length;pack++)
		{
			// Pack 0 and level 0 of every pack start unlocked. These defaults match the ones
			// loadPreferences uses when a key is absent.
			if(pack ==0)
				editor.putBoolean("puzzlePackData"+pack, true);
			else
				editor.putBoolean("puzzlePackData"+pack, false);
		}
		//level unlocking
		for(int pack=0;pack<packUnlocked.length;pack++)
		{
			for(int level=0;level<30;level++)
			{
				if(level == 0)
					editor.putBoolean( "puzzleLevels"+pack+level, true);
				else
					editor.putBoolean( "puzzleLevels"+pack+level, false);
			}
		}
		
		editor.putInt("highest_unlocked_level", 0);
		for(int index=0;index<scores.length;index++)
		{
			editor.putInt("high_score"+index,0);
			editor.putInt("best_moves"+index, 0);
		}
		//reset classic objectives
		for(int index=0;index<classicObjectives.length;index++)
		{
			editor.putBoolean("classicObjectives"+index, false);
		}
		
		editor.putInt("classic_highScore",0);
		editor.putLong("classic_totalscore",0);
		editor.putInt("classic_totalplayed",0);
		editor.putInt("currentClassicObjective",0);
		editor.putInt("starCount",0);
		
		//classic stats
		editor.putInt("total_stars",0);
		editor.putInt("generated_stars", 0);
		// Lives go back to 9, the same default loadPreferences uses.
		editor.putInt("game_lives", 9);
		editor.commit();
		// Reloading after the commit makes the fields match what was just stored.
		loadPreferences();
	}

	private void saveSoundSettings(){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("sound_option", renderer.isSoundEnabled());
		editor.putBoolean("vibrate_option", renderer.isVibrationEnabled());
		editor.commit();
		
	}
	 
	/**
	 * Performs one loading step per update tick while in state 1, so the screen keeps drawing
	 * between steps. If a sleep is interrupted, the step is skipped and retried on the next tick
	 * because initStep is not advanced.
	 */
	private void runInitStep() {
		//Give other threads time to run
		try	{
			Thread.sleep(10);
			Thread.yield();
			/*Chain up each sequential step to load the next*/
			switch(initStep) {
				case 0:
					//initialize the activity's services
					activity.initServices();
					initStep++;
					break;
				case 1:
					//Initialize the typefaces here
					loadFonts();
					Thread.sleep(50);
					initStep++;
					break;
				case 2:
					//Initialize the bitmaps here
					loadImages();
					Thread.sleep(50);
					initStep++;
					break;
				/*All of the images are loaded by now*/
				case 3: 
					//Initialize sound files here
					loadSounds();
					Thread.sleep(50);
					initStep++;
					break;
				case 4: 
					//First allocate the arrays, then load the preferences
					allocateArrays();
					loadPreferences();
					Thread.sleep(50);
					initStep++;
					break;
				case 5: 
					//Initialize the touch regions
					touchRegions = new TouchRegions();
					Thread.sleep(50);
					
					initStep++;
					break;
				case 6:
					board.init();
					activity.showBanner();
					// ready is set before changeState so that the regions created in step 5 are
					// cleared on the way into state 2. initStep is not advanced because state 1
					// ends here.
					ready=true;
					changeState(2);
					break;
			}
		}	
		catch(InterruptedException e) {}
	}

	private void updateMusic() {
		//Handles sound state change and music pause
		/*Check if the sound engine is ready*/
		if(renderer != null && state > 5) {
			if(state <18 && !paused && soundOn) {
				renderer.playMusic(0);
			}
			/*During state change sequences sound will stop*/
			else renderer.pauseMusic();
		}
	}

	private void loadFonts() {
		try {
			/*Get a list of all fonts here*/
			List <String> appFonts = renderer.readFontNames(activity.getAssets().open("data/fonts.xml"));
			/*Set the font pointer here*/
			Typeface[] appFontsObj = new Typeface[appFonts.size()];
			for(int index=0;index<appFontsObj.length;index++){
				System.out.println(appFonts.get(index));
				appFontsObj[index] = Typeface.createFromAsset(activity.getAssets(), appFonts.get(index));
			}
			renderer.setTypefaces(appFontsObj);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loadImages() {
		try {
			 // The screen size string selects the subfolder under data/ from which frames and
			 // images are read.
			 assetDir = activity.getScreenSize();
			 images=new ArrayList <Bitmap> (); 
			 renderer.loadFrames(activity.getAssets().open("data/"+assetDir+"/image_data.xml"));
			 List <String> layerPics = null;
			 layerPics = renderer.readImageNames(activity.getAssets().open("data/"+assetDir+"/images.xml"));  /*Read image sources into the list*/
			 // The list is handed over before the bitmaps are added through addBitmap.
			 renderer.setBitmaps(images);
			 for(String px:layerPics) {
				 InputStream stream = activity.getAssets().open(px);
				 renderer.addBitmap(stream);
			 }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void initialize() {
		screenWidth=activity.getScreenWidth();
		screenHeight=activity.getScreenHeight();
		board = new MenuScreen(activity); //Initialize main board
		state=0;  /*Set initial state of the game*/
		// The renderer must exist before any loading step, since fonts, images, sounds and
		// preferences all go through it.
		renderer=new GameRenderer();/*Initialize the renderer*/
		initStep=0;  /*Set engine stage to 0,1... (the steps are resources)*/
		// State 0 in update() measures its delay from this time.
		startTime=System.currentTimeMillis();
		ready=false;
		//Set pause flags here
		paused=false;
	}	

	// Managing the touch events from the surface view
	public void handleBoardTap(float x, float y) {
		//This method handles tap events on the level grid
		for(int sIndex=0;sIndex<5;sIndex++) {
			if(x>=board.gridX+board.gridCellWidth*sIndex &&
			   x<=board.gridX+board.gridCellWidth*(sIndex+1)) {
				board.touchPosition[1]=sIndex;
			}	
		}
		for(int sIndex=0;sIndex<6;sIndex++) {
			if(y>=board.gridY+board.gridCellHeight*sIndex &&
			   y<=board.gridY+board.gridCellHeight*(sIndex+1)) {
				board.touchPosition[0]=sIndex;
			}	
		}
		// gridNumbers holds 1-based level numbers, so levelOffset is 0-based.
		board.levelOffset=gridNumbers[board.touchPosition[0]][board.touchPosition[1]]-1;
		//The board.levelOffset reflects position where level selected
		if(isLevelUnlocked(board.packIndex,board.levelOffset)) 
		{
			//Show the statistics of the selected level
			changeState(17);
		}
		else {
			showUnavailable();			
		}
	}

	public void saveClassicObjective(int index)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("classicObjectives"+index, true);
		editor.commit();
		loadPreferences();
	}

	public void saveLevelUnlocked(int pack,int level)
	{
		// Flattens pack and level into one index. For example, pack 2 level 5 gives 65.
		highestUnlockedLevel=pack*30+level;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("puzzleLevels"+pack+level, true);
		
		editor.putInt("highest_unlocked_level", highestUnlockedLevel);
		editor.commit();
		loadPreferences();
	}

	public void saveHighScore(int pack,int level,int score)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("high_score"+level, score);
		
		editor.commit();
		loadPreferences();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Not handled
	}

	public void update(long elapsed) {
		//Modulate the actual game logic
		switch(state) {
			case 0:
				// Gives the first screen 1.5 seconds before loading starts.
				if(System.currentTimeMillis()-startTime>1500) { //Wait one and a half seconds before starting
					changeState(1);
				}
				break;
			case 1:
				runInitStep();
				break;
			case 2:
				// States 2 and 4 each last 3 seconds from the stateStartTime set in changeState.
				if(System.currentTimeMillis()- stateStartTime>3000) {
					changeState(4);	
				}
				break;
			case 4:
				if(System.currentTimeMillis()- stateStartTime>3000) {
					changeState(5);	
				}
				break;
			case 5:
				board.updateAnimation();
				break;
			case 20: /*classic game*/
				classicMode.update(elapsed);
				break;
			case 21: /*puzzle game*/
				puzzleMode.update(elapsed);
			break;
		}	
		updateMusic();
}	

	public void draw(Canvas c) {
		try	{
			board.draw(c);
		} 
		catch(Exception e) {}
	}

	
	public void showAlert(String title,String msg) {
		AlertDialog.Builder builder= new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		// The dialog cannot be cancelled, so only the button closes it.
		builder.setPositiveButton("OK",new NeutralClickListener(this));
		builder.show();
	}
	
	public void showConfirm(String title,String msg,String pos,
			String neg) {
		AlertDialog.Builder builder= new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(pos,new ConfirmClickListener(this));
		builder.setNegativeButton(neg, new EmptyClickListener(this));
		builder.show();
	}

	public void savePuzzleTutorialShown(boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isPuzzleTutorialShown", value);
		editor.commit();
		loadPreferences();
	}

	public boolean onTouchDown(MotionEvent event) {
		if(ready){
			int region;
			// The raw region index is converted below for the menu states.
			region=touchRegions.regionAt((int)event.getX(), (int)event.getY()); //Determine if touch is on region
			//Transform one event to another
			switch(state) {
				case 6: /*main menu*/
				case 7: /*settings*/
				case 11: /*tutorials*/
				case 12: /*statistics*/
				case 15: /*puzzle pack selection*/
				case 19: /*buy stars*/
					// Region ids start at 7, so the first item of a menu becomes option 0.
					region-=7;
					selectedOption=region;
					break;
				case 8: /*help page*/
				
					switch(region) {
						case 8:
						case 9:
							changeState(9);
							break;
					}
					break;
				case 9: /*about page*/
					switch(region) {
						case 8:
						case 9:
							changeState(8);
							break;
				}
				break;
				case 16: /*level grid of a pack*/
					if(event.getX() >= board.gridX &&
						event.getX() <= (board.gridX+board.gridCellWidth*5) &&
						event.getY() >= board.gridY &&
						event.getY() <=(board.gridY+board.gridCellHeight*6)) {
						handleBoardTap(event.getX(),event.getY());
					}
					break;
				case 20:
					classicMode.onTouchDown(event);
					break;
				case 21:
					puzzleMode.onSingleTap(event);
					break;
			}
		}
		return true;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		//SCROLL Method for the screen
		boolean value=false;
		switch(getState())
		{
			case 8:
			case 9:
				value=board.onScroll(distanceX, distanceY);
				break;
			case 20:
			 	value=classicMode.onScroll(distanceX, distanceY);
			 	break;
		}
		return value;
	}

	public int getHighScore(int index)
	{
		return scores[index][0];
	}

	public void loadPreferences()
	{
		// The preferences handle is fetched again on every load, so the save methods always use
		// the current one.
		prefs = activity.getSharedPreferences("SEVENH_CTR",Activity.MODE_PRIVATE);
		soundOn=prefs.getBoolean("sound_option", true);
		vibrateOn=prefs.getBoolean("vibrate_option", true);
		renderer.setSoundEnabled(soundOn);
		renderer.setVibrationEnabled(vibrateOn);
		puzzleTutorialShown=prefs.getBoolean("isPuzzleTutorialShown", false);
		classicTutorialShown=prefs.getBoolean("isClassicTutorialShown", false);
		holesTutorialShown = prefs.getBoolean("isPuzzleTutorialShown_holes",false);
		noHintTutorialShown = prefs.getBoolean("isPuzzleTutorialShown_no_hint",false);
		dogTutorialShown = prefs.getBoolean("isPuzzleTutorialShown_dog",false);
		ratDualPathTutorialShown = prefs.getBoolean("isPuzzleTutorialShown_rat_dual_path",false);
		//get pack unlock and level unlock states for each pack
		for(int pack=0;pack<packUnlocked.length;pack++)
		{
			if(pack ==0)
				packUnlocked[pack] = prefs.getBoolean("puzzlePackData"+pack, true);
			else
				packUnlocked[pack] = prefs.getBoolean("puzzlePackData"+pack, false);
		}
		//level unlocking

		for(int pack=0;pack<packUnlocked.length;pack++)
		{
			for(int level=0;level<30;level++)
			{
				if(level == 0)
					levelUnlocked[pack][level] = prefs.getBoolean( "puzzleLevels"+pack+level, true);
				else
					levelUnlocked[pack][level] = prefs.getBoolean( "puzzleLevels"+pack+level, false);
			}
		}
		highestUnlockedLevel=prefs.getInt("highest_unlocked_level", 0);
		for(int index=0;index<scores.length;index++)
		{
			scores[index][0] = prefs.getInt("high_score"+index,0);
			scores[index][1] = prefs.getInt("best_moves"+index,0);
		}
		//Get objectives state
		for(int index=0;index<classicObjectives.length;index++)
		{
			classicObjectives[index] = prefs.getBoolean("classicObjectives"+index,false);
		}
		classicHighScore=prefs.getInt("classic_highScore",0);
		classicTotalScore=prefs.getLong("classic_totalscore",0);
		classicTotalPlayed=prefs.getInt("classic_totalplayed",0);
		classicObjective=prefs.getInt("currentClassicObjective",0);
		starCount=prefs.getInt("starCount",0);
		//Get the stats
		totalStars=prefs.getInt("total_stars",0);
		generatedStars=prefs.getInt("generated_stars", 0);
		gameLives=prefs.getInt("game_lives", 9);
	}

	public void saveBestMoves(int mode,int index, int moves)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("best_moves"+index, moves);
		
		editor.commit();
		loadPreferences();
	}

	public void saveClassicTutorialShown(boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isClassicTutorialShown", value);
		editor.commit();
		loadPreferences();
	}

	public boolean isLevelUnlocked(int packIndex,int levelIndex)
	{
		// Takes the level modulo 30, so a flattened index also works. For example, 65 reads level
		// 5 of the given pack.
		return levelUnlocked[packIndex][levelIndex%30];
	}

	public boolean onTouchUp(MotionEvent event) {
		int region;
		if(ready){
			region=touchRegions.regionAt((int)event.getX(), (int)event.getY()); //Determine if touch is on region
			switch(state) {
				case 6: /*main menu*/
					if(region!=-1) {
						handleMainMenu();
					}
					break;
				case 7: /*settings*/
					if(region!=-1) {
						handleTutorialMenu();
					}
					break;
				case 11: /*tutorials*/
					if(region!=-1) {
						selectClassic();
					}
					break;
				case 12: /*statistics*/
					if(region!=-1) {
						selectStats();
					}
					break;
				case 13: /*reset*/
					// Region 5 is the only choice on the reset screen.
					if(region==5) { //This is the code for the only choice here NEUTRAL
						resetPreferences();
						changeState(6);
					}
					break;
				case 15: /*puzzle pack selection*/
					if(region!=-1) {
						handlePackSelect();
					}
					break;
				case 19: /*buy stars*/
					if(region!=-1) {
						selectBuyStars();
					}
					break;
				case 20:
					classicMode.onTouchUp(event);
					break;
				case 21:
					puzzleMode.onTouchUp(event);
					break;
			}
			// Cleared after every release so one press acts at most once.
			selectedOption=-1; /*Reset the selected option back to -1*/
		}
		return true;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		//FLING Method for the screen
		boolean value=true;
		switch(getState())
		{
			case 8:
			case 9:
				value=onSwipe(e1,e2,velocityX, velocityY);
				break;
			case 21: 
				 value=puzzleMode.onFling(e1, e2, velocityX, velocityY);
				break;

		}

		return value;
	}

	public int getBestMoves(int index)
	{
		return scores[index][1];
	}

	public void saveStats()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("total_stars", totalStars);
		editor.putInt("generated_stars", generatedStars);
		editor.putInt("starCount", starCount);
		// No reload follows, since the fields already hold the values written.
		editor.commit();
	}

	public boolean onTouchMove(MotionEvent event) {
		if(ready){
			switch(state) {
				default:break;  /*No state reacts to finger moves*/
			}
		}
		return true;
	}

	public boolean onSwipe(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result=false;
		// Only horizontal movement counts. For example, moving 120 px at velocityX -300 and
		// velocityY 40 passes all three checks and switches between help (8) and about (9).
		float deltaX = Math.abs(e1.getX() - e2.getX());
        float swypeX = Math.abs(velocityX);
        float swypeY = Math.abs(velocityY);

        if ( swypeX > swipeMinVelocity && deltaX > swipeMinDistance && swypeX > swypeY ) {
        	changeState(getState()==9?8:9);
        	result=true;
        }
        return result;
	}

	public void saveLives()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("game_lives", gameLives);
		editor.commit();
	}
	
	public void savePackUnlocked(int index)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("puzzlePackData"+index, true);
		editor.commit();
		loadPreferences();
	}
	
	public void saveClassicStats()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("classic_highScore",classicHighScore);
		editor.putLong("classic_totalscore", classicTotalScore);
		editor.putInt("classic_totalplayed", classicTotalPlayed);
		editor.commit();
	}

	public boolean hasHighScore(int index)
	{
		return(scores[index][0]>0);
	}
	
	public void saveClassicProgress()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentClassicObjective",classicObjective);
		editor.putInt("starCount",starCount);
		editor.commit();
		loadPreferences();
	}

	public boolean isPackUnlocked(int index)
	{
		return packUnlocked[index];
	}
	
	public void savePuzzleTutorials()
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isPuzzleTutorialShown_holes", holesTutorialShown);
		editor.putBoolean("isPuzzleTutorialShown_no_hint", noHintTutorialShown);
		editor.putBoolean("isPuzzleTutorialShown_dog", dogTutorialShown);
		editor.putBoolean("isPuzzleTutorialShown_rat_dual_path", ratDualPathTutorialShown);
		editor.commit();
	}
	
	public void setState(int newState) {
		state = newState;
	}
	
	public void updatePackMessage()
	{
		// Each band of 10 objectives offers the next pack once the last level (29) of the previous
		// pack is unlocked. For example, objective 15 offers pack 1. Inside a band where the
		// condition fails, the previous message is kept. Objectives below 10 or from 50 up clear
		// it.
		if(classicObjective>=10 && classicObjective<20)
		{
			if(!isPackUnlocked(1) && isLevelUnlocked(0, 29))
				packMessage = renderer.replaceChar(activity.getString(R.string.str_pack_available),activity.getString(R.string.str_medium_pack), '%');
		}else if(classicObjective>=20 && classicObjective<30)
		{
			if(!isPackUnlocked(2) && isLevelUnlocked(1, 29))
				packMessage = renderer.replaceChar(activity.getString(R.string.str_pack_available),activity.getString(R.string.str_hard_pack), '%');
		}else if(classicObjective>=30 && classicObjective<40)
		{
			if(!isPackUnlocked(3) && isLevelUnlocked(2, 29))
				packMessage = renderer.replaceChar(activity.getString(R.string.str_pack_available),activity.getString(R.string.str_expert_pack), '%');
		}else if(classicObjective>=40 && classicObjective<50)
		{
			if(!isPackUnlocked(4) && isLevelUnlocked(3, 29))
				packMessage = renderer.replaceChar(activity.getString(R.string.str_pack_available),activity.getString(R.string.str_champion_pack), '%');
		}else
			packMessage="";
	}

	// State change triggers launched here
		public void changeState(int newState) {
			//Method change state 
			if(ready) {
				// The regions exist only once loading has finished, so the clear is skipped while
				// ready is false.
				touchRegions.clearRegions(); /*Always clear up the regions if game state change*/
			}
			if(newState==18) {
				// State 18 is set first because the nested changeState(20) or changeState(21)
				// below must overwrite it. The final setState is skipped for 18 so it does not
				// undo that.
				setState(newState); //State has to be set for the following method to load
			}
			switch(newState) {
				case 2:
				case 3:
				case 4:
				case 5:
					// These states are timed from this moment by update().
					stateStartTime=System.currentTimeMillis();
					break;
				case 6: /*main menu*/
					soundToggleState=renderer.isSoundEnabled()?0:1;
					break;
				case 7: /*settings*/
					title=activity.getString(R.string.str_settings).toUpperCase();
					menuItems=mainMenuItems;
					break;
				case 8: /*help page*/
					board.prepareHelp();
					break;
				case 9: /*about page*/
					board.prepareAbout();
					break;
				case 10: /*exit*/
					title=activity.getString(R.string.str_exit);
					message=activity.getString(R.string.str_exit_conf);
					break;
				case 11: /*tutorials*/
					title=activity.getString(R.string.str_tutorial).toUpperCase();
					menuItems=subMenuItems;
					break;
				case 12: /*statistics*/
					title=activity.getString(R.string.str_stats).toUpperCase();
					menuItems=subMenuItems;
					break;
				case 13: /*reset*/
					title=activity.getString(R.string.str_reset);
					message=activity.getString(R.string.str_reset_confirm);
					break;
				case 14: /*classic statistics*/
					title=activity.getString(R.string.str_classic_statistics).toUpperCase();
					board.buildStatsLines();
					break;
				case 15: /*puzzle pack selection*/
					title=activity.getString(R.string.str_puzzle_pack_select).toUpperCase();
					menuItems=packNames;
					break;
				case 16: /*level grid of a pack*/
					//reload preferences
					loadPreferences();
					break;
				case 17: /*puzzle statistics*/
					title=activity.getString(R.string.str_puzzle_statistics).toUpperCase();
					board.buildPuzzleStatsLines();
					break;
				case 18: /*game loading*/
					// nextMode must be set before entering state 18. Any other value leaves the
					// state at 18 with no game built.
					switch(nextMode)
					{
						case 20:
							classicMode = new ClassicGameScreen(activity,renderer);
							changeState(20);
							break;
						case 21:
							puzzleMode = new PuzzleGame(activity, renderer);
							changeState(21);
							break;
					}
					break;
				case 19: /*buy stars*/
					title=activity.getString(R.string.str_buy_stars).toUpperCase();
					menuItems=shopItems;
					break;
			}
			if(newState!=18)
				setState(newState);
				
		}

		public void onPause() {
			
			// updateMusic sees this flag on the next tick and pauses the music.
			paused = true;
			switch(getState())
			{
				case 20:
					//pause the game
					if(classicMode != null)
						classicMode.pause();
					break;
				case 21:
					if(puzzleMode != null)
						puzzleMode.pause();
					break;
			}
			
		}
		
		public void onPurchaseSuccess(int productID)
		{
			String str="";
			switch(productID)
			{
				case 0:
					// productPrices is indexed by product id. An unknown id still shows the alert,
					// with an empty message, and saves.
					totalStars += productPrices[0];
					str = productPrices[0]+ " stars added to your total stars";
					break;
				case 1:
					gameLives += productPrices[1];
					str = productPrices[1]+ " lives added to your total lives";
					break;
			}
			showAlert("Purchase success", str);
			saveStarsAndLives();
		}
		
		public void onResume() {
			paused=false; 
		}

		public void onPurchaseCancelled(int productID)
		{
			String str="No money deducted";
			showAlert("Purchase cancelled", str);
		}
		
		public void onStart() {}

		public void onPurchaseError(int productID)
		{
			String str="Something went wrong with your purchase. Please report us.";
			showAlert("Purchase Error", str);
		}
		
		/* Get the current state of the game*/
		public int getState() {return state;}

		public void selectClassic() {
			if(selectedOption!=-1) {
				switch(selectedOption) {
					case 0: 
						// Marks the classic tutorial as not shown, so the game starts with it
						// again.
						saveClassicTutorialShown(false);
						loadPreferences();
						if(renderer.isMusicPlaying())
							renderer.pauseMusic();
						nextMode = 20;
						changeState(18);
						break;
					case 1:
						puzzleSelected=true;
						// Marks the puzzle tutorial as not shown, so the game starts with it
						// again.
						savePuzzleTutorialShown(false);
						loadPreferences();
						
						if(renderer.isMusicPlaying())
							renderer.pauseMusic();
						nextMode = 21;
						changeState(18);
						break;
				}
				selectedOption=-1;
			}
		}

		public void selectStats() {
			if(selectedOption!=-1) {
				switch(selectedOption) {
				case 0:
					changeState(14);
					break;
				case 1:
					changeState(15);
					break;
				}
				selectedOption=-1;
			}
		}
		public void selectBuyStars() {
			if(selectedOption!=-1) {
				switch(selectedOption) {
					case 0:
						activity.buyProduct(0);
						break;
					case 1:
						activity.buyProduct(1);
						break;
				}
				selectedOption=-1;
			}
		}
		
		public void rewardFacebookStars()
		{
			totalStars += 5;
			String str="Earned 5 stars successfully";
			showAlert("Posted on Facebook wall", str);
			saveStarsAndLives();
		}
		
		public void rewardFacebookLives()
		{
			gameLives += 3;
			String str="Earned 3 lives successfully";
			showAlert("Posted on Facebook wall", str);
			saveStarsAndLives();
		}
		
		public void saveStarsAndLives()
		{
			//save to preferences here
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("total_stars", totalStars);
			editor.putInt("game_lives", gameLives);
			editor.commit();
		}
		
		public void handleMainMenu() {
			if(selectedOption!=-1) {
				switch(selectedOption) {
					case 0: 
						if(renderer.isMusicPlaying())
							renderer.pauseMusic();
						nextMode = 20;
						changeState(18);
						break;
					case 1:
						if(renderer.isMusicPlaying())
							renderer.pauseMusic();
						puzzleSelected=false;
						nextMode = 21;
						changeState(18);
						break;
					case 2:
						//Use method sound toggle here 
						renderer.setSoundEnabled(!renderer.isSoundEnabled());
						if(renderer.isMusicPlaying())
							renderer.pauseMusic();
						// The new sound setting is written right away rather than only on exit.
						soundToggleState=renderer.isSoundEnabled()?0:1;
						saveSoundSettings();
						break;
					case 3:
						changeState(7);
						break;
					case 4: 
						changeState(9);
						break;
					case 5:
						changeState(19);
						if(renderer.isMusicPlaying())
							renderer.pauseMusic();
						break;
					case 6:
						if(renderer.isMusicPlaying())
							renderer.pauseMusic();
						changeState(10);
						break;
				}
				selectedOption=-1;
			}
		}

		public void handleTutorialMenu() {
			if(selectedOption!=-1) {
				switch(selectedOption) {
					case 0: 
						changeState(11);
						break;
					case 1:
						changeState(12);
						break;
					case 2: 
						// The confirm dialog opens while the state is still 7, so onConfirm treats
						// it as a reset.
						showConfirm(activity.getString(R.string.str_reset), 
									activity.getString(R.string.str_reset_confirm),
									activity.getString(R.string.str_yes),
									activity.getString(R.string.str_no));
						break;
				}
				selectedOption=-1;
			}
		}

		public void handlePackSelect() {
			int pack=-1;
			if(selectedOption!=-1) {
				switch(selectedOption) {
					// The cases fall through on purpose. The first case reached sets pack to the
					// option number, and later cases see pack != -1 and leave it alone. For
					// example, option 2 gives pack 2.
					case 0: 
						pack=0;
					case 1:
						if(pack==-1) pack=1;
					case 2:
						if(pack==-1) pack=2;
					case 3:
						if(pack==-1) pack=3;
					case 4:
						if(pack==-1) pack=4;	
						if(isPackUnlocked(pack))
						{
							board.packIndex=pack;
							selectedOption=-1;
							changeState(16);
						} else
							showUnavailable();
						break;
				}
				selectedOption=-1;
			}
		}

		public void showUnavailable()
		{
			InfoDialog customAlert = new InfoDialog(activity);
			customAlert.show();			
		}
	public void onBackPressed() {
		// we need to switch using the state cases here		
		switch(getState()) {
			case 6: /*main menu: ask to exit*/
				if(renderer.isMusicPlaying())
					renderer.pauseMusic();
				// The confirm dialog opens in state 6, so onConfirm treats it as an exit.
				showConfirm(activity.getString(R.string.str_exit), 
							activity.getString(R.string.str_exit_conf),
							activity.getString(R.string.str_yes),
							activity.getString(R.string.str_no));
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 19:
				changeState(6);
				break;
			case 11:
			case 12:
			case 13:
				changeState(7);
				break;
			case 14:
			case 15:
				changeState(12);
				break;
			case 16:
				changeState(15);
				break;
			case 17:
				changeState(16);
				break;
			case 20:
				classicMode.onBack();
				break;
			case 21:
				puzzleMode.onBack();
				break;
		}
	}
	
	public void onConfirm() {
		// The action depends on the state at the moment of confirmation, not on which dialog was
		// shown.
		switch(getState()) {
			case 6: //Exit confirmed
				// Sound settings are stored before the activity finishes.
				saveSoundSettings();
				activity.finish();
				break;
			case 7: //Reset confirmed
				resetPreferences();
				changeState(6);
				break;
			case 20:
				classicMode.onLeave();
				break;
			case 21:
				puzzleMode.onLeave();
				break;
		}
	}

}
