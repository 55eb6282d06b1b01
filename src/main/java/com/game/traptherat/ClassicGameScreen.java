/*
 * Runs a timed tap game on a grid as a numbered state machine: one random tile appears at a time,
 * and the player must tap the tiles that isNormalTile accepts before moveDelay runs out, while
 * avoiding the ones isSpecialTile accepts. update advances each state's timer, draw picks a
 * renderer for the state, and the touch, back and pause handlers move between states through
 * enterState. spawnTile is the hub of play: it tests the objective with checkGoal, then places the
 * next tile and returns to state 3. Objectives below 100 read their requirement rows from the
 * level tables, while 100 and above plays without an objective.
 */
package com.game.traptherat;

import android.app.AlertDialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Random;

/**
 * The implemented interfaces supply the unqualified tables used below, such as levelFirstTable,
 * backgroundColor, objectiveTargets, mainMenuTexts and confirmExitTexts.
 */
public class ClassicGameScreen implements LevelTables, Palettes, GameConstants {

	/**
	 * Start of the current timed phase in wall-clock milliseconds. spawnTile, startSlide and
	 * enterState for states 6 and 8 reset it, and update measures elapsed time from it.
	 */
	private long moveStartTime;
	/**
	 * How long a tile waits before it counts as missed. spawnTile cuts 25 ms per tile while the
	 * value is above 750, so starting from 1300 it reaches the 750 floor after 22 tiles.
	 * resetLevelState restores 1300.
	 */
	private long moveDelay = 1300L;
	/**
	 * Top-left corner of the transition animation, set in enterState(2) so the frame is centred
	 * horizontally over the grid and vertically on the screen.
	 */
	private float flashX, flashY;
	/**
	 * Top-left of the row of move icons and the gap between icons; all three stay -1 until
	 * initLayout computes them from bitmap 26.
	 */
	private int iconX = -1;
	private int iconY = -1;
	private int iconSpacing = -1;
	/**
	 * These sizes are only starting values; initLayout replaces the screen size, grid shape, cell
	 * size and mascot position before anything is drawn.
	 */
	private int screenWidth = 240;
	private int screenHeight = 320;
	private int rows = 4;
	private int cols = 3;
	private int cellWidth = 50;
	private int cellHeight = 60;
	/**
	 * Cell contents indexed [row][col]: -1 marks an empty cell, and any other value is a tile
	 * number that is drawn as a frame of column 11. spawnTile leaves exactly one cell filled.
	 */
	private int[][] board;
	/**
	 * Right-aligns the grid with a 2-pixel margin. It is computed here from the default sizes and
	 * again in initLayout from the real ones.
	 */
	private int gridX = this.screenWidth - this.cellWidth * this.cols - 2;
	/**
	 * Subtraction binds tighter than the shift, so this is (height - grid height) / 2, which
	 * centres the grid vertically.
	 */
	private int gridY = this.screenHeight - this.cellHeight * this.rows >> 1;
	private int mascotX = 35;
	private int mascotY = this.screenHeight >> 1;
	/**
	 * Base spacing unit for text and panels; initLayout copies it from board.lineSpacing.
	 */
	private int gap = 12;
	/**
	 * Scratch rectangle that drawTutorial reuses for each blinking highlight outline.
	 */
	private int highlightLeft = 0;
	private int highlightTop = 0;
	private int highlightRight = 0;
	private int highlightBottom = 0;
	/**
	 * Current screen state. update, draw, the touch handlers, pause and onBack all switch on it,
	 * and enterState writes it last.
	 */
	public int state = -1;
	/**
	 * State that was active before the latest enterState. It is read only in state 10, to tell
	 * whether the run ended by running out of moves or after a special tile.
	 */
	private int previousState = -1;
	/**
	 * Tutorial page from 0 to 5; a touch-up on page 5 finishes the tutorial.
	 */
	private int tutorialStep = -1;
	/**
	 * blinkOn flips every 600 ms in drawTutorial, so the highlight outlines flash.
	 */
	private boolean blinkOn = false;
	private long blinkTime = 0L;
	/**
	 * Bounds of the tutorial text panel, recomputed by drawPanelFrame for each tutorial page.
	 */
	private int panelLeft,  panelTop;
	private int panelRight, panelBottom;
	/**
	 * Shared Paint created in initBoard. The draw methods change its colour, style and stroke
	 * width before each use, so no setting carries over between them.
	 */
	private Paint paint;
	/**
	 * Cell that holds the current tile; spawnTile picks it, and the miss, slide and finishRun
	 * logic read the tile through it.
	 */
	private int cursorRow = 0;
	private int cursorCol = 0;
	/**
	 * Misses left in the run. finishRun lowers it, drawMovesLeft draws one icon per remaining
	 * miss, and at zero the state 3 tick moves to state 10.
	 */
	private int movesLeft = 3;
	/**
	 * Value of the last spawned tile, excluded on the next spawn so the same tile never appears
	 * twice in a row.
	 */
	private int currentTile = 0;
	/**
	 * Start and end of the slide animation, taken from the tile's cell and the mascot's centre;
	 * slideX and slideY hold the current interpolated position.
	 */
	private int slideStartX = -1;
	private int slideStartY = -1;
	private int slideEndX = -1;
	private int slideEndY = -1;
	private int slideX = -1;
	private int slideY = -1;
	/**
	 * Position of the tile sliding toward the mascot after a special tile is tapped. At -1000 the
	 * tile is drawn off screen until update positions it.
	 */
	private int missX = -1000;
	private int missY = -1000;
	/**
	 * Set by endGame; it picks the caught message in drawResult and the first summary line in
	 * endless mode.
	 */
	private boolean caughtByDog = false;
	private long transitionStart = 0L;
	/**
	 * Frame of column 27 shown during the transition; updateTransition advances it from 0 to 3.
	 */
	private int flashFrame = -1;
	private int score = 0;
	/**
	 * Tap tallies for the tiles listed in typeAValues and typeBValues, indexed like those arrays.
	 * count is the total, run is the current streak and bestRun is the longest streak. checkGoal
	 * reads slot objective / 10.
	 */
	private int countA[] = new int[10];
	private int runA[] = new int[10];
	private int bestRunA[] = new int[10];
	private int countB[] = new int[10];
	private int runB[] = new int[10];
	private int bestRunB[] = new int[10];
	/**
	 * Set by checkGoal when every requirement is met. It picks the success paths in spawnTile,
	 * enterState(11) and drawResult, and resetLevelState clears it.
	 */
	private boolean levelComplete = false;
	/**
	 * Highest tile number that can spawn for each group of ten objectives; for example objectives
	 * 10 to 19 spawn tiles 0 to 6. Each entry is a multiple of 3, so the top tile of a group is
	 * always a special tile.
	 */
	private int[] maxTileValue = new int[] { 3, 6, 9, 12, 15, 15, 15, 15, 15, 15 };
	/**
	 * Tile number that counts toward countA for each objective group. Values repeat across groups,
	 * so tapping tile 10 raises slots 3, 5 and 9 together.
	 */
	private int typeAValues[] = { 1, 4, 7, 10, 13, 10, 7, 13, 4, 10 };
	/**
	 * Tile number counted as type B for each group. No value appears in both lists, so a tile
	 * feeds at most one of the two tallies.
	 */
	private int typeBValues[] = { 2, 5, 8, 11, 14, 14, 11, 5, 2, 8 };
	/**
	 * Layout unit equal to one eighth of bitmap 22's height. It sets border widths, corner radii
	 * and the HUD's top offset.
	 */
	private int unit = 0;
	/**
	 * Last grid cell hit, stored as [row, col], with -1 meaning no cell; handleGridTouch fills it
	 * and touch-up in play states clears it.
	 */
	int [] touchedCell = new int[2];
	SHGameActivity activity;
	private GameRenderer drawer;
	/**
	 * Objective list geometry, set in layoutObjectives: the horizontal extent, card height, gap
	 * between cards, icon x, running text y and the clip band.
	 */
	private int listLeft;
	private int listWidth;
	private int rowHeight;
	private int rowGap;
	private int rowIconX;
	private int listCursorY;
	private int clipTop;
	private int clipBottom;
	/**
	 * Lines shown by drawSummary. The last entry is the label drawn on the action button.
	 */
	private String summaryLines[];
	/**
	 * Recomputed by drawHud every frame from objective % 10; it decides whether the centre HUD
	 * bitmap is drawn.
	 */
	private boolean showCounters = false;
	/**
	 * Endless mode's background colour, and the palette index that beginLevel rolled and drawBoard
	 * uses for the cell frames.
	 */
	private int endlessColor = 0;
	private int endlessGroup = 0;
	/**
	 * One text per objective from 0 to 99, indexed by classicObjective.
	 */
	private String[] objectiveTexts;

	/**
	 * Builds the screen and chooses the first state. The tutorial comes first until it has been
	 * shown; after that an objective card is shown, or endless play starts at once.
	 */
	public ClassicGameScreen (SHGameActivity activity,GameRenderer drawer) {
		this.activity = activity;
		this.drawer = drawer;
		// initLayout must run first, because initBoard sizes the board from rows and cols and
		// spawnTile needs the grid.
		initLayout();
		initBoard();
		// spawnTile sets state 3 directly; the calls below then replace that with the starting
		// state.
		spawnTile();
		if (activity.gameEngine.classicTutorialShown) {
			if (activity.gameEngine.classicObjective < 100) {
				enterState(1);
			} else {
				beginLevel();
			}
		} else {
			enterState(0);
		}
	}

	/**
	 * Draws a value from min to max inclusive, so (0, 9) gives one of ten values. A new Random is
	 * made on every call.
	 */
	public static int randomInRange(int min, int max) {
		Random r = new Random();
		int value = r.nextInt(max - min + 1) + min;
		return value;
	}

	/**
	 * Draws from min to max inclusive and tries again by recursion until the value differs from
	 * exclude.
	 */
	public static int randomInRangeExcluding(int min, int max, int exclude) {
		Random r = new Random();
		int value = r.nextInt(max - min + 1) + min;
		if (value == exclude)
			return randomInRangeExcluding(min, max, exclude);
		return value;
	}
	
	/*
	 * Marks the current objective as reached when every requirement of its table row is met.
	 */
	private void checkGoal(int currentLevel) {
		// Folds the live streaks into the bests first, so a streak still in progress can meet a
		// run requirement.
		updateBests();
		// The tens digit selects the table and the units digit selects its row; for example
		// objective 23 reads levelThirdTable[3] and counter slot 2. The row's columns are minimums
		// for score, countA, countB, bestRunA, bestRunB and starCount, in that order.
		switch (currentLevel / 10) {
		case 0:
			if(score >= levelFirstTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelFirstTable[(currentLevel % 10)][1] 
					&& countB[currentLevel / 10] >= levelFirstTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelFirstTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelFirstTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelFirstTable[(currentLevel % 10)][5]) {
					// Saves the objective number while it is still unchanged; the increment
					// happens later, in enterState(11).
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 1:
			if(score >= levelSecondTable[(currentLevel % 10) ][0]) {
				if(countA[currentLevel / 10] >= levelSecondTable[(currentLevel % 10) ][1]
					&& countB[currentLevel / 10] >= levelSecondTable[(currentLevel % 10) ][2]
					&& bestRunA[currentLevel / 10] >= levelSecondTable[(currentLevel % 10) ][3]
					&& bestRunB[currentLevel / 10] >= levelSecondTable[(currentLevel % 10) ][4]
					&& activity.gameEngine.starCount >= levelSecondTable[(currentLevel % 10) ][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 2:
			if(score >= levelThirdTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelThirdTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelThirdTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelThirdTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelThirdTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelThirdTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 3:
			if(score >= levelFourthTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelFourthTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelFourthTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelFourthTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelFourthTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelFourthTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 4:
			if(score >= levelFifthTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelFifthTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelFifthTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelFifthTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelFifthTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelFifthTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 5:
			if(score >= levelSixTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelSixTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelSixTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelSixTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelSixTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelSixTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 6:
			if(score >= levelSevenTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelSevenTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelSevenTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelSevenTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelSevenTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelSevenTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 7:
			if(score >= levelEightTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelEightTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelEightTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelEightTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelEightTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelEightTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 8:
			if(score >= levelNineTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelNineTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelNineTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelNineTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelNineTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelNineTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		case 9:
			if(score >= levelTenTable[(currentLevel % 10)][0]) {
				if(countA[currentLevel / 10] >= levelTenTable[(currentLevel % 10)][1]
					&& countB[currentLevel / 10] >= levelTenTable[(currentLevel % 10)][2]
					&& bestRunA[currentLevel / 10] >= levelTenTable[(currentLevel % 10)][3]
					&& bestRunB[currentLevel / 10] >= levelTenTable[(currentLevel % 10)][4]
					&& activity.gameEngine.starCount >= levelTenTable[(currentLevel % 10)][5]) {
					activity.gameEngine.saveClassicObjective(activity.gameEngine.classicObjective);
					levelComplete = true;
				}
			}
			break;
		// spawnTile calls this only for objectives below 100, whose tens digit is 0 to 9, so this
		// branch does nothing.
		default:
			break;
		}
	}		
	
	/**
	 * Draws the summary block: a title, then each line in summaryLines, with the last line placed
	 * on a button that registers as region 4. The share button is added below it when the
	 * condition further down holds. Touch regions are added again on every frame, because
	 * enterState clears them.
	 */
	private void drawSummary(Canvas canvas, Paint paint, String result) {		
		activity.gameEngine.board.drawLivesCounter(canvas, paint);
		activity.gameEngine.board.drawStarCount(canvas, paint);
		
		int adjust = activity.gameEngine.board.textSize / 2;
		// Height of the title plus all lines. For example, 5 lines with a line height of 20 and an
		// adjust of 8 give 6 × 28 = 168.
		int totalHeight = (summaryLines.length + 1) * (drawer.lineHeight(paint) + adjust);		
		// Starts the block three quarters of its height above the screen centre; with the 168
		// above on an 800-pixel screen, the title sits at y = 400 - 126 = 274.
		int startY = this.screenHeight / 2 - totalHeight * 3 / 4;
		// The share button sits below the block, with a gap of 0.7 times bitmap 15's height.
		int startFBShareY = totalHeight + startY + drawer.getBitmapHeight(15)*7/10;
		int startFBShareX = this.screenWidth/2 - drawer.getBitmapWidth(15)/2;
		String share = activity.getString(R.string.str_fb_share);
		// Places the cost icon (bitmap 26) one and a half icon widths in from the right edge of
		// the share button; the "3" drawn below is right-aligned just before it.
		int startX = drawer.getBitmapWidth(15) + startFBShareX-drawer.getBitmapWidth(26)*3/2;
		Paint titlePaint = drawer.preparePaintByIndex(Color.YELLOW, activity.gameEngine.board.textSize, 2);
		int x = this.screenWidth / 2 - drawer.measureText(result, titlePaint) / 2;

		drawer.drawTextAt(result, titlePaint, canvas, x, startY);

		int currentY = startY + (drawer.lineHeight(titlePaint) + adjust);
		Paint linePaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
		for (int i = 0; i < summaryLines.length; i++) {
			String line = summaryLines[i];
			x = this.screenWidth / 2 - drawer.measureText(line, linePaint) / 2;
			// The last line is the action label. It is drawn over its button, using bitmap 16
			// while selectedOption is 0 and bitmap 15 otherwise, and its text is lowered to the
			// button's middle.
			if(i == summaryLines.length-1) {
				activity.gameEngine.touchRegions.addRegion(4, 
						this.screenWidth / 2 - drawer.getBitmapWidth(15) / 2, 
						currentY, 
						drawer.getBitmapWidth(15),
						drawer.getBitmapHeight(15));				
				drawer.drawBitmapTransformed(
						canvas,
						activity.gameEngine.selectedOption == 0 ? 16 : 15,
						this.screenWidth / 2 - drawer.getBitmapWidth(15) / 2,
						currentY, 
						0f, 
						1f, 
						1f,
						false);
				drawer.drawTextAt(summaryLines[i], 
						linePaint, 
						canvas,
						x, 
						adjust / 2 + currentY + drawer.getBitmapHeight(15)/2);
			} else {
				drawer.drawTextAt(line, linePaint, canvas, x, currentY);
			}
			currentY += drawer.lineHeight(linePaint) + adjust;
			
		}
		// The share button, region 15, appears only after an objective is completed and while
		// activity.sharePosted is false.
		if(activity.gameEngine.classicObjective < 100 && levelComplete && !activity.sharePosted) {
			activity.gameEngine.touchRegions.addRegion(15, startFBShareX,startFBShareY, 
									 drawer.getBitmapWidth(15),
									 drawer.getBitmapHeight(15));
			drawer.drawBitmapTransformed(
					canvas,
					activity.gameEngine.selectedOption == 1 ? 16 : 15,
					 startFBShareX,
					 startFBShareY, 
					0f, 
					1f, 
					1f,
					false);
			drawer.drawBitmapTransformed(
					canvas,
					28,
					drawer.getBitmapWidth(28)*7/10 + startFBShareX,
					drawer.getBitmapHeight(15)/2 + startFBShareY-drawer.getBitmapHeight(28)/2, 
					0f, 
					1f, 
					1f,
					false);
			drawer.drawTextAt(share, 
					linePaint, 
					canvas,
					this.screenWidth / 2 - drawer.measureText(share, linePaint) / 2, 
					drawer.textHeight(share, linePaint)/2  + startFBShareY + drawer.getBitmapHeight(15)/2 );
			drawer.drawTextAt("3", linePaint, canvas, startX-drawer.measureText("3", linePaint), 
						drawer.textHeight("3", linePaint)/2  + startFBShareY + drawer.getBitmapHeight(15)/2);
			drawer.drawBitmapTransformed(
					canvas,
					26,
				   startX,
				   drawer.getBitmapHeight(15)/2 + startFBShareY - drawer.getBitmapHeight(26)/2, 
					0f, 
					1f, 
					1f,
					false);
		}
	}

	/**
	 * Advances timed states once per tick; states without a timer are left alone. The elapsed
	 * argument is not used, and every delay is measured with System.currentTimeMillis against
	 * moveStartTime or transitionStart.
	 */
	public void update(long elapsedTime) {
		switch (state) {
			case 2:
				// The transition plays out and ends with a fresh spawnTile, which puts the state
				// back to 3.
				updateTransition();
				break;
			case 3:
				if (System.currentTimeMillis() - moveStartTime > moveDelay) {
                    // These values are exactly the ones isNormalTile accepts. A catchable tile
                    // that times out therefore becomes a miss, while an untouched special tile
                    // just gives way to the next spawn.
                    if(	board[cursorRow][cursorCol] == 1||
                    	board[cursorRow][cursorCol] == 2|| 
                    	board[cursorRow][cursorCol] == 4||
                    	board[cursorRow][cursorCol] == 5||
                    	board[cursorRow][cursorCol] == 7||
                    	board[cursorRow][cursorCol] == 8||
                    	board[cursorRow][cursorCol] == 10||
                    	board[cursorRow][cursorCol] == 11||
                    	board[cursorRow][cursorCol] == 13||
                    	board[cursorRow][cursorCol] == 14||
                    	board[cursorRow][cursorCol] == 0) {
                    	// a catchable tile was left untouched
                        drawer.playSound(3);
                        enterState(6);
                    }
                    else
                    {
	                    spawnTile();
                    }
				}
				// Checked on every tick of state 3. finishRun lowers movesLeft during state 6, and
				// spawnTile then returns to state 3, where a zero sends play to state 10 with
				// previousState 3.
				if(movesLeft <= 0) {
					enterState(10);
				}
				break;
			case 5:
				{
					long timeElapsed = System.currentTimeMillis() - moveStartTime;
					// Moves linearly from the cell to the mascot over 500 ms; for example, with
					// start x 200 and end x 40, at 250 ms x = 200 + (-160 × 250 / 500) = 120.
					if (timeElapsed < 500L) {
						slideX = slideStartX + (int) ((slideEndX - slideStartX)
								* timeElapsed / 500L);
						slideY = (int) (timeElapsed * (slideEndY - slideStartY) / 500L) + slideStartY;
						break;
					}
					// After the scored tile reaches the mascot, the next tile appears.
					spawnTile();
					break;
				}
			case 6:
				if (System.currentTimeMillis() - moveStartTime > 300L) {
					// A missed star (tile 0) costs no move; any other missed tile goes through
					// finishRun, which lowers movesLeft and ends its streaks.
					if(board[cursorRow][cursorCol] != 0)
						finishRun();
					spawnTile();
				}
				break;
			// The same 500 ms slide as state 5, but it writes missX and missY, and when it
			// finishes play moves to the continue-or-end menu instead of a new tile.
			case 7:
				{
					long timeElapsed = System.currentTimeMillis() - moveStartTime;
					if (timeElapsed < 500L) {
						missX = slideStartX + (int) ((slideEndX - slideStartX)
								* timeElapsed / 500L);
						missY = (int) (timeElapsed * (slideEndY - slideStartY) / 500L) + slideStartY;
						break;
					}
					enterState(10);
					break;
				}
			case 8:
				// Holds the success banner for two seconds, then shows the ad and the result
				// screen.
				if (System.currentTimeMillis() - moveStartTime > 2000L) {
					activity.showAd();
					enterState(11);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the renderer for the current state; states without a case draw nothing.
	 */
	public void draw(Canvas canvas, Paint paint) {
		switch (state) {
		case 0:
			drawTutorial(canvas, paint);
			break;
		case 1:
			// The objective card shows engine.message, which enterState(1) set to the current
			// objective text.
			activity.gameEngine.board.layoutButton(activity.gameEngine.message, activity.gameEngine.board.lineSpacing/2);
			activity.gameEngine.board.drawSelectedButton(canvas, paint);
			break;
		case 2:
			drawPlaying(canvas, paint);
			break;
		case 3:
			drawBoardTiles(canvas, paint);
			break;
		case 4:
			drawObjectiveList(canvas, paint);
			break;
		case 5:
			drawSlide(canvas, paint);
			break;
		case 6:
			drawMissMessage(canvas, paint);
			break;
		case 7:
			drawMiss(canvas, paint);
			break;
		case 8:
			drawSuccess(canvas, paint);
			break;
		case 9:
			// The pause menu is drawn by the shared board using the title and menuItems that
			// enterState(9) set.
			activity.gameEngine.board.drawFrame(canvas, paint);
			break;
		case 10:
			drawPauseMenu(canvas, paint);
			break;
		case 11:
			drawResult(canvas, paint);
			break;
		default:
			break;
		}
	}

	/**
	 * Touch-down only records a selection or a grid tap. Menu actions run on touch-up, using the
	 * selectedOption recorded here.
	 */
	public boolean onTouchDown(MotionEvent event) {
		int region = activity.gameEngine.touchRegions.regionAt((int) event.getX(), (int)event.getY());
		switch (state) {
		case 3:
			// Uses the same inclusive bounds as handleGridTouch, so every touch that passes here
			// lands in some cell.
			if ((int)event.getX() >= this.gridX && (int)event.getX() <= this.gridX + this.cellWidth * this.cols) {
				if((int)event.getY() >= this.gridY && (int)event.getY() <= this.gridY + this.cellHeight * this.rows) {
					handleGridTouch((int)event.getX(), (int)event.getY());
				}
			}
			break;
		case 9:
		case 10:
			// menu button regions start at 7
			activity.gameEngine.selectedOption = region - 7;
			break;
		case 11:
			// On the result screen, region 4 highlights the action button and region 15 highlights
			// the share button, but only while nothing has been posted.
			if(region == 4) {
				activity.gameEngine.selectedOption = 0;
			} else if(region == 15) {
				if(!activity.sharePosted) {
					activity.gameEngine.selectedOption = 1;
				}
			}
			break;
		default:
			break;
		}
	
		return true;
	}

	/**
	 * Scrolling is passed to the shared board only on the objective list; every other state
	 * reports the gesture as handled.
	 */
	public boolean onScroll(float dx, float dy) {
		boolean handled;
		switch (state) {
			case 4:
				handled = activity.gameEngine.board.onScroll(dx, dy);
				break;
			default:
				handled = true;
				break;
		}
		return handled;
	}

	/**
	 * Acts on release: it advances the tutorial, starts the level from the card, runs the chosen
	 * menu option or handles the result buttons. Menus act only when the release is over some
	 * region, and then on the option chosen at touch-down, not on the region under the finger.
	 */
	public boolean onTouchUp(MotionEvent event) {		
		int region = activity.gameEngine.touchRegions.regionAt((int) event.getX(), (int)event.getY());
		switch (state) {
		case 0:
			// Each tap advances one tutorial page; a tap on page 5 finishes instead.
			if(tutorialStep == 5) {
				finishTutorial();
			} else if(tutorialStep < 5) {
				tutorialStep++;
			}
			// Pages 2 to 4 show sample tiles 1, 2 and 3 in the top-left cell, which drawTutorial
			// highlights on those pages.
			switch( tutorialStep) {
				case 2:
					clearBoard();
					board[0][0] = 1;
					break;
				case 3:
					clearBoard();
					board[0][0] = 2;
					break;
				case 4:
					clearBoard();
					board[0][0] = 3;
					break;
				default:
					break;
			}
			drawer.playSound(0);
			break;

		case 1:
			// Region 4 is the card's button; starting the level resets the counters and plays the
			// transition.
			if(region == 4) {
				beginLevel();
			}
			break;

		case 3:
		case 5:
		case 7:
			// Releasing during play, a slide or a miss slide forgets the touched cell.
			touchedCell[1] = -1;
			touchedCell[0] = -1;
			break;

		case 9:
			if(region != -1) {
				switch (activity.gameEngine.selectedOption) {
					case 0:
						// Resuming goes through the transition, which ends with a fresh spawnTile,
						// so the tile that was showing when the game paused is replaced.
						enterState(2);
						break;
					case 1:
						enterState(4);
						break;
					case 2:
						activity.gameEngine.showConfirm(activity.getString(R.string.str_exit),
								activity.getString(R.string.str_exit_game), activity.getString(R.string.str_yes), activity.getString(R.string.str_no));
						break;
					default:
						break;
				}
			}
			activity.gameEngine.selectedOption = -1;
			break;

		case 10:
			if(region != -1) {
				switch (activity.gameEngine.selectedOption) {
					case 0:
						// Continuing costs 3 lives, matching the "3" that drawPauseMenu shows on
						// the first item, and needs at least 3 in stock.
						if(activity.gameEngine.gameLives < 3) {
							showNotEnoughLives();
						} else {
							spendLife();
						}
						break;
					case 1:
						// State 10 is entered only from a state 3 tick with no moves left or from
						// the end of a special-tile slide, so any previousState other than 3 means
						// the run was caught.
						if(previousState == 3) {
							endGame(false);
						} else {
							endGame(true);
						}
						activity.gameEngine.selectedOption = -1;
						break;
					default:
						break;
				}
			}
			activity.gameEngine.selectedOption = -1;
			break;
			
		case 11:
			// Retry or next: clears activity.sharePosted, then shows the next objective card, or in
			// endless mode starts a new level at once.
			if(region == 4) {
				activity.sharePosted = false;
				if(activity.gameEngine.classicObjective < 100)
					enterState(1);
				else
					beginLevel();
			} else if(region == 15) {
				// The share flow starts only while nothing has been posted for this result.
				if(!activity.sharePosted) {
					activity.loginToFacebook();
				}
			}
			activity.gameEngine.selectedOption = -1;
			break;
		default:
			break;
		}	
		return true;
	}

	/**
	 * Takes the screen size from the engine and derives the grid and icon layout from bitmap
	 * sizes. It must run before initBoard, which sizes the board array from rows and cols.
	 */
	private void initLayout() {
		this.screenWidth = (int) activity.gameEngine.screenWidth;
		this.screenHeight = (int) activity.gameEngine.screenHeight;
		this.rows = 5;
		this.cols = 4;
		this.mascotX = 5;
		// Centres the mascot vertically on its bitmap's height.
		this.mascotY = this.screenHeight/2-drawer.getBitmapHeight(10)/2;

		// Cells are square, sized by frame 0 of column 13, which is also the frame drawn for each
		// cell.
		this.cellWidth = drawer.frameWidth(0, 13);
		this.cellHeight = this.cellWidth;
		// Example: on a 480 × 800 screen with 100-pixel cells and 5 × 4 cells, gridX = 480 - 400 -
		// 2 = 78 and gridY = (800 - 500) / 2 = 150.
		this.gridX = this.screenWidth - this.cellWidth * this.cols - 2;
		this.gridY = this.screenHeight - this.cellHeight * this.rows >> 1;

		this.gap = activity.gameEngine.board.lineSpacing;
		// unit is one eighth of the HUD bitmap's height and sizes borders and offsets throughout.
		this.unit = drawer.getBitmapHeight(22)/8;
		int boardWidth = this.gridX;
		this.iconSpacing = drawer.getBitmapWidth(26) / 8;
		// Centres three move icons and their two gaps within the strip left of the grid.
		this.iconX = boardWidth / 2 - (drawer.getBitmapWidth(26) * 3 + this.iconSpacing * 2) / 2;
		// Puts the icon row one and a half icon heights above the mascot's top.
		this.iconY = this.mascotY - drawer.getBitmapHeight(26) * 3 / 2;
	}

	/**
	 * Sets the panel bounds for the tutorial page, then draws a stroked rounded border and a
	 * filled interior inset by half a unit.
	 */
	private void drawPanelFrame(Canvas canvas, Paint paint) {
		switch (this.tutorialStep) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// Pages 0 to 4 put the panel above the grid across the full width, leaving the
				// grid visible below.
				this.panelLeft = this.unit;
				this.panelTop = this.unit;
				this.panelRight = this.screenWidth - this.unit;
				this.panelBottom = this.gridY - this.unit;
				break;
			case 5:
				this.panelLeft = this.unit;
				// Page 5 puts a panel starting at the screen's middle, five gaps plus one unit
				// tall, for the closing two lines.
				this.panelTop = this.screenHeight / 2 - this.unit;
				this.panelRight = this.screenWidth - this.unit;
				this.panelBottom = this.panelTop + this.gap * 5 + this.unit;
				break;
			default:
				break;
		}
		this.paint.setColor(-39066);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.unit);
		RectF border = new RectF(this.panelLeft, this.panelTop, this.panelRight, this.panelBottom);
		canvas.drawRoundRect(border, this.unit * 2, this.unit * 2, this.paint);
		Paint fillPaint = drawer.preparePaint(-39066, 1, null);
		border = new RectF(this.panelLeft + this.unit / 2, this.panelTop + this.unit / 2, this.panelRight
				- this.unit / 2, this.panelBottom - this.unit / 2);
		canvas.drawRoundRect(border, this.unit, this.unit, fillPaint);
	}

	/**
	 * Loads the hundred objective texts so that index n is the text for objective n.
	 */
	private void loadObjectiveTexts() {
		this.objectiveTexts = new String[] { activity.getString(R.string.str_classic_obj_0),
				activity.getString(R.string.str_classic_obj_1),
				activity.getString(R.string.str_classic_obj_2),
				activity.getString(R.string.str_classic_obj_3),
				activity.getString(R.string.str_classic_obj_4),
				activity.getString(R.string.str_classic_obj_5),
				activity.getString(R.string.str_classic_obj_6),
				activity.getString(R.string.str_classic_obj_7),
				activity.getString(R.string.str_classic_obj_8),
				activity.getString(R.string.str_classic_obj_9),
				activity.getString(R.string.str_classic_obj_10),
				activity.getString(R.string.str_classic_obj_11),
				activity.getString(R.string.str_classic_obj_12),
				activity.getString(R.string.str_classic_obj_13),
				activity.getString(R.string.str_classic_obj_14),
				activity.getString(R.string.str_classic_obj_15),
				activity.getString(R.string.str_classic_obj_16),
				activity.getString(R.string.str_classic_obj_17),
				activity.getString(R.string.str_classic_obj_18),
				activity.getString(R.string.str_classic_obj_19),
				activity.getString(R.string.str_classic_obj_20),
				activity.getString(R.string.str_classic_obj_21),
				activity.getString(R.string.str_classic_obj_22),
				activity.getString(R.string.str_classic_obj_23),
				activity.getString(R.string.str_classic_obj_24),
				activity.getString(R.string.str_classic_obj_25),
				activity.getString(R.string.str_classic_obj_26),
				activity.getString(R.string.str_classic_obj_27),
				activity.getString(R.string.str_classic_obj_28),
				activity.getString(R.string.str_classic_obj_29),
				activity.getString(R.string.str_classic_obj_30),
				activity.getString(R.string.str_classic_obj_31),
				activity.getString(R.string.str_classic_obj_32),
				activity.getString(R.string.str_classic_obj_33),
				activity.getString(R.string.str_classic_obj_34),
				activity.getString(R.string.str_classic_obj_35),
				activity.getString(R.string.str_classic_obj_36),
				activity.getString(R.string.str_classic_obj_37),
				activity.getString(R.string.str_classic_obj_38),
				activity.getString(R.string.str_classic_obj_39),
				activity.getString(R.string.str_classic_obj_40),
				activity.getString(R.string.str_classic_obj_41),
				activity.getString(R.string.str_classic_obj_42),
				activity.getString(R.string.str_classic_obj_43),
				activity.getString(R.string.str_classic_obj_44),
				activity.getString(R.string.str_classic_obj_45),
				activity.getString(R.string.str_classic_obj_46),
				activity.getString(R.string.str_classic_obj_47),
				activity.getString(R.string.str_classic_obj_48),
				activity.getString(R.string.str_classic_obj_49),
				activity.getString(R.string.str_classic_obj_50),
				activity.getString(R.string.str_classic_obj_51),
				activity.getString(R.string.str_classic_obj_52),
				activity.getString(R.string.str_classic_obj_53),
				activity.getString(R.string.str_classic_obj_54),
				activity.getString(R.string.str_classic_obj_55),
				activity.getString(R.string.str_classic_obj_56),
				activity.getString(R.string.str_classic_obj_57),
				activity.getString(R.string.str_classic_obj_58),
				activity.getString(R.string.str_classic_obj_59),
				activity.getString(R.string.str_classic_obj_60),
				activity.getString(R.string.str_classic_obj_61),
				activity.getString(R.string.str_classic_obj_62),
				activity.getString(R.string.str_classic_obj_63),
				activity.getString(R.string.str_classic_obj_64),
				activity.getString(R.string.str_classic_obj_65),
				activity.getString(R.string.str_classic_obj_66),
				activity.getString(R.string.str_classic_obj_67),
				activity.getString(R.string.str_classic_obj_68),
				activity.getString(R.string.str_classic_obj_69),
				activity.getString(R.string.str_classic_obj_70),
				activity.getString(R.string.str_classic_obj_71),
				activity.getString(R.string.str_classic_obj_72),
				activity.getString(R.string.str_classic_obj_73),
				activity.getString(R.string.str_classic_obj_74),
				activity.getString(R.string.str_classic_obj_75),
				activity.getString(R.string.str_classic_obj_76),
				activity.getString(R.string.str_classic_obj_77),
				activity.getString(R.string.str_classic_obj_78),
				activity.getString(R.string.str_classic_obj_79),
				activity.getString(R.string.str_classic_obj_80),
				activity.getString(R.string.str_classic_obj_81),
				activity.getString(R.string.str_classic_obj_82),
				activity.getString(R.string.str_classic_obj_83),
				activity.getString(R.string.str_classic_obj_84),
				activity.getString(R.string.str_classic_obj_85),
				activity.getString(R.string.str_classic_obj_86),
				activity.getString(R.string.str_classic_obj_87),
				activity.getString(R.string.str_classic_obj_88),
				activity.getString(R.string.str_classic_obj_89),
				activity.getString(R.string.str_classic_obj_90),
				activity.getString(R.string.str_classic_obj_91),
				activity.getString(R.string.str_classic_obj_92),
				activity.getString(R.string.str_classic_obj_93),
				activity.getString(R.string.str_classic_obj_94),
				activity.getString(R.string.str_classic_obj_95),
				activity.getString(R.string.str_classic_obj_96),
				activity.getString(R.string.str_classic_obj_97),
				activity.getString(R.string.str_classic_obj_98),
				activity.getString(R.string.str_classic_obj_99) };
	}

	/**
	 * Draws the scrollable objective list from the current objective down to 0, so the newest
	 * objective is at the top, within the clip band from layoutObjectives. cursorY follows each
	 * card's top edge, while listCursorY follows its text position.
	 */
	private void drawObjectiveList(Canvas canvas, Paint paint) {
		int cursorY = activity.gameEngine.board.scrollY;
		this.listCursorY = this.gap + cursorY;
		int itemPadding = this.gap / 2;
		activity.gameEngine.board.drawBackground(canvas);
		activity.gameEngine.board.drawTitle(canvas);
		activity.gameEngine.board.drawScrollbar(canvas);
		// Limits drawing to the list band, so cards scrolled under the title or past clipBottom
		// are cut off.
		canvas.clipRect(new Rect(this.listLeft, this.clipTop, this.listLeft + this.listWidth, this.clipBottom));
		int endLevel = 0; 
		// Endless mode lists all hundred objectives.
		if(activity.gameEngine.classicObjective < 100) {
			endLevel = activity.gameEngine.classicObjective;
		} else {
			endLevel = 99;
		}
		for (int i = endLevel; i >= 0; i--) {
			Paint cardPaint = drawer.preparePaint(-39066, 1, null);
			canvas.drawRoundRect(new RectF(this.listLeft, cursorY, this.listLeft + this.listWidth, cursorY
					+ this.rowHeight), 10.0F, 10.0F, cardPaint);
			Paint currentPaint;
			// Both branches use the same paint; only the rows other than the current objective
			// also get bitmap 25 at their left.
			if (i == activity.gameEngine.classicObjective) {
				currentPaint = drawer.preparePaintByIndex(Color.WHITE, this.gap, 2);
			} else {
				currentPaint = drawer.preparePaintByIndex(Color.WHITE, this.gap, 2);
				drawer.drawBitmapTransformed(
						canvas,
						25,
						this.rowIconX + drawer.getBitmapWidth(25)/10,
						cursorY + this.rowHeight / 2 - drawer.getBitmapHeight(25) / 2, 
						0f, 
						1f, 
						1f,
						false);
			}
			cursorY += this.rowHeight + this.rowGap;

			String text = this.objectiveTexts[i];
			// Wraps the text to the card width minus the gap and 1.2 icon widths, leaving room for
			// the icon.
			drawer.wrapText(text, currentPaint, this.listWidth - this.gap - drawer.getBitmapWidth(25)*12/10);

			// Wrapped text starts near the card's top; a single line is centred vertically in the
			// card.
			if (drawer.lineCount() > 1) {
				drawer.drawCenteredLines(canvas, currentPaint, 
						this.rowIconX + this.gap / 2 + drawer.getBitmapWidth(25)*11/10,
						this.listCursorY + this.gap/4, 
						this.listWidth - this.gap - drawer.getBitmapWidth(25)*12/10, 
						itemPadding, 4);
			} else {
				drawer.drawCenteredLines(canvas, currentPaint, 
						this.rowIconX + this.gap / 2 + drawer.getBitmapWidth(25)*11/10, 
						this.listCursorY - this.gap*3/4 + this.rowHeight / 2, 
						this.listWidth - this.gap - drawer.getBitmapWidth(25)*12/10, 
						itemPadding, 4);

			}
			this.listCursorY += this.rowHeight + this.rowGap;

		}
	}

	/**
	 * Sets the list's start below the title, its column sizes and the clip band, then passes the
	 * scroll range to the shared board.
	 */
	private void layoutObjectives() {
		activity.gameEngine.board.scrollY = activity.gameEngine.board.topY + drawer.getBitmapHeight(16)
				+ activity.gameEngine.board.lineSpacing * 2;
		// maxScrollY equals the starting position, so the list cannot scroll further down than
		// where it starts.
		activity.gameEngine.board.maxScrollY = activity.gameEngine.board.scrollY;
		// The cards span 10% to 90% of the width, and the scrollbar below sits at 95%.
		this.listLeft = this.screenWidth / 10;
		this.clipTop = activity.gameEngine.board.scrollY;
		this.listWidth = this.screenWidth * 8 / 10;
		this.rowHeight = this.gap * 3;
		this.rowGap = this.rowHeight / 10;
		this.rowIconX = this.listLeft;
		this.listCursorY = activity.gameEngine.board.scrollY + this.gap;

		this.clipBottom = this.screenHeight - drawer.frameHeight(0, 2)*2;
		
		// Content is (current objective + 5) rows tall; for example, with gap 20 (row 60, gap 6)
		// and objective 9, that is 66 × 14 = 924 pixels.
		int contentHeight = (this.rowHeight + this.rowGap) * (activity.gameEngine.classicObjective + 5);
		activity.gameEngine.board.setScrollMetrics(this.screenWidth * 9 / 10 + this.screenWidth / 20,
				  activity.gameEngine.board.scrollY, 
				  contentHeight, 
				  this.clipBottom - activity.gameEngine.board.scrollY - this.rowHeight / 2
				);
	}

	/**
	 * Creates the board array and Paint and zeroes the score and all tap tallies. It runs once,
	 * from the constructor, after initLayout has fixed rows and cols.
	 */
	private void initBoard() {
		this.board = new int[rows][cols];
		clearBoard();
		this.paint = new Paint();
		this.movesLeft = 3;
		this.caughtByDog = false;
		this.score = 0;
		activity.gameEngine.runPoints = 0;
		this.panelLeft = 0;
		this.panelTop = this.gap * 2;
		this.panelRight = this.highlightLeft + this.screenWidth;
		this.panelBottom = this.gridY - 5;
		// The objective texts must be loaded before enterState(1) indexes them.
		loadObjectiveTexts();
		onBoardInitialized();
	    this.touchedCell[1] = -1;
	    this.touchedCell[0] = -1;
	    this.showCounters = false;
		this.levelComplete = false;
		for (int i = 0; i < 10; i++) {
			countA[i] = 0; 
			runA[i] = 0;
			bestRunA[i] = 0;
			countB[i] = 0; 
			runB[i] = 0;
			bestRunB[i] = 0;
		}		

	}

	/**
	 * Has an empty body, so the call in initBoard changes nothing.
	 */
	private void onBoardInitialized() {
	}

	/**
	 * Marks every cell empty with -1, which the draw and hit tests treat as no tile.
	 */
	private void clearBoard() {
		for (int r = 0; r < this.rows; r++)
			for (int c = 0; c < this.cols; c++)
				this.board[r][c] = -1;			
	}

	/**
	 * Draws the background, the HUD, the mascot and the grid, then each non-empty cell's tile as a
	 * frame of column 11 chosen by its value.
	 */
	private void drawBoardTiles(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawBoard(canvas, paint);

		for (int r = 0; r < this.rows; r++) {
			for (int c = 0; c < this.cols; c++) {
				if (this.board[r][c] != -1) {
					drawer.drawFrameColumn(
							canvas,
							11,
							this.board[r][c],
							this.gridX + this.cellWidth * c,
							this.gridY + this.cellHeight * r,
							0);
				}
			}
		}
	}

	/*
	 * Checks the objective, then places a new random tile on the board.
	 */
	private void spawnTile() {
		// Only the newly chosen cell holds a tile, so a tile that was not tapped is removed here.
		clearBoard();
		if( activity.gameEngine.classicObjective < 100) {
			checkGoal(activity.gameEngine.classicObjective);
			// When the objective is met, the score is saved and the success banner starts, and no
			// new tile is placed.
			if (this.levelComplete) {
				saveScore();
				this.enterState(8);
				drawer.playSound(1);
				return;
			}
		}
		Random r = new Random();
		// Reduces two random ints modulo rows and cols to pick the cell for the next tile.
		this.cursorRow = Math.abs(r.nextInt()) % this.rows;
		this.cursorCol = Math.abs(r.nextInt()) % this.cols;
	
		int maxTile = 0;
		if( activity.gameEngine.classicObjective < 100)
			maxTile = this.maxTileValue[( activity.gameEngine.classicObjective/10)];
		else
			maxTile = 15;
		// stars (tile 0) stop appearing once enough have been generated for this objective
		if ( activity.gameEngine.generatedStars >= (activity.gameEngine.classicObjective+1)*10) {
			// For objective 4, 50 generated stars is the cap; after that only tiles from 1 up are
			// drawn. Either range also excludes the tile just shown.
			this.currentTile = randomInRangeExcluding(1, maxTile, this.currentTile);
		} else {
			this.currentTile = randomInRangeExcluding(0, maxTile, this.currentTile);
		}
		this.board[this.cursorRow][this.cursorCol] = this.currentTile;
		this.moveStartTime = System.currentTimeMillis();
		// Each new tile shortens the next wait; see moveDelay for the numbers.
		if (this.moveDelay > 750L)
			this.moveDelay -= 25L;
		// Sets the state directly, not through enterState, so the touch regions stay and
		// previousState keeps its value.
		state = 3;
	}

	/**
	 * Fills the screen with the colour for the objective's group of ten, or with endlessColor in
	 * endless mode.
	 */
	private void drawBackground(Canvas canvas, Paint paint) {
		Paint backgroundPaint;
		if( activity.gameEngine.classicObjective < 100) {
			backgroundPaint = drawer.preparePaint(backgroundColor[(activity.gameEngine.classicObjective / 10)], 1, null);
		} else {
			backgroundPaint = drawer.preparePaint( endlessColor, 1, null);
		}
		canvas.drawRect(new Rect(0, 0, this.screenWidth, this.screenHeight),backgroundPaint);			
	}

	/**
	 * Resets the counters, places a tile and starts the transition. spawnTile runs here and again
	 * when the transition ends, so the delay has already dropped to 1250 ms when the first timed
	 * tile appears.
	 */
	private void beginLevel() {
		resetLevelState();
		clearBoard();
		if(activity.gameEngine.classicObjective >= 100) {
			// Endless mode picks one random group for the whole run. endlessColor holds the
			// colour value itself; endlessGroup holds the index used for the cell frames.
			int index = randomInRange(0,9);
			this.endlessColor = backgroundColor[index];
			this.endlessGroup = index;
		}
		spawnTile();
		enterState(2);
	}

	/**
	 * Transition frame: the board as in play, plus the current flash frame.
	 */
	private void drawPlaying(Canvas canvas, Paint paint) {
		drawBackground(canvas,paint);
		drawBoard(canvas, paint);				
		drawFlash(canvas, paint);
	}

	/**
	 * Draws the board with a success banner across the screen's middle, four title sizes tall.
	 */
	private void drawSuccess(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawBoard(canvas, paint);
		this.paint.setColor(-14987430);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.unit);
		// The stroked border is drawn first, and the fill is inset by half a unit so the border's
		// inner half stays visible.
		RectF border = new RectF(this.unit * 2, this.screenHeight / 2 - activity.gameEngine.board.titleSize * 2,
				this.screenWidth - this.unit * 2, this.screenHeight / 2 + activity.gameEngine.board.titleSize * 2);
		canvas.drawRoundRect(border, this.unit * 2, this.unit * 2, this.paint);
		Paint fillPaint = drawer.preparePaint(-14193541, 1, null);
		border = new RectF(this.unit * 5 / 2,
				this.screenHeight / 2 - activity.gameEngine.board.titleSize * 2 + this.unit / 2,
				this.screenWidth - this.unit * 5 / 2, this.screenHeight / 2 + activity.gameEngine.board.titleSize * 2
						- this.unit / 2);
		canvas.drawRoundRect(border, this.unit, this.unit, fillPaint);
		Paint textPaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.titleSize, 0);
		String text = activity.getString(R.string.str_classic_obj_success)
				.toUpperCase();
		drawer.drawTextAt(
				text,
				textPaint,
				canvas,
				this.screenWidth / 2 - drawer.measureText(text, textPaint) / 2,
				this.screenHeight / 2 + activity.gameEngine.board.titleSize / 2);
	}

	/**
	 * Raises each best streak to the current streak where that one is longer; streaks are not
	 * reset here.
	 */
	private void updateBests() {
		for (int i = 0; i < 10; i++) {
			if (runA[i] > bestRunA[i]) {
				bestRunA[i] = runA[i];
			}
			if (runB[i] > bestRunB[i]) {
				bestRunB[i] = runB[i];
			}
		}
	}

	/**
	 * Draws the scored tile at its current slide position, with the mascot drawn over it so the
	 * tile disappears under it at the end.
	 */
	private void drawSlide(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawBoard(canvas, paint);
		drawer.drawFrameColumn( canvas, 
					11, 
					this.board[this.cursorRow][this.cursorCol],
					this.slideX, 
					this.slideY, 0 );
		drawer.drawBitmapTransformed(
				canvas,
				10,
				this.mascotX,
				this.mascotY,
				0f, 
				1f, 
				1f,
				false);
	}
	
	/**
	 * Like drawSlide, but at the miss position used during the special-tile slide.
	 */
	private void drawMiss(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawBoard(canvas, paint);
		drawer.drawFrameColumn( canvas, 
					11, 
					this.board[this.cursorRow][this.cursorCol],
					this.missX, 
					this.missY, 0 );
		drawer.drawBitmapTransformed(
				canvas,
				10,
				this.mascotX,
				this.mascotY,
				0f, 
				1f, 
				1f,
				false);
	}

	/**
	 * Prepares the slide from the current tile's cell to the mascot and restarts the timer. Both
	 * tapping states, 5 and 7, call it.
	 */
	private void startSlide() {
		this.slideStartX = this.gridX + (this.cursorCol * this.cellWidth);
		this.slideStartY = this.gridY + (this.cursorRow * this.cellHeight);
		// Centres the tile frame on the mascot's centre by subtracting half the frame size from
		// the mascot's centre.
		this.slideEndX = this.mascotX + drawer.getBitmapWidth(10) / 2
				- drawer.frameWidth(0, 11) / 2;
		this.slideEndY = this.mascotY + drawer.getBitmapHeight(10) / 2
				- drawer.frameHeight(0, 11) / 2;
		this.slideX = this.slideStartX;
		this.slideY = this.slideStartY;
		this.moveStartTime = System.currentTimeMillis();
	}

	/**
	 * Shows the miss text centred over the grid; a missed star gets its own message.
	 */
	private void drawMissMessage(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawBoard(canvas, paint);
		
		String message = activity.getString(R.string.str_miss);
		if(this.board[this.cursorRow][this.cursorCol] == 0) {
			message = activity.getString(R.string.str_star_miss);
		}
		
		Paint messagePaint = drawer.preparePaintByIndex(Color.RED, activity.gameEngine.board.titleSize, 0);
		int top = this.screenHeight / 2 + activity.gameEngine.board.titleSize / 2;
		
		// Centres the text over the grid.
		int messageX = this.gridX + this.cols * this.cellWidth / 2 - drawer.measureText(message, messagePaint) / 2;
		
		drawer.drawTextAt(message, messagePaint, canvas, messageX, top);
	}
		
	/**
	 * Draws the HUD progress counter for the objective type. The icon is a frame of column 12
	 * chosen by the group's tile value, and the text is "progress/target" with the target from
	 * objectiveTargets indexed by the full objective number.
	 */
	private void drawCounters(Canvas canvas, Paint paint) {
			Paint localPaint;
			String strings[] = new String[2];
			int[] values = new int[2];
			int level = activity.gameEngine.classicObjective;
			int type = level % 10;

			// Narrow screens, under 480 pixels wide, use the smaller text size.
			if(this.screenWidth < 480) {
				localPaint = drawer.preparePaintByIndex(Color.WHITE,
						activity.gameEngine.board.textSize, 2);
			} else {
				localPaint = drawer.preparePaintByIndex(Color.WHITE,
						activity.gameEngine.board.titleSize, 2);
			}
			// Centres the icon vertically on the HUD bar, which is drawn at y = unit.
			int vertical = this.unit + drawer.getBitmapHeight(22)/2 - drawer.frameHeight(0, 12)/2;
			int textMidY = this.unit + drawer.getBitmapHeight(22)/2;
			int spacing = drawer.frameWidth(0, 12) / 5;
			// The objective type is objective % 10. Types 1 and 2 show totals, 3 shows both
			// totals, 5 and 6 show current runs, 7 shows both runs, and 9 shows stars. Types 0, 4
			// and 8 draw nothing, matching showCounters in drawHud.
			switch (type) {
				case 1:
					{
						// For example, objective 11 shows countA[1] over objectiveTargets[11],
						// next to tile 4.
						String counter = countA[level / 10] + "/" + objectiveTargets[level];
						drawer.drawFrameColumn(
								canvas,
								12,
								typeAValues[level / 10],
								this.screenWidth / 2 - drawer.frameWidth(0, 12),
								vertical,
								0);
						drawer.drawTextAt(counter, localPaint, canvas, spacing + this.screenWidth / 2,
								textMidY + drawer.textHeight(counter, localPaint) / 2);
						break;
					}
				case 2:
					{
						String counter = countB[level / 10] + "/" + objectiveTargets[level];
						drawer.drawFrameColumn(
								canvas,
								12,
								typeBValues[level / 10],
								this.screenWidth / 2 - drawer.frameWidth(0, 12),
								vertical,
								0);
						drawer.drawTextAt(counter, localPaint, canvas, spacing + this.screenWidth / 2,
								textMidY + drawer.textHeight(counter, localPaint) / 2);
						break;
					}
				case 3:
					{
						int counterTypeA = countA[level / 10];
						// The pair counters stop at the target, so a tally past it still reads,
						// for example, 5/5.
						strings[0] = (counterTypeA > objectiveTargets[level] ? objectiveTargets[level] : counterTypeA)
								+ "/" + objectiveTargets[level];
						int counterTypeB = countB[level / 10];
						strings[1] = (counterTypeB > objectiveTargets[level] ? objectiveTargets[level] : counterTypeB)
								+ "/" + objectiveTargets[level];
						values[0] = typeAValues[level / 10];
						values[1] = typeBValues[level / 10];

						// Centres a row whose width is both texts, 11/5 icon widths and three
						// spacings. The items are icon A, text A, icon B and text B, in that
						// order.
						int horizontalOffset = this.screenWidth / 2 - spacing * 3 / 2
								- (drawer.measureText(strings[0], localPaint) + drawer.measureText(strings[1], localPaint)
										+ drawer.frameWidth(0, 12) * 11 / 5) / 2;
						drawer.drawFrameColumn(canvas, 12, values[0], horizontalOffset, vertical, 0);
						drawer.drawTextAt(strings[0], localPaint, canvas, spacing + horizontalOffset + drawer.frameWidth(0, 12), 
								textMidY + drawer.textHeight(strings[0], localPaint) / 2);
						drawer.drawFrameColumn(canvas, 12, values[1], spacing * 2 + horizontalOffset + drawer.frameWidth(0, 12) * 12 / 10
								+ drawer.measureText(strings[0], localPaint), vertical, 0);
						drawer.drawTextAt(strings[1], localPaint, canvas, spacing * 3 + horizontalOffset + drawer.frameWidth(0, 12)
								* 11 / 5 + drawer.measureText(strings[0], localPaint), 
								textMidY + drawer.textHeight(strings[1], localPaint) / 2);
						break;
					}
				case 5:
					{
						String counter = runA[level / 10] + "/" + objectiveTargets[level];
						drawer.drawFrameColumn(
								canvas,
								12,
								typeAValues[level / 10],
								this.screenWidth / 2 - drawer.frameWidth(0, 12),
								vertical,
								0);
						drawer.drawTextAt(counter, localPaint, canvas, spacing + this.screenWidth / 2,
								textMidY + drawer.textHeight(counter, localPaint) / 2);
						break;
					}
				case 6:
					{
						String counter = runB[level / 10] + "/" + objectiveTargets[level];
						drawer.drawFrameColumn(
								canvas,
								12,
								typeBValues[level / 10],
								this.screenWidth / 2 - drawer.frameWidth(0, 12),
								vertical,
								0);
						drawer.drawTextAt(counter, localPaint, canvas, spacing + this.screenWidth / 2,
								textMidY + drawer.textHeight(counter, localPaint) / 2);
						break;
					}
				case 7:
					{
						// Once a best streak reaches the target, the counter stays at the target;
						// before that it shows the live streak, which can drop back after a miss.
						strings[0] = (bestRunA[level / 10] >= objectiveTargets[level] ? objectiveTargets[level] : runA[level / 10])
								+ "/" + objectiveTargets[level];
						strings[1] = (bestRunB[level / 10] >= objectiveTargets[level] ? objectiveTargets[level] : runB[level / 10])
								+ "/" + objectiveTargets[level];
						values[0] = typeAValues[level / 10];
						values[1] = typeBValues[level / 10];

						int horizontalOffset = this.screenWidth / 2 - spacing * 3 / 2
								- (drawer.measureText(strings[0], localPaint) + drawer.measureText(strings[1], localPaint)
										+ drawer.frameWidth(0, 12) * 11 / 5) / 2;
						drawer.drawFrameColumn(canvas, 12, values[0], horizontalOffset, vertical, 0);
						drawer.drawTextAt(strings[0], localPaint, canvas, spacing + horizontalOffset + drawer.frameWidth(0, 12), 
								textMidY + drawer.textHeight(strings[0], localPaint) / 2);
						drawer.drawFrameColumn(canvas, 12, values[1], spacing * 2 + horizontalOffset + drawer.frameWidth(0, 12) * 12 / 10
								+ drawer.measureText(strings[0], localPaint), vertical, 0);
						drawer.drawTextAt(strings[1], localPaint, canvas, spacing * 3 + horizontalOffset + drawer.frameWidth(0, 12)
								* 11 / 5 + drawer.measureText(strings[0], localPaint), 
								textMidY + drawer.textHeight(strings[1], localPaint) / 2);
						break;
					}
				case 9:
					{
						// Frame 0 of column 12 is the star tile, matching tile 0, which raises
						// starCount.
						String counter = activity.gameEngine.starCount + "/" + objectiveTargets[level];
						drawer.drawFrameColumn(
								canvas,
								12,
								0,
								this.screenWidth / 2 - drawer.frameWidth(0, 12),
								vertical,
								0);
						drawer.drawTextAt(counter, localPaint, canvas, spacing + this.screenWidth / 2,
								textMidY + drawer.textHeight(counter, localPaint) / 2);
						break;
					}
				default:
					break;
			}
	}

	/**
	 * Returns the run to its start: three moves, the initial delay, an empty board, zero score and
	 * runPoints, and cleared tallies. The engine's star totals are left untouched.
	 */
	private void resetLevelState() {
		clearBoard();
		this.movesLeft = 3;
		this.caughtByDog = false;
		this.moveDelay = 1300L;
		this.missX = -1000;
		this.missY = -1000;
		this.touchedCell[1] = -1;
		this.touchedCell[0] = -1;
		this.showCounters = false;
		if(this.levelComplete)
			this.levelComplete = false;
		for (int i = 0; i < 10; i++) {
			countA[i] = 0; 
			runA[i] = 0;
			bestRunA[i] = 0;
			countB[i] = 0; 
			runB[i] = 0;
			bestRunB[i] = 0;
		}
		this.score = 0;
		activity.gameEngine.runPoints = 0;		
	}
	
	/**
	 * Draws one tutorial page: the board, the panel, blinking outlines around the part being
	 * explained, and the page text. From page 0 to page 4 the text is wrapped into the panel; page
	 * 5 shows two fixed centred lines.
	 */
	private void drawTutorial(Canvas canvas, Paint paint) {
		drawBackground(canvas,paint);
		drawBoardTiles(canvas, paint);
		String message = "";
		drawPanelFrame(canvas, paint);

		this.paint.setColor( Color.RED );
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(2.0F);
		Rect rectangle = new Rect();
		switch (this.tutorialStep) {
			case 0:
				message = activity.getString(R.string.str_classic_tutorial1);
				break;
			case 1:
				message = activity.getString(R.string.str_classic_tutorial2);
				break;
			case 2:
				message = activity.getString(R.string.str_classic_tutorial3);
				break;
			case 3:
				message = activity.getString(R.string.str_classic_tutorial4);
				break;
			case 4:
				message = activity.getString(R.string.str_classic_tutorial5);
				break;
			default:
				break;
		}
		
		if (this.blinkOn) {
			switch (this.tutorialStep) {
				case 0:
					this.highlightLeft = this.mascotX;
					this.highlightTop = this.mascotY - 2;
					this.highlightRight = this.highlightLeft + drawer.getBitmapWidth(10);
					this.highlightBottom = this.highlightTop + drawer.getBitmapHeight(10);
					// Each outline is drawn three times, growing by one pixel each time, which
					// gives a 3-pixel frame with a 2-pixel stroke.
					for (int i = 0; i < 3; i++) {
						rectangle.set(this.highlightLeft - i, this.highlightTop - i, this.highlightRight + i,
								this.highlightBottom + i);
						canvas.drawRect(rectangle, this.paint);
					}
					
					// The second outline on page 0 surrounds the row of move icons.
					this.highlightLeft = this.iconX;
					this.highlightTop = this.iconY;
					this.highlightRight = this.highlightLeft + (drawer.getBitmapWidth(26)*3 + 2 * this.iconSpacing);
					this.highlightBottom = this.highlightTop + drawer.getBitmapHeight(26);
					for (int i = 0; i < 3; i++) {
						rectangle.set(this.highlightLeft - i, this.highlightTop - i, this.highlightRight + i,
								this.highlightBottom + i);
						canvas.drawRect(rectangle, this.paint);
					}
					
					break;

				case 1:
					this.highlightLeft = this.gridX;
					this.highlightTop = this.gridY;
					this.highlightRight = this.highlightLeft + this.cellWidth * this.cols;
					this.highlightBottom = this.highlightTop + this.cellHeight * this.rows;
					for (int i = 0; i < 3; i++) {
						rectangle.set(this.highlightLeft - i, this.highlightTop - i, this.highlightRight + i,
								this.highlightBottom + i);
						canvas.drawRect(rectangle, this.paint);
					}

					break;
				case 2:
				case 3:
				case 4:
					this.highlightLeft = this.gridX;
					this.highlightTop = this.gridY;
					this.highlightRight = this.highlightLeft + this.cellWidth;
					this.highlightBottom = this.highlightTop + this.cellHeight;
					for (int i = 0; i < 3; i++) {
						rectangle.set(this.highlightLeft - i, this.highlightTop - i, this.highlightRight + i,
								this.highlightBottom + i);
						canvas.drawRect(rectangle, this.paint);
					}
					break;
				default:
					break;
			}
		}
		// The blink flips here, after drawing, so it depends on how often the screen is redrawn
		// and not on update.
		if (System.currentTimeMillis() - this.blinkTime > 600L) {
			this.blinkTime = System.currentTimeMillis();
			this.blinkOn = !this.blinkOn;
		}
		
		Paint textPaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
			
		// Centres the wrapped lines vertically in the panel, using lineCount from the wrapText
		// call just above.
		if(this.tutorialStep != 5) { 
			drawer.wrapText(message, textPaint, screenWidth - activity.gameEngine.board.textSize - this.unit*4);
			int adjust = gap/2;
			drawer.drawCenteredLines(canvas, 
								  textPaint, 
								  this.panelLeft + adjust + this.unit,
								  this.panelTop + (this.panelBottom - this.panelTop) / 2 - (drawer.lineCount() * (activity.gameEngine.board.textSize + (gap/2))/2) +
								  activity.gameEngine.board.textSize,
								  screenWidth - activity.gameEngine.board.textSize - this.unit*4,
								  adjust,
								  4);	
		} else {
			// Centres two lines of textSize plus half a lineSpacing within the panel.
			int currentY = this.panelTop + (this.panelBottom - this.panelTop) / 2 
					- ((activity.gameEngine.board.textSize + activity.gameEngine.board.lineSpacing / 2) * 2) / 2 + activity.gameEngine.board.textSize;
			drawer.drawTextAt(activity.getString(R.string.str_enjoy), textPaint, canvas, this.screenWidth / 2
					- drawer.measureText(activity.getString(R.string.str_enjoy), textPaint) / 2, currentY);
			currentY += activity.gameEngine.board.textSize + activity.gameEngine.board.lineSpacing / 2;
			drawer.drawTextAt(activity.getString(R.string.str_goodluck), textPaint, canvas, this.screenWidth / 2
					- drawer.measureText(activity.getString(R.string.str_goodluck), textPaint) / 2, currentY);

		}			
		
	}
	
	/**
	 * Draws the HUD, the mascot, the move icons and the empty grid. Tiles are drawn separately by
	 * the caller.
	 */
	private void drawBoard(Canvas canvas, Paint paint) {
		drawHud(canvas, paint);
		drawer.drawBitmapTransformed(
				canvas,
				10,
				this.mascotX,
				this.mascotY, 
				0f, 
				1f, 
				1f,
				false);
		drawMovesLeft(canvas, paint);
		// The cell frames come from the objective's group of ten, or from the group endless mode
		// rolled.
		int boardIndex = (activity.gameEngine.classicObjective < 100 ? activity.gameEngine.classicObjective / 10 : this.endlessGroup);
		for (int r = 0; r < this.rows; r++)
			for (int c = 0; c < this.cols; c++)
				drawer.drawFrameColumn( 
						canvas, 
						13, 
						boardIndex, 
						this.gridX + this.cellWidth * c,
						this.gridY + this.cellHeight * r,
						0 );
	}

	/**
	 * Draws one icon per remaining move, left to right, each one icon width plus iconSpacing
	 * apart.
	 */
	private void drawMovesLeft(Canvas canvas, Paint paint) {
		int x = this.iconX;
		int y = this.iconY;
		for (int i = 0; i < this.movesLeft; i++) {
			drawer.drawBitmapTransformed(
					canvas,
					26,
					x,
					y, 
					0.0F, 
					1f, 
					1f,
					false);
			x += drawer.getBitmapWidth(26) + this.iconSpacing;
		}
	}
		
	/**
	 * Draws the transition frame chosen in updateTransition at the position set in enterState(2).
	 */
	private void drawFlash(Canvas canvas, Paint paint) {
		drawer.drawFrameColumn(canvas, 27, this.flashFrame, (int) flashX, (int) flashY, 0 );
	}

	/**
	 * Steps through frames 0 to 3 every 500 ms, then starts play with spawnTile at 2 seconds.
	 */
	private void updateTransition() {
		long delta = System.currentTimeMillis() - this.transitionStart;
		if (delta < 500L) {
			this.flashFrame = 0;
		} else if (delta < 1000L) {
			this.flashFrame = 1;
		} else if (delta < 1500L) {
			this.flashFrame = 2;
		} else if (delta < 2000L) {
			this.flashFrame = 3;
		} else {
			spawnTile();
		}
	}

	/**
	 * Draws the continue-or-end menu over the board. The panel shows the life count, and one
	 * button per menu item registers region i + 7, matching onTouchDown's offset.
	 */
	private void drawPauseMenu(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawHud(canvas, paint);
		drawer.drawBitmapTransformed(canvas, 10, this.mascotX, this.mascotY, 0f, 1f, 1f, false);
		int boardIndex = (activity.gameEngine.classicObjective < 100 ? activity.gameEngine.classicObjective / 10 : this.endlessGroup);
		for (int r = 0; r < this.rows; r++)
			for (int c = 0; c < this.cols; c++)
				drawer.drawFrameColumn( 
						canvas, 
						13, 
						boardIndex, 
						this.gridX + this.cellWidth * c,
						this.gridY + this.cellHeight * r,
						0 );
		int buttonHeight = drawer.getBitmapHeight(23);
		int buttonWidth = drawer.getBitmapWidth(23);
		int spacing = buttonHeight / 2;
		// Centres the buttons vertically; for example, two items with 80-pixel buttons (spacing
		// 40) start at the screen centre minus 120.
		int buttonY = this.screenHeight / 2 - activity.gameEngine.menuItems.length * (spacing + buttonHeight) / 2;
		int buttonX = this.screenWidth / 2 - buttonWidth / 2;
		// The panel is 1.5 button widths wide, centred on the buttons. It starts two button
		// heights above the first button to leave room for the lives row.
		int frameX = buttonX - buttonWidth / 4;
		int frameY = buttonY - buttonHeight * 2;
		int frameWidth = buttonWidth / 2 + buttonWidth;
		int frameHeight = activity.gameEngine.menuItems.length * (spacing + buttonHeight) + buttonHeight * 3;
		this.paint.setColor(-14987430);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.unit);
		canvas.drawRoundRect(new RectF(frameX, frameY, frameX + frameWidth, frameY + frameHeight),
				this.unit * 2, this.unit * 2, this.paint);
		Paint fillPaint = drawer.preparePaint(-14193541, 1, null);
		canvas.drawRoundRect(new RectF(this.unit / 2 + frameX, this.unit / 2 + frameY,
				frameWidth + frameX - this.unit / 2, frameHeight + frameY - this.unit / 2), this.unit, this.unit, fillPaint);
		// The life count is drawn beside the cost icon on a bitmap 22 placed at the panel's
		// top-left.
		String lives = "" + activity.gameEngine.gameLives;
		drawer.drawBitmapTransformed(canvas, 22, this.unit * 2 + frameX, this.unit * 2 + frameY, 0f, 1f, 1f, false);
		drawer.drawBitmapTransformed(canvas, 26, this.unit * 2 + frameX + drawer.getBitmapWidth(26) / 10,
				this.unit * 2 + frameY + drawer.getBitmapHeight(22) / 2 - drawer.getBitmapHeight(26) / 2, 0f, 1f, 1f, false);
		Paint livesPaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
		int livesX = this.unit * 2 + frameX + drawer.getBitmapWidth(26) * 11 / 10;
		int livesY = this.unit * 2 + frameY + drawer.getBitmapHeight(22) / 2 + drawer.textHeight(lives, livesPaint) / 2;
		drawer.drawTextAt(lives, livesPaint, canvas, livesX, livesY);
		for (int i = 0; i < activity.gameEngine.menuItems.length; i++) {
			String text = activity.getString(activity.gameEngine.menuItems[i]);
			// menu button regions start at 7
			activity.gameEngine.touchRegions.addRegion(i + 7, buttonX, buttonY, buttonWidth, buttonHeight);
			Paint itemPaint;
			if (i == activity.gameEngine.selectedOption) {
				itemPaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
			} else {
				itemPaint = drawer.preparePaintByIndex(-9314857, activity.gameEngine.board.textSize, 2);
			}
			drawer.drawBitmapTransformed(canvas, 23, buttonX, buttonY, 0f, 1f, 1f, false);
			// The first item carries a "3" and the cost icon after its text, matching the 3 lives
			// spendLife deducts.
			if (i == 0) {
				drawer.drawTextAt("3", itemPaint, canvas,
						this.screenWidth / 2 - drawer.measureText(text, itemPaint) / 2 + drawer.measureText(text, itemPaint)
								+ drawer.measureText("3", itemPaint),
						buttonHeight / 2 + buttonY + spacing / 2 - activity.gameEngine.board.textSize / 4);
				drawer.drawBitmapTransformed(canvas, 26,
						this.screenWidth / 2 - drawer.measureText(text, itemPaint) / 2 + drawer.measureText(text, itemPaint)
								+ drawer.measureText("3", itemPaint) * 2,
						buttonHeight / 2 + buttonY - drawer.getBitmapHeight(26) / 2, 0f, 1f, 1f, false);
			}
			drawer.drawTextAt(text, itemPaint, canvas, this.screenWidth / 2 - drawer.measureText(text, itemPaint) / 2,
					buttonHeight / 2 + buttonY + spacing / 2 - activity.gameEngine.board.textSize / 4);
			buttonY += buttonHeight + spacing;
		}
	}

	/**
	 * Result screen. A completed objective, or endless mode, shows the summary; a failed objective
	 * shows the failure text and a retry button registered as region 4.
	 */
	private void drawResult(Canvas canvas, Paint paint) {
		activity.gameEngine.board.drawBackground(canvas);
		Paint textPaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
		if (activity.gameEngine.classicObjective < 100) {
			// levelComplete is still true here because only resetLevelState clears it, and that
			// runs when the next level begins.
			if (this.levelComplete) {
				drawSummary(canvas, textPaint, activity.getString(R.string.str_classic_obj_success));
			} else {
				String text;
				if (this.caughtByDog) {
					text = activity.getString(R.string.str_classic_dog_hunted);
				} else {
					text = activity.getString(R.string.str_classic_gameover);
				}
				drawer.drawTextAt(text, textPaint, canvas, this.screenWidth / 2 - drawer.measureText(text, textPaint) / 2,
						this.screenHeight * 4 / 10);
				activity.gameEngine.touchRegions.addRegion(4, this.screenWidth / 2 - drawer.getBitmapWidth(15) / 2,
						this.screenHeight * 6 / 10, drawer.getBitmapWidth(15), drawer.getBitmapHeight(15));
				drawer.drawBitmapTransformed(canvas, activity.gameEngine.selectedOption == 0 ? 16 : 15,
						this.screenWidth / 2 - drawer.getBitmapWidth(15) / 2, this.screenHeight * 6 / 10, 0f, 1f, 1f, false);
				String retry = activity.getString(R.string.str_try_agian);
				drawer.drawTextAt(retry, textPaint, canvas, this.screenWidth / 2 - drawer.measureText(retry, textPaint) / 2,
						drawer.getBitmapHeight(15) / 2 + (activity.gameEngine.board.textSize / 4 + this.screenHeight * 6 / 10));
			}
		} else {
			drawSummary(canvas, textPaint, activity.getString(R.string.str_gameover));
		}
	}

	/**
	 * Maps the touch to a cell, then resolves the tap: a normal tile scores and slides to the
	 * mascot, a special tile slides toward it on the miss path, and an empty cell is a miss.
	 */
	private void handleGridTouch(float ex, float ey) {
		for (int c = 0; c < this.cols; c++) {
			// Each cell claims the interval [left, right] on each axis, the same whole pixels that
			// onTouchDown lets through. A shared edge goes to the later cell.
			if ((ex >= this.cellWidth * c + this.gridX) &&
				(ex <= (c + 1) * this.cellWidth + this.gridX))
					this.touchedCell[1] = c;
		}
		for (int r = 0; r < this.rows; r++) {
			if ((ey >= this.gridY + this.cellHeight * r) &&
				(ey <= this.gridY + (r + 1) * this.cellHeight))
					this.touchedCell[0] = r;
		}
		// The two tile tests split the tile numbers: multiples of 3 from 3 up are special, and 0
		// and every other number are normal. An empty cell (-1) fails both and counts as a miss.
		if(isNormalTile(touchedCell[0], touchedCell[1])) {
			scoreTile(touchedCell[0], touchedCell[1]);
			enterState(5);	
			drawer.playSound(2);
		} else if(isSpecialTile(touchedCell[0], touchedCell[1])) {
			enterState(7);
			drawer.playSound(2);
		} else {
			// Tapping an empty cell lands in state 6, where the shown tile is treated as missed.
			enterState(6);
			drawer.playSound(3);
		}
		
	}

	/**
	 * Adds points for the tap and updates the tallies for every group whose tile matches. A star
	 * also raises the engine's star totals and saves them.
	 */
	private void scoreTile(int cellRow, int cellColumn) {
		// Points grow by 50 per group of ten, from 100 for objectives 0 to 9 up to 550 for 90 to
		// 99; endless play, with objective 100 or above, earns 600.
		switch( activity.gameEngine.classicObjective/10) {
			case 0:
				this.score += 100;
				activity.gameEngine.runPoints += 100;
				break;
			case 1:
				this.score += 150;
				activity.gameEngine.runPoints += 150;
				break;
			case 2:
				this.score += 200;
				activity.gameEngine.runPoints += 200;
				break;
			case 3:
				this.score += 250;
				activity.gameEngine.runPoints += 250;
				break;
			case 4:
				this.score += 300;
				activity.gameEngine.runPoints += 300;
				break;
			case 5:
				this.score += 350;
				activity.gameEngine.runPoints += 350;
				break;
			case 6:
				this.score += 400;
				activity.gameEngine.runPoints += 400;
				break;
			case 7:
				this.score += 450;
				activity.gameEngine.runPoints += 450;
				break;
			case 8:
				this.score += 500;
				activity.gameEngine.runPoints += 500;
				break;
			case 9:
				this.score += 550;
				activity.gameEngine.runPoints += 550;
				break;
			default:
				this.score += 600;		
				activity.gameEngine.runPoints += 600;
				break;
		}
		// A tile can match several groups; tile 10, for example, raises countA and runA in slots
		// 3, 5 and 9 at once.
		for(int i= 0; i<10; i++) {
			if( this.board[cellRow][cellColumn] == typeAValues[i]) {
				countA[i]++;
				runA[i]++;
			} else if( this.board[cellRow][cellColumn] == typeBValues[i]) {
				countB[i]++;
				runB[i]++;
			}
		}
		if(this.board[cellRow][cellColumn] == 0 ) {
			activity.gameEngine.totalStars++;
			activity.gameEngine.generatedStars++;
			activity.gameEngine.starCount ++;
			activity.gameEngine.saveStats();
		}
	}	

	/**
	 * Costs one move and ends every streak of the missed tile's value, first saving each streak
	 * into its best. Tile 10, for example, resets runA[3], runA[5] and runA[9].
	 */
	private void finishRun() {
		--this.movesLeft;
		for(int i=0; i<10; i++) {
			if(this.board[this.cursorRow][this.cursorCol] == typeAValues[i]) {
				if(runA[i] > bestRunA[i]) {
					bestRunA[i] = runA[i];
				}		
				runA[i] = 0;
			}
			if(this.board[this.cursorRow][this.cursorCol] == typeBValues[i]) {
				if( runB[i] > bestRunB[i]) {
					bestRunB[i] = runB[i];
				}		
				runB[i] = 0;
			}
		}
	}

	/**
	 * Records the run in the engine's totals and saves them. It is called both on success and on
	 * game over.
	 */
	private void saveScore() {
		if(this.score > activity.gameEngine.classicHighScore)
			activity.gameEngine.classicHighScore = this.score;
		activity.gameEngine.classicTotalScore += this.score;
		activity.gameEngine.classicTotalPlayed++;
		activity.gameEngine.saveClassicStats();
	}

	/**
	 * Marks the tutorial as shown and saves that, then shows the objective card, or starts endless
	 * play directly.
	 */
	private void finishTutorial() {
		activity.gameEngine.classicTutorialShown = true;
		activity.gameEngine.saveClassicTutorialShown(true);
		activity.gameEngine.loadPreferences();
		if (activity.gameEngine.classicObjective < 100)
			enterState(1);
		else
			beginLevel();
	}
	
	/**
	 * Builds the success summary, with the score, best, total and games played filled into each
	 * string at '%', and the next-objective button label last.
	 */
	private void buildSummary()  {
		summaryLines = new String[5];
		summaryLines[0] = drawer.replaceChar(activity.getString(R.string.str_currentscore), "" + this.score,'%');
		summaryLines[1] = drawer.replaceChar(activity.getString(R.string.str_bestscore), "" + activity.gameEngine.classicHighScore,'%');
		summaryLines[2] = drawer.replaceChar(activity.getString(R.string.str_totalscore), "" + activity.gameEngine.classicTotalScore,'%');
		summaryLines[3] = drawer.replaceChar(activity.getString(R.string.str_totalplayed), "" + activity.gameEngine.classicTotalPlayed,'%');
		summaryLines[4] = activity.getString(R.string.str_next_obj);
	}

	/**
	 * Endless summary: the first line is the caught message, or an empty string when the run ended
	 * by running out of moves.
	 */
	private void buildGameOverSummary()  {
		summaryLines = new String[6];
		summaryLines[0] = (this.caughtByDog ? activity.getString(R.string.str_classic_dog_hunted) : "");
		summaryLines[1] = drawer.replaceChar(activity.getString(R.string.str_currentscore), "" + this.score,'%');
		summaryLines[2] = drawer.replaceChar(activity.getString(R.string.str_bestscore), "" + activity.gameEngine.classicHighScore,'%');
		summaryLines[3] = drawer.replaceChar(activity.getString(R.string.str_totalscore), "" + activity.gameEngine.classicTotalScore,'%');
		summaryLines[4] = drawer.replaceChar(activity.getString(R.string.str_totalplayed), "" + activity.gameEngine.classicTotalPlayed,'%');
		summaryLines[5] = activity.getString(R.string.str_play_again);

	}

	/**
	 * Records how the run ended, saves the score and shows the result screen before the ad.
	 */
	private void endGame(boolean caughtByDog) {
		this.caughtByDog = caughtByDog;
		drawer.playSound(4);
		this.saveScore();
		enterState(11);
		activity.showAd();
	}

	/**
	 * The single place that switches states, apart from spawnTile's direct return to 3. It clears
	 * touch regions, records previousState, runs the setup for the new state and only then stores
	 * it.
	 */
	private void enterState(int state) {
		// Touch regions are cleared on every state change, because each screen's draw code adds
		// its own again every frame.
		activity.gameEngine.touchRegions.clearRegions();
		this.previousState = this.state;
		switch (state) {
			case 0:
				this.tutorialStep = 0;
				this.blinkTime = System.currentTimeMillis();
				break;
				
			case 1:
				activity.gameEngine.title = activity.getString(R.string.str_objective).toUpperCase();
				// Callers enter state 1 only with an objective below 100, which keeps this index
				// within the hundred texts.
				activity.gameEngine.message = objectiveTexts[activity.gameEngine.classicObjective];
				break;

			case 2:
				this.transitionStart = System.currentTimeMillis();
				this.flashFrame = 0;
				// Centres the animation frame horizontally over the grid and vertically on the
				// screen.
				this.flashX = this.gridX + (this.screenWidth - this.gridX) / 2 - drawer.frameWidth(0, 27) / 2;
				this.flashY = this.screenHeight / 2 - drawer.frameHeight(0, 27) / 2;
				break;
				
			case 4:
				activity.gameEngine.title = activity.getString(R.string.str_objectives_header).toUpperCase();
				layoutObjectives();
				break;

			case 5:
			case 7:
				startSlide();
				break;

			case 6:
			case 8:
				this.moveStartTime = System.currentTimeMillis();
				break;

			case 9:
				activity.gameEngine.title = activity.getString(R.string.str_paused).toUpperCase();
				activity.gameEngine.menuItems = mainMenuTexts;
				break;
			case 10:
				activity.gameEngine.menuItems = confirmExitTexts;
				break;
			case 11:
				if(activity.gameEngine.classicObjective < 100) {
					if (this.levelComplete) {
						activity.setShareDescription(drawer.replaceChar(activity.getString(R.string.str_fb_classic), "" + (activity.gameEngine.classicObjective+1), '%'));
						activity.gameEngine.title = activity.getString(R.string.str_game_success).toUpperCase();
						// Advancing resets starCount and runPoints, so star and point
						// requirements start fresh for the next objective.
						activity.gameEngine.classicObjective++;
						activity.gameEngine.starCount = 0;
						activity.gameEngine.runPoints = 0;
						buildSummary();
						// After the increment the value is at most 100, so progress is saved on
						// every completion.
						if(activity.gameEngine.classicObjective <= 100)
							activity.gameEngine.saveClassicProgress();
						activity.gameEngine.updatePackMessage();
					} else {
						activity.gameEngine.title = activity.getString(R.string.str_game_fail).toUpperCase();
					}
				} else {
					buildGameOverSummary();
					activity.gameEngine.title = activity.getString(R.string.str_gameover).toUpperCase();
				}
				break;
			default:
				break;
		}
		this.state = state;
	}
	

	/**
	 * Draws the HUD: bitmap 22 at both top corners, the centre bitmap when the objective type has
	 * a counter, the star count, and the score centred in the right-hand bitmap 22. The counters
	 * follow.
	 */
	public void drawHud(Canvas canvas, Paint paint) {
		String strScore = "" + this.score;
		int type = activity.gameEngine.classicObjective%10;
		// Types 0, 4 and 8, which are the units digits of the objective, have no counter.
		switch(type) {
			case 0:
			case 4:
			case 8:
				showCounters = false;
				break;
			default:
				showCounters = true;
				break;
		}
		drawer.drawBitmapTransformed(
				canvas,
				22,
				0.0f,
				this.unit,
				0.0f, 
				1f, 
				1f,
				false);
		drawer.drawBitmapTransformed(
				canvas,
				22,
				this.screenWidth-drawer.getBitmapWidth(22),
				this.unit,
				0.0f, 
				1f, 
				1f,
				false);
		if(showCounters) {
			drawer.drawBitmapTransformed(
					canvas,
					23, 
					this.screenWidth/2 - drawer.getBitmapWidth(23)/2,
					this.unit,
					0.0f, 
					1f, 
					1f,
					false);		
		}
		activity.gameEngine.board.drawStarCount(canvas, paint);
		Paint scorePaint;
		if(this.screenWidth < 480) {
			scorePaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
		} else {
			scorePaint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.titleSize, 2);
		}
		// Centres the score text on the right-hand bitmap 22.
		int horizontal = this.screenWidth - drawer.getBitmapWidth(22)/2 - drawer.measureText(strScore, scorePaint)/2;
		int vertical = this.unit + drawer.getBitmapHeight(22)/2 + drawer.textHeight(strScore,scorePaint) /2;
		drawer.drawTextAt( strScore, scorePaint, canvas, 
				  horizontal, 
				  vertical );
		drawCounters(canvas, scorePaint);
	}
	
	/**
	 * Only active play and the transition and slide states pause; menus and result screens ignore
	 * it.
	 */
	public void pause() {
		switch (this.state) {
			case 2:
			case 3:
			case 5:
			case 7:
				enterState(9);
				break;
			default:
				break;
	    }
	}
	
	/**
	 * Leaving while paused hands control back to the engine through changeState(6).
	 */
	public void onLeave() {
		switch (this.state) {
			case 9:
				activity.gameEngine.changeState(6);
				break;
			default:
				break;
        }
	}
	
	public boolean isResultShowing() {
		return this.state == 11;
	}
	
	/**
	 * Shown when continuing needs more lives than the player has. The dialog cannot be cancelled,
	 * and both listeners receive this screen.
	 */
	private void showNotEnoughLives() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		alertDialogBuilder.setTitle(activity.getString(R.string.str_lives_req));
		alertDialogBuilder.setMessage(activity.getString(R.string.str_notenough_lives));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(activity.getString(R.string.str_yes), new BuyLivesClickListener(this));
		alertDialogBuilder.setNegativeButton(activity.getString(R.string.str_no), new NoOpClickListener(this));
		alertDialogBuilder.show();
	}
	
    /**
     * Buys another three moves for 3 lives, saves the new count and restarts play through the
     * transition. The miss position is reset off screen.
     */
    private void spendLife() {
    	this.movesLeft = 3;
		this.missX = -1000;
		this.missY = -1000;
		activity.gameEngine.gameLives -= 3;
		activity.gameEngine.saveLives();
		spawnTile();
		activity.gameEngine.selectedOption = -1;
		enterState(2);
    }
    
    /**
     * Accepts 0 and every tile number from 1 to 14 that is not a multiple of 3; these are the
     * tiles that score when tapped and count as missed when left.
     */
    public boolean isNormalTile(int row, int col) {
		return
			this.board[row][col] == 0 ||
			this.board[row][col] == 1 ||
			this.board[row][col] == 2 ||
			this.board[row][col] == 4 ||			
			this.board[row][col] == 5 ||			
			this.board[row][col] == 7 ||			
			this.board[row][col] == 8 ||			
			this.board[row][col] == 10 || 						
			this.board[row][col] == 11 || 						
			this.board[row][col] == 13 ||			
			this.board[row][col] == 14 
			;
    }
    
    /**
     * Accepts the multiples of 3 up to 15; tapping one of these starts the path to state 10.
     */
    public boolean isSpecialTile(int row, int col) {
		return
			this.board[row][col] == 3 || 
			this.board[row][col] == 6 || 
			this.board[row][col] == 9 || 
			this.board[row][col] == 12 ||
			this.board[row][col] == 15
			;
    }
    
    /**
     * Clears the posted flag and the run's counters, then hands control to the engine through
     * changeState(6).
     */
    private void restartLevel() {
     	activity.sharePosted = false;
		resetLevelState();
		activity.gameEngine.changeState(6);
    }
	
	/**
	 * Back from the objective card or the result screen leaves through restartLevel. During play
	 * or on the objective list it opens the pause menu, and from the pause menu it resumes through
	 * the transition.
	 */
	public void onBack() {
        switch (this.state) {
	    	case 1:
				restartLevel();
				break;
	    	case 3:
	    	case 4:
				// Restarting the timer here means the tile's wait restarts from zero once play
				// resumes.
				this.moveStartTime = System.currentTimeMillis();
				enterState(9);
				break;
			case 9:
				enterState(2);
				break;
			case 11:
				restartLevel();
				break;
			default:
				break;
        }
     }
}
