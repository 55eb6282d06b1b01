/*
 * Runs the puzzle mode as a state machine: the int field state chooses what draw paints, what
 * update animates and how each touch, fling, back and pause is handled. The states are the pack
 * menu (0), unlock prompt (1), pack-unlocked banner (2), level grid (3), loading (4), first-play
 * tutorial (5), play (6), move animation (7), result (8), final screen (9), pause (10), out of
 * moves (11) and level tip (12). Levels are parsed from an XML asset once, and setupLevel copies
 * one entry's move count, labels and dog steps into fields. In play, a fling calls slidePiece,
 * which moves the rat one cell and the dog by the level's step, both wrapping at the edges. Update
 * then animates for 1500 ms and resolves the move. Touch regions, selectedOption, menuItems, title
 * and the star total are shared with activity.gameEngine.
 */
package com.game.traptherat;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PuzzleGame implements Palettes,GameConstants{
	SHGameActivity activity;
	/**
	 * Stays -1 until the constructor's first changeState or setupLevel; the numbers are the
	 * screens dispatched in draw.
	 */
	private int state = -1;
	/**
	 * Runs 0 to 3 while state is 5; at step 3 the closing lines show and the next tap ends the
	 * tutorial.
	 */
	private int tutorialStep = -1;
	GameRenderer drawer;
	/**
	 * Flipped every 600 ms by drawTutorial, so the highlight blinks at the frame rate of draw
	 * calls, not update.
	 */
	private boolean blinkOn = false;
	private long stateStartTime = 0;
	/**
	 * Number of leading holePositions entries that count as holes in the current level, clamped in
	 * setupLevel.
	 */
	private int holeCount = 0;

	/**
	 * Both arrays use index 1 left, 2 right, 3 up, 4 down; index 0 is an empty placeholder so they
	 * line up with moveLabels.
	 */
	private String[] labels = new String[5];
	private String[] altLabels = new String[5];
	/**
	 * Row 0 of the hint table: the rat's own moves, one cell in each direction, in the same index
	 * order as labels.
	 */
	private String moveLabels[] = {"", "1L", "1R","1U","1D"};
	/**
	 * levelIndex is 0-based across all packs (30 levels per pack); the screen shows levelIndex +
	 * 1.
	 */
	private int movesLeft = -1, movesStart = -1, levelIndex = -1;
	/**
	 * Set only by onCaught, when the dog ends a move on the rat's cell.
	 */
	private boolean solved = false;
	/**
	 * Set when the rat ends a move on the extra dog's cell, which selects the lost-to-dog message.
	 */
	private boolean caughtDog = false;
	private int borderWidth = 0;
	/**
	 * Row and column offsets the dog moves for each swipe direction, copied from the level data.
	 */
	private int upColStep, upRowStep, downColStep, downRowStep;
	private int leftColStep, leftRowStep, rightColStep, rightRowStep;
	/**
	 * The alternate steps, used from level 121 on every second move, when altRoute is true.
	 */
	private int altLeftColStep, altLeftRowStep, altRightColStep, altRightRowStep;
	private int altUpColStep, altUpRowStep, altDownColStep, altDownRowStep;
	/**
	 * Cell of the extra dog, placed only from level 76; the rat must avoid it.
	 */
	private int extraDogRow,extraDogCol;

	/**
	 * Text panel bounds for the tutorial and the level tip; drawBoardFrame rewrites them on each
	 * draw.
	 */
	private int panelLeft, panelTop, panelRight, panelBottom;

	/**
	 * Between moves prev* equal the current cells, since setupLevel and slidePiece both copy them
	 * after each placement.
	 */
	private int dogRow = -1, dogCol = -1, prevDogRow = -1, prevDogCol = -1;
	/**
	 * Pixel positions of the moving sprites, recomputed by update while state is 7.
	 */
	private int dogDrawX = -1, dogDrawY = -1, ratDrawX = -1, ratDrawY = -1;
	private int ratRow = -1, ratCol = -1, prevRatRow = -1, prevRatCol = -1;

	/**
	 * pieceGrid holds -1 for empty, 1 for the dog and 2 for the rat; holeGrid holds 1 for a hole
	 * and -1 otherwise.
	 */
	private int pieceGrid[][];
	private int holeGrid[][];
	/**
	 * Two rows of five hint strings: row 0 for the rat, row 1 for the dog, drawn by drawBoard.
	 */
	private String levelLabels[][];
	/**
	 * Added to every pixel position of the move animation; no code in this class assigns it.
	 */
	private static int boardOffset = 0;

	private String leftLabel = null, rightLabel = null, upLabel = null, downLabel = null;
	private String altLeftLabel = null, altRightLabel = null, altUpLabel = null, altDownLabel = null;
	/**
	 * Defaults only; computeLayout replaces the size and layout values from the engine's real
	 * screen size.
	 */
	private static int screenWidth = 240;
	private static int screenHeight = 320;
	private static int gridRows = 8;
	private static int gridCols = 8;
	private static int cellWidth = 25;
	private static int cellHeight = 25;
	private static int boardX = (screenWidth - (cellWidth * gridRows)) >> 1;
	private static int boardY = screenHeight - (cellWidth * gridCols) - 30;
	private static int thumbWidth = 46;
	private static int thumbHeight = 30;
	private static int thumbStartX = (screenWidth - (thumbWidth * 5)) >> 1;
	private static int thumbStartY = 25;
	/**
	 * Starts false in setupLevel and flips after every move, so on levels 121+ the normal and
	 * alternate dog steps take turns.
	 */
	private boolean altRoute = false;
	/**
	 * Index of the current 30-level pack; level index / 30 gives it.
	 */
	private int packIndex = 0;
	private Paint strokePaint;
	/**
	 * swipeMinDistance and swipeMinVelocity are the fling thresholds onFling checks.
	 */
	private int scoreValue = 0, movesValue = 0,swipeMinDistance = 50,swipeMinVelocity = 25;
	/**
	 * Cells of the rat's slide: start, two midpoints and end. A wrap leaves through midpoint A and
	 * re-enters from midpoint B; a plain move sets both to the end.
	 */
	private int slideStartRow = 99, slideStartCol = 99, slideMidRowA = 99, slideMidColA = 99, slideMidRowB = 99, slideMidColB = 99, slideEndRow = 99, slideEndCol = 99;
	/**
	 * Relative share of the 1500 ms animation given to the rat's two legs.
	 */
	private int segmentWeightA = 99, segmentWeightB = 99;
	/**
	 * Pixel versions of the rat's path cells, used by update to interpolate.
	 */
	private int slideStartX = -999, slideStartY = -999, slideMidAX = -999, slideMidAY = -999, slideMidBX = -999, slideMidBY = -999, slideEndX = -999, slideEndY = -999;
	private long segmentTimeA = 0, segmentTimeB = 0;
	/**
	 * The dog's cell before the move, from which moveDogStep builds its path.
	 */
	private int dogStartRow = 99, dogStartCol = 99;
	/**
	 * Dog path: first a column leg along the start row, then a row leg in the end column, each
	 * split in two when it wraps.
	 */
	private int colWrapMidRowA = 99, colWrapMidColA = 99, colWrapMidRowB = 99, colWrapMidColB = 99, colWrapEndRow = 99, colWrapEndCol = 99;
	private int rowWrapMidRowA = 99, rowWrapMidColA = 99, rowWrapMidRowB = 99, rowWrapMidColB = 99, rowWrapEndRow = 99, rowWrapEndCol = 99;
	/**
	 * Length in cells of each of the dog's four legs, used to share out the 1500 ms.
	 */
	private int segmentLenA = 99, segmentLenB = 99, segmentLenC = 99, segmentLenD = 99;
	private int colPathStartX = -999, colPathStartY = -999, colPathMidAX = -999, colPathMidAY = -999, colPathMidBX = -999, colPathMidBY = -999, colPathEndX = -999, colPathEndY = -999;
	private int rowPathStartX = -999, rowPathStartY = -999, rowPathMidAX = -999, rowPathMidAY = -999, rowPathMidBX = -999, rowPathMidBY = -999, rowPathEndX = -999, rowPathEndY = -999;
	/**
	 * Time given to each dog leg; animElapsed is the time since the move started.
	 */
	private long dogSegmentTimeA = 0, dogSegmentTimeB = 0, dogSegmentTimeC = 0, dogSegmentTimeD = 0, animElapsed = 0;
	/**
	 * Set by saveResult when this result beats the stored score or move count; they change the
	 * result labels.
	 */
	private boolean newBestScore = false, newBestMoves = false;
	/**
	 * Level index the next setupLevel loads, unless gameEngine.puzzleSelected overrides it.
	 */
	private int pendingLevel = 0;
    /**
     * Start of the current timed phase: the 2000 ms unlock banner in state 2 or the 1500 ms move
     * in state 7.
     */
    private long lastMoveTime;
	
	/**
	 * Set by showUnlockDialog; when true the unlock button opens the pack without spending stars.
	 */
	private boolean freeUnlock = false;
	/**
	 * Scale from one frame of sprite sheet 29 to a board cell; the scaled width and height equal
	 * cellWidth and cellHeight up to float rounding.
	 */
	public float scaleX;
	public float scaleY;
	public int bitmapWidth;
	public int bitmapHeight;
	private Bitmap pieceBitmaps[];
	private float bitmapScaledWidth , bitmapScaledHeight;
	/**
	 * True during the move animation, so drawPieces draws the rat and dog at their animated pixels
	 * instead of at their grid cells.
	 */
	private boolean hideBoard = false;
	/**
	 * Six lines for the result screen; the last is drawn on the continue button.
	 */
	private String endMessages[] ; 
	/**
	 * Parsed from data/levels.xml; stays null if loading fails, and setupLevel then throws into
	 * its catch.
	 */
	private List<LevelData> levelList;
	/**
	 * Bounds of the blinking tutorial highlight, recomputed per step.
	 */
	int tutorialLeft = 0, tutorialTop = 0, tutorialRight = 0, tutorialBottom = 0;
    /**
     * Text shown in the tutorial panel or in the level tip of state 12.
     */
    String tutorialText = "";

    /**
     * Layout reads the engine's screen size and the drawer's bitmaps, so both must be ready before
     * construction.
     */
    public PuzzleGame(SHGameActivity activity,GameRenderer drawer){
    	this.activity = activity;
    	this.drawer = drawer;
    	initLayout();
    }

	/**
	 * Layout runs first because it loads the sprites; initGrids then loads the levels and
	 * allocates the grids that startLevel fills. When puzzleSelected is set, play opens straight
	 * at the highest unlocked level; otherwise the pack menu shows.
	 */
	private void initLayout() {
		computeLayout();
		initGrids();
		if (activity.gameEngine.puzzleSelected) {
			startLevel();
		} else {
			changeState(0);
		}
	}

	public int getState(){
		return state;
	}

	// Clears the touch regions, prepares the screen of the new state and switches to it.
	private void changeState(int newState) {
		// Each screen adds its own touch regions while drawing, so the old ones are cleared before
		// the switch.
		activity.gameEngine.touchRegions.clearRegions();
		switch (newState) {
		case 0:
			activity.gameEngine.title = activity.getString(R.string.str_puzzle_pack_select).toUpperCase();
			activity.gameEngine.menuItems = packNames;
			break;
		case 1:
			// menuItems must be set before showUnlockDialog, which reads the pack name from
			// menuItems[packIndex].
			activity.gameEngine.menuItems = packNames;
			showUnlockDialog();
			break;
		case 2:
			activity.gameEngine.menuItems = packNames;
			// Shows the unlocked pack's name; lastMoveTime starts the 2000 ms that update waits
			// before opening that pack's grid.
			activity.gameEngine.title = drawer.replaceChar(activity.getString(R.string.str_mode_unlocked), activity.getString(activity.gameEngine.menuItems[packIndex]), '%');
			lastMoveTime = System.currentTimeMillis();
			break;
		case 3:
			activity.gameEngine.menuItems = packNames;
			activity.gameEngine.title = activity.getString(activity.gameEngine.menuItems[packIndex]).toUpperCase();
			activity.gameEngine.loadPreferences();
			break;
		case 5:
			// Every tutorial starts at step 0 with a fresh blink timer.
			tutorialStep = 0;
			stateStartTime = System.currentTimeMillis();
			break;
		case 6:
			// Play draws the pieces at their grid cells again.
			hideBoard = false;
			break;
		case 7:
			hideBoard = true;
			// Starts the 1500 ms move before update can see state 7, so it never ends the move at
			// once on the time of the last one.
			lastMoveTime = System.currentTimeMillis();
			break;
		case 8:
			// Runs before state becomes 8; onCaught calls saveResult first, so the score and move
			// values are ready here.
			buildEndMessages();
			break;
		case 10:
			activity.gameEngine.title = activity.getString(R.string.str_paused).toUpperCase();
			activity.gameEngine.menuItems = pauseMenuTexts;
			break;
		case 11:
			activity.gameEngine.menuItems = endGameMenuTexts;
			break;
		default:
			break;
		}
		// state is assigned last, so each case above still runs under the old state.
		state = newState;
	}

	/**
	 * Only the banner (2) and the move animation (7) change with time; other states wait for
	 * input.
	 */
	public void update(long deltaTime) {
		switch (state) {
		case 2:
			// After 2000 ms the banner saves the pack as unlocked and opens its level grid.
			if(System.currentTimeMillis() - lastMoveTime > 2000 ){
				activity.gameEngine.savePackUnlocked(packIndex);
				changeState(3);
			}
			break;
		case 7:
			// Animate the rat and the dog along their paths, then resolve the move.
			animElapsed = System.currentTimeMillis() - lastMoveTime;
			// Linear interpolation per leg. For a plain move the weights 1 and 0 give leg A all
			// 1500 ms. For a wrap, 1 and 1 give 750 ms each, e.g. column 0 to -1 and then 8 to 7
			// with gridCols 8; the clip in drawPieces hides the part off the board.
			if (animElapsed < 1500) {
				if (animElapsed < segmentTimeA) {
					if (segmentTimeA > 0) {
						ratDrawX = slideStartX + (int) (animElapsed * (slideMidAX - slideStartX) / segmentTimeA);
						ratDrawY = slideStartY + (int) (animElapsed * (slideMidAY - slideStartY) / segmentTimeA);
					}
				} else if (animElapsed < segmentTimeA + segmentTimeB) {
					if (segmentTimeB > 0) {
						ratDrawX = slideMidBX + (int) ((animElapsed - segmentTimeA) * (slideEndX - slideMidBX) / segmentTimeB);
						ratDrawY = slideMidBY + (int) ((animElapsed - segmentTimeA) * (slideEndY - slideMidBY) / segmentTimeB);
					}
				}
				// The dog's four legs run one after another, each for the time moveDogStep gave it
				// in proportion to its length.
				if (animElapsed < dogSegmentTimeA) {
					if (dogSegmentTimeA > 0) {
						dogDrawX = colPathStartX + (int) (animElapsed * (colPathMidAX - colPathStartX) / dogSegmentTimeA);
						dogDrawY = colPathStartY + (int) (animElapsed * (colPathMidAY - colPathStartY) / dogSegmentTimeA);
					}
				} else if (animElapsed < dogSegmentTimeA + dogSegmentTimeB) {
					if (dogSegmentTimeB > 0) {
						dogDrawX = colPathMidBX + (int) ((animElapsed - dogSegmentTimeA) * (colPathEndX - colPathMidBX) / dogSegmentTimeB);
						dogDrawY = colPathMidBY + (int) ((animElapsed - dogSegmentTimeA) * (colPathEndY - colPathMidBY) / dogSegmentTimeB);
					}
				} else if (animElapsed < dogSegmentTimeA + dogSegmentTimeB + dogSegmentTimeC) {
					if (dogSegmentTimeC > 0) {
						dogDrawX = rowPathStartX + (int) ((animElapsed - (dogSegmentTimeA + dogSegmentTimeB)) * (rowPathMidAX - rowPathStartX) / dogSegmentTimeC);
						dogDrawY = rowPathStartY + (int) ((animElapsed - (dogSegmentTimeA + dogSegmentTimeB)) * (rowPathMidAY - rowPathStartY) / dogSegmentTimeC);
					}
				} else if (animElapsed < dogSegmentTimeA + dogSegmentTimeB + dogSegmentTimeC + dogSegmentTimeD) {
					if (dogSegmentTimeC > 0) {
						dogDrawX = rowPathMidBX + (int) ((animElapsed - (dogSegmentTimeA + dogSegmentTimeB + dogSegmentTimeC)) * (rowPathEndX - rowPathMidBX) / dogSegmentTimeD);
						dogDrawY = rowPathMidBY + (int) ((animElapsed - (dogSegmentTimeA + dogSegmentTimeB + dogSegmentTimeC)) * (rowPathEndY - rowPathMidBY) / dogSegmentTimeD);
					}
				}
			} else {
				// A dog landing on a hole jumps out of another free hole.
				if (holeGrid[dogRow][dogCol] == 1) {
					// Landing on a hole moves the dog to a randomly picked other hole. This loop
					// ends only if some hole among the first holeCount positions is off both the
					// dog's row and its column and does not hold the rat.
					int index;
					Random rand = new Random();
					do {
						index = Math.abs(rand.nextInt()) % holeCount;
					} while (holePositions[index][0] == dogRow || holePositions[index][1] == dogCol || pieceGrid[holePositions[index][0]][holePositions[index][1]] == 2);
					// If the dog had landed on the rat in a hole, the cell keeps the rat mark as
					// the dog leaves, and the jump target excludes the rat's cell, so such a move
					// cannot end in a catch.
					if (dogRow == ratRow && dogCol == ratCol) {
						pieceGrid[dogRow][dogCol] = 2;
					} else {
						pieceGrid[dogRow][dogCol] = -1;
					}
					dogRow = holePositions[index][0];
					dogCol = holePositions[index][1];
					pieceGrid[dogRow][dogCol] = 1;
				}
				// From level 76 a rat ending on the extra dog's cell loses; this is checked before
				// the catch, so it wins over a catch on the same move, and break skips the rest.
				if (levelIndex + 1 >= 76 && extraDogRow == ratRow && extraDogCol == ratCol) {
					solved = false;
					caughtDog = true;
					changeState(8);
					drawer.playSound(4);
					activity.showAd();
					break;
				}
				// Sleeps 500 ms on the calling thread so the meeting stays on screen before the
				// result.
				if (dogRow == ratRow && dogCol == ratCol) {
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
					onCaught();
				} else if (movesLeft == 0) {
					drawer.playSound(4);
					changeState(11);
					activity.showAd();
				} else {
					changeState(6);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * States 6 and 7 share drawPieces; hideBoard decides whether it draws cells or animated
	 * sprites.
	 */
	public void draw(Canvas canvas, Paint paint){
		switch (state) {
		case 0:
			drawPackMenu(canvas, paint);
			break;
		case 1:
			drawUnlockBox(canvas,paint);
			break;
		case 2:
			drawPackUnlocked(canvas, paint);
			break;
		case 3:
			drawLevelGrid(canvas, paint);
			break;
		case 4:
			activity.gameEngine.board.drawLoadingScreen(canvas);
			break;
		case 5:
            drawTutorial(canvas, paint);
			break;
		case 6:
		case 7:
			drawPieces(canvas, paint);
			break;
		case 8:
			drawShareScreen(canvas, paint);
			break;
		case 9:
			drawGeniusScreen(canvas, paint);
			break;
		case 10:
			activity.gameEngine.board.drawFrame(canvas, paint);
			break;
		case 11:
			drawMovesOver(canvas, paint);
			break;
        case 12:
            drawResultFrame(canvas, paint);
            break;
		default:
			break;
		}
	}

	/**
	 * Menus act on release: onSingleTap marks selectedOption, and this handler runs it only if the
	 * finger also lifts inside a region.
	 */
	public boolean onTouchUp(MotionEvent e) {
		try {
			int touchedAreaID = activity.gameEngine.touchRegions.regionAt((int)e.getX(),(int)e.getY());
			switch (state) {
			case 0:
					// Options 0 to 4 are the five packs; an unlocked pack opens its grid, a locked
					// one opens the unlock prompt.
					if(touchedAreaID != -1 && activity.gameEngine.selectedOption != -1 && activity.gameEngine.selectedOption >= 0 && activity.gameEngine.selectedOption < 5){
						if(activity.gameEngine.isPackUnlocked(activity.gameEngine.selectedOption)){
							setPackIndex(activity.gameEngine.selectedOption);
							activity.gameEngine.selectedOption = -1;
							changeState(3);
						}else{
							packIndex = activity.gameEngine.selectedOption;
							activity.gameEngine.selectedOption = -1;
							changeState(1);
						}
					}
					// Cleared on every release, so a tap that misses the menu leaves nothing
					// highlighted.
					activity.gameEngine.selectedOption = -1;
				break;
			case 3:
				// Passes on only touches inside the 5 by 6 level grid whose origin and cell size
				// the board object holds.
				if(e.getX() >= activity.gameEngine.board.gridX && e.getX() <= activity.gameEngine.board.gridX + activity.gameEngine.board.gridCellWidth * 5 &&
						e.getY() >= activity.gameEngine.board.gridY && e.getY() <= activity.gameEngine.board.gridY + activity.gameEngine.board.gridCellHeight * 6){
					selectCell(e.getX(),e.getY());
				}
				break;
            case 5:
                // At step 3 finishPuzzleTutorial runs and the step stays 3; steps 0 to 2 advance
                // by one per tap.
                if(tutorialStep == 3)
                    finishPuzzleTutorial();
                if (tutorialStep < 3)
                    tutorialStep++;
                drawer.playSound(0);
                break;
			case 8:
				// Region 4 is the continue button and region 15 the share button, both added by
				// drawShareScreen.
				if(touchedAreaID == 4){
					// Cleared before leaving so the next result screen offers sharing again.
					activity.sharePosted = false;
					onResultButton();
				}else if( touchedAreaID == 15 && !activity.sharePosted){
					activity.loginToFacebook();
				}
				activity.gameEngine.selectedOption = -1;
				break;
			case 10:
				if(touchedAreaID != -1)
					switch (activity.gameEngine.selectedOption) {
					// Option 0 resumes play; option 1 asks to confirm leaving.
					case 0:
						changeState(6);
						break;
					case 1:
						activity.gameEngine.showConfirm(activity.getString(R.string.str_exit ), activity.getString(R.string.str_exit_game) ,activity.getString(R.string.str_yes ) , activity.getString(R.string.str_no ) );
						break;				
					default:
						break;
					}
				activity.gameEngine.selectedOption = -1;
				break;
			case 11:
				if(touchedAreaID != -1)
					switch (activity.gameEngine.selectedOption) {
					// Option 0 adds five moves for five stars. The star total is checked here,
					// before buyExtraMoves subtracts it.
					case 0:
						if(activity.gameEngine.totalStars < 5 ){
							showNotEnoughStars();
						}else{
							buyExtraMoves();
						}
						break;
					case 1:
						// Option 1 replays the level with new placements; option 2 leaves puzzle
						// mode.
						startLevel();
						break;
					case 2:
						endGame(true);
						break;
					default:
						break;
					}
				activity.gameEngine.selectedOption = -1;
				break;
            case 12:
                // Any tap closes the level tip and returns to play.
                changeState(6);
                break;
			default:
				break;
			}
		} catch (Exception ex) {
			// Any exception is printed and the touch still counts as handled.
			ex.printStackTrace();
		}

		return true;
	}

	/**
	 * Leaving from the pause menu falls back to the level grid.
	 */
	public void onLeave() {
		switch (state) {
		case 10:
            changeState(3);
            break;
		default:
			break;
		}
	}

	/**
	 * Pausing during play opens the pause menu.
	 */
	public void pause(){
		switch (state) {
		case 6:
            changeState(10);
			break;
		default:
			break;
		}
	}

	/**
	 * Back steps one screen out; from the pack menu or the final screen it hands control back to
	 * the game engine.
	 */
	public void onBack(){
		switch (state) {
		case 0:
			activity.gameEngine.changeState(6);
			break;
		case 1:
		case 3:
			changeState(0);
			break;
		case 5:
			changeState(3);
			break;
		case 6:
			changeState(10);
			break;
		case 8:
			onBackPressed();
			break;
		case 9:
			// state is set directly so no changeState side effects run; then fields are reset and
			// the piece grid dropped.
			state = -1;
			resetState();
			clearGrid();
			activity.gameEngine.changeState(6);
			break;
		case 10:
			changeState(6);
			break;
		default:
			break;
		}
	}

	/**
	 * A fling counts only when it starts and ends on the board. The dragged distance must exceed
	 * swipeMinDistance (50 px) and the speed must exceed swipeMinVelocity (25). Directions passed
	 * on: 0 left, 1 right, 2 up, 3 down.
	 */
	public boolean onFling(MotionEvent e1,MotionEvent e2,float mx,float my){
		float distanceX = Math.abs(e1.getX() - e2.getX());
		float distanceY = Math.abs(e1.getY() - e2.getY());
		float velocityX = Math.abs(mx);
		float velocityY = Math.abs(my);

		if(state == 6){
			if(isInBoard(e1.getX(),e1.getY()) && isInBoard(e2.getX(), e2.getY())){
				// Horizontal wins only when faster horizontally. The vertical branch compares no
				// velocities, so a fling too short sideways can still count as vertical. A start x
				// greater than the end x means leftward.
				if( velocityX > swipeMinVelocity && distanceX > swipeMinDistance && velocityX > velocityY){
					if(e1.getX() > e2.getX()){
						slidePiece(0);
					}else{
						slidePiece(1);
					}
					return true;
				}else if(velocityY > swipeMinVelocity && distanceY > swipeMinDistance ){
					if(e1.getY() > e2.getY()){
						slidePiece(2);
					}else{
						slidePiece(3);
					}
					return true;
				}
			}
		}	
		return false;
	}
	
	/**
	 * A tap only marks or triggers; menu actions wait for onTouchUp.
	 */
	public boolean onSingleTap(MotionEvent e){
		try {
			int area =   activity.gameEngine.touchRegions.regionAt((int)e.getX(), (int)e.getY());
			switch(state){
				case 0:
				case 10:
				case 11:
					activity.gameEngine.selectedOption = -1;
					// Menu regions are numbered from 7 (see drawMovesOver), so area - 7 is the
					// option index; a miss gives -8.
					activity.gameEngine.selectedOption = area - 7;
					break;
				case 1:
					if(activity.gameEngine.board.isInsideButton(e.getX(), e.getY())){
						// A paid unlock needs the previous pack unlocked and
						// pointValues[packIndex] stars, which are deducted and saved before the
						// pack is stored as unlocked.
						if(freeUnlock){
							activity.gameEngine.savePackUnlocked(packIndex);
							changeState(3);
						}else{
							if(activity.gameEngine.isPackUnlocked(packIndex -1)){
								if(activity.gameEngine.totalStars >= pointValues[packIndex]){
									activity.gameEngine.totalStars -= pointValues[packIndex]; 
									activity.gameEngine.saveStats();
									activity.gameEngine.savePackUnlocked(packIndex);
									changeState(3);
								}else{
									showNotEnoughStars();
								}
							}
						}
					}
					break;
				case 8:
					// Only highlights the pressed button; onTouchUp performs the action.
					if(area == 4 ){
						activity.gameEngine.selectedOption = 0;
					}else if(area == 15 && !activity.sharePosted){
						activity.gameEngine.selectedOption = 1;
					}
					break;
				default:
					break;
			}
			
		} catch (Exception err) {
			err.printStackTrace();
		}
		return true;
		}

	private void setupLevel() {
		try {
			// Set directly so the loading screen draws while the level is built, without
			// changeState clearing anything else.
			state = 4;
			activity.gameEngine.touchRegions.clearRegions();
			dogRow = -1;
			dogCol = -1;
			prevDogRow = -1;
			prevDogCol = -1;
			ratRow = -1;
			ratCol = -1;
			prevRatRow = -1;
			prevRatCol = -1;
			newBestScore = false;
			newBestMoves = false;
			scoreValue = -1;
			movesValue = -1;
			fillGridEmpty();
			solved = false;
			caughtDog = false;
			if(activity.gameEngine.puzzleSelected){
				// Example: highest unlocked level 65 gives packIndex 65 / 30 = 2.
				pendingLevel = activity.gameEngine.highestUnlockedLevel;
				packIndex = activity.gameEngine.highestUnlockedLevel/30;
			}
			levelIndex = pendingLevel;
			Random rand = new Random();
			// The dog may start on any cell; the rat is redrawn until it shares neither row nor
			// column with the dog.
			dogRow = Math.abs(rand.nextInt()) % gridRows;
			dogCol = Math.abs(rand.nextInt()) % gridCols;

			do {
				ratRow = Math.abs(rand.nextInt()) % gridRows;
				ratCol = Math.abs(rand.nextInt()) % gridCols;
			} while (dogRow == ratRow || dogCol == ratCol);
			if(levelIndex + 1 >= 76){
				// The extra dog is kept off the rows and columns of both the rat and the dog.
				do {
					extraDogRow = Math.abs(rand.nextInt()) % gridRows;
					extraDogCol = Math.abs(rand.nextInt()) % gridCols;
				} while (extraDogRow == ratRow || extraDogCol == ratCol || (extraDogRow == dogRow) || (extraDogCol == dogCol));
			}
			pieceGrid[dogRow][dogCol] = 1;
			pieceGrid[ratRow][ratCol] = 2;
			prevDogRow = dogRow;
			prevDogCol = dogCol;
			prevRatRow = ratRow;
			prevRatCol = ratCol;
			// Throws if levelList is null or the index is past its end; the catch prints it and
			// the game stays on the loading screen.
			movesLeft = levelList.get(levelIndex).moves;
			movesStart = movesLeft;
			leftLabel = levelList.get(levelIndex).leftLabel;
			rightLabel = levelList.get(levelIndex).rightLabel;
			upLabel = levelList.get(levelIndex).upLabel;
			downLabel = levelList.get(levelIndex).downLabel;
			leftRowStep = levelList.get(levelIndex).leftRowStep;
			leftColStep = levelList.get(levelIndex).leftColStep;
			rightRowStep = levelList.get(levelIndex).rightRowStep;
			rightColStep = levelList.get(levelIndex).rightColStep;
			upRowStep = levelList.get(levelIndex).upRowStep;
			upColStep = levelList.get(levelIndex).upColStep;
			downRowStep = levelList.get(levelIndex).downRowStep;
			downColStep = levelList.get(levelIndex).downColStep;
			// Alternate steps and labels are read only from level 121 on; below that they are
			// never used.
			if(levelIndex + 1 >= 121){
				altLeftLabel = levelList.get(levelIndex).altLeftLabel;
				altRightLabel = levelList.get(levelIndex).altRightLabel;
				altUpLabel = levelList.get(levelIndex).altUpLabel;
				altDownLabel = levelList.get(levelIndex).altDownLabel;
				altLeftRowStep = levelList.get(levelIndex).altLeftRowStep;
				altLeftColStep = levelList.get(levelIndex).altLeftColStep;
				altRightRowStep = levelList.get(levelIndex).altRightRowStep;
				altRightColStep = levelList.get(levelIndex).altRightColStep;
				altUpRowStep = levelList.get(levelIndex).altUpRowStep;
				altUpColStep = levelList.get(levelIndex).altUpColStep;
				altDownRowStep = levelList.get(levelIndex).altDownRowStep;
				altDownColStep = levelList.get(levelIndex).altDownColStep;
			}

			holeCount = levelList.get(levelIndex).holeCount;

			// Clamping keeps the hole loop and the jump loop in update within holePositions.
			if (holeCount > holePositions.length)
				holeCount = holePositions.length;
			// Holes are marked after the pieces, so a piece may start on a hole.
			for (int index = 0; index < holeCount; index++) {
				holeGrid[holePositions[index][0]][holePositions[index][1]] = 1;
			}
			labels[0] = "";
			labels[1] = leftLabel;
			labels[2] = rightLabel;
			labels[3] = upLabel;
			labels[4] = downLabel;

			altLabels[0] = "";
			altLabels[1] = altLeftLabel;
			altLabels[2] = altRightLabel;
			altLabels[3] = altUpLabel;
			altLabels[4] = altDownLabel;

			// Row 0 shares the moveLabels array itself.
			levelLabels[0] = moveLabels;

			// From level 121 each dog label shows "normal/alt"; index 0 is never drawn because
			// drawBoard puts a sprite in column 0.
			for (int index = 0; index < labels.length; index++) {
				if (levelIndex + 1 >= 121) {
					levelLabels[1][index] = labels[index] + "/" + altLabels[index];
				} else {
					levelLabels[1][index] = labels[index];
				}
			}
			altRoute = false;
			// Play starts, but checkTutorial may switch straight to a level tip.
			changeState(6);
			checkTutorial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the piece grid is dropped; the hole grid and level list stay.
	 */
	private void clearGrid() {
		pieceGrid = null;
	}

	private void computeLayout() {
		screenWidth = (int) activity.gameEngine.screenWidth;
		screenHeight = (int) activity.gameEngine.screenHeight;
		// Board cells are square and span 90% of the width, e.g. a 480 px screen gives 432 / 8 =
		// 54 px cells.
		cellWidth = (screenWidth * 90 / 100) / 8;
		cellHeight = cellWidth;
		panelLeft = 0;
		panelTop = boardY + cellHeight * gridRows + 2;
		panelRight = panelLeft + screenWidth;
		panelBottom = screenHeight - drawer.getBitmapHeight(2);
		borderWidth = drawer.getBitmapHeight(24) / 8;
		thumbWidth = drawer.getBitmapWidth(14);
		thumbHeight = drawer.getBitmapHeight(14);
		thumbStartX = screenWidth / 2 - (thumbWidth * 5)/2;
		// Two rows of hint thumbnails sit under the top HUD panels, and the board starts below
		// them.
		thumbStartY = borderWidth * 3 / 2 + drawer.getBitmapHeight(24);
		// Centers the board, e.g. 480 / 2 - 54 * 8 / 2 = 24.
		boardX = screenWidth / 2 - (cellWidth * gridCols)/2;
		boardY = thumbStartY + thumbHeight * 2 + borderWidth;
		// Runs last because the sprite scale depends on cellWidth.
		loadBitmaps();
	}

	/**
	 * Returns the level data's next-level number; callers subtract 1 to get an index.
	 */
	private int getNextLevel(int level) {
		return levelList.get(level).nextLevel;
	}

	private void startLevel() {
		setupLevel();
        // Until the tutorial has been seen, it replaces the play or tip state that setupLevel
        // left.
        if(!activity.gameEngine.puzzleTutorialShown)
            changeState(5);
	}
	private void nextLevel() {
		// Example: a next-level value of 31 gives index 30 in pack 1.
		pendingLevel = getNextLevel(levelIndex) - 1;
		packIndex = pendingLevel / 30;
		setupLevel();
	}


	/**
	 * Edges count as inside on all four sides.
	 */
	private boolean isInBoard(float x, float y) {
		return x >= boardX && x <= boardX + cellWidth * gridCols && y >= boardY && y <= boardY + cellHeight * gridRows;
	}

	private void selectCell(float x, float y) {
		try {
			int index1, index2;
			// A 5 by 6 grid of 30 levels. Cells match from their left edge to their right edge, as
			// onTouchUp lets through; a shared edge goes to the later cell.
			for (index1 = 0; index1 < 5; index1++) {
				if (x >= activity.gameEngine.board.gridX + index1 * activity.gameEngine.board.gridCellWidth && x <= activity.gameEngine.board.gridX + (index1 + 1) * activity.gameEngine.board.gridCellWidth) {
					activity.gameEngine.board.touchPosition[1] = index1;
				}
			}
			for (index2 = 0; index2 < 5 + 1; index2++) {
				if (y >= activity.gameEngine.board.gridY + index2 * activity.gameEngine.board.gridCellHeight && y <= activity.gameEngine.board.gridY + (index2 + 1) * activity.gameEngine.board.gridCellHeight) {
					activity.gameEngine.board.touchPosition[0] = index2;
				}
			}
			tryLevel(packIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Moves the rat one cell in the swipe direction (wrapping at the edges) and the dog by the level's step.
	private void slidePiece(int direction) {
		// Saves the rat's start cell before it moves, for the animation.
		slideStartRow = ratRow;
		slideStartCol = ratCol;
		// The dog's start cell, from which moveDogStep builds its path.
		dogStartRow = dogRow;
		dogStartCol = dogCol;
		// Entering state 7 first also restarts lastMoveTime, so update cannot resolve on the
		// previous move's time.
		changeState(7);
		drawer.playSound(2);
		switch (direction) {
		case 0:
			pieceGrid[ratRow][ratCol] = -1;
			// prevRatCol equals ratCol between moves, so this tests whether the rat is in the left
			// column.
			if (prevRatCol == 0) {
				ratCol = gridCols - 1;
				slideMidRowA = slideStartRow;
				// Wrap: leave through a cell one left of the board, re-enter from one right of it,
				// with equal time for each leg.
				slideMidColA = -1;
				slideMidRowB = slideStartRow;
				slideMidColB = gridCols;
				slideEndRow = slideStartRow;
				slideEndCol = ratCol;
				segmentWeightA = 1;
				segmentWeightB = 1;
			} else {
				// Plain move: both midpoints equal the end and leg B gets no time.
				ratCol--;
				slideMidRowA = slideStartRow;
				slideMidColA = ratCol;
				slideMidRowB = slideMidRowA;
				slideMidColB = slideMidColA;
				slideEndRow = slideMidRowA;
				slideEndCol = slideMidColA;
				segmentWeightA = 1;
				segmentWeightB = 0;
			}
			// The rat is written, then the dog's old cell cleared; rewriting the rat after the dog
			// below keeps it visible when both share a cell.
			pieceGrid[ratRow][ratCol] = 2;
			pieceGrid[dogRow][dogCol] = -1;
			// Below level 121 the dog always uses the normal step; from 121 it alternates with the
			// alternate step.
			if (levelIndex + 1 < 121) {
				dogCol += leftColStep;
				dogRow += leftRowStep;
			} else {
				if (altRoute) {
					dogCol += altLeftColStep;
					dogRow += altLeftRowStep;
				} else {
					dogCol += leftColStep;
					dogRow += leftRowStep;
				}
			}
			// Must run before the dog is marked, since it wraps dogRow and dogCol into the grid.
			moveDogStep();
			pieceGrid[dogRow][dogCol] = 1;
			pieceGrid[ratRow][ratCol] = 2;
			break;
		case 1:
			pieceGrid[ratRow][ratCol] = -1;
			if (prevRatCol == gridCols - 1) {
				ratCol = 0;
				slideMidRowA = slideStartRow;
				slideMidColA = gridCols;
				slideMidRowB = slideStartRow;
				slideMidColB = -1;
				slideEndRow = slideStartRow;
				slideEndCol = ratCol;
				segmentWeightA = 1;
				segmentWeightB = 1;
			} else {
				ratCol++;
				slideMidRowA = slideStartRow;
				slideMidColA = ratCol;
				slideMidRowB = slideMidRowA;
				slideMidColB = slideMidColA;
				slideEndRow = slideMidRowA;
				slideEndCol = slideMidColA;
				segmentWeightA = 1;
				segmentWeightB = 0;
			}
			pieceGrid[ratRow][ratCol] = 2;
			pieceGrid[dogRow][dogCol] = -1;
			if (levelIndex + 1 < 121) {
				dogCol += rightColStep;
				dogRow += rightRowStep;
			} else {
				if (altRoute) {
					dogCol += altRightColStep;
					dogRow += altRightRowStep;
				} else {
					dogCol += rightColStep;
					dogRow += rightRowStep;
				}
			}
			moveDogStep();
			pieceGrid[dogRow][dogCol] = 1;
			pieceGrid[ratRow][ratCol] = 2;
			break;
		case 2:
			pieceGrid[ratRow][ratCol] = -1;
			if (ratRow == 0) {
				ratRow = gridRows - 1;
				slideMidRowA = -1;
				slideMidColA = slideStartCol;
				slideMidRowB = gridRows;
				slideMidColB = slideStartCol;
				slideEndRow = ratRow;
				slideEndCol = slideStartCol;
				segmentWeightA = 1;
				segmentWeightB = 1;
			} else {
				ratRow--;
				slideMidRowA = ratRow;
				slideMidColA = slideStartCol;
				slideMidRowB = slideMidRowA;
				slideMidColB = slideMidColA;
				slideEndRow = slideMidRowA;
				slideEndCol = slideMidColA;
				segmentWeightA = 1;
				segmentWeightB = 0;
			}
			pieceGrid[ratRow][ratCol] = 2;
			pieceGrid[dogRow][dogCol] = -1;
			if (levelIndex + 1 < 121) {
				dogCol += upColStep;
				dogRow += upRowStep;
			} else {
				if (altRoute) {
					dogCol += altUpColStep;
					dogRow += altUpRowStep;
				} else {
					dogCol += upColStep;
					dogRow += upRowStep;
				}
			}
			moveDogStep();
			pieceGrid[dogRow][dogCol] = 1;
			pieceGrid[ratRow][ratCol] = 2;
			break;
		case 3:
			pieceGrid[ratRow][ratCol] = -1;
			if (ratRow == gridRows - 1) {
				ratRow = 0;
				slideMidRowA = gridRows;
				slideMidColA = slideStartCol;
				slideMidRowB = -1;
				slideMidColB = slideStartCol;
				slideEndRow = ratRow;
				slideEndCol = slideStartCol;
				segmentWeightA = 1;
				segmentWeightB = 1;
			} else {
				ratRow++;
				slideMidRowA = ratRow;
				slideMidColA = slideStartCol;
				slideMidRowB = slideMidRowA;
				slideMidColB = slideMidColA;
				slideEndRow = slideMidRowA;
				slideEndCol = slideMidColA;
				segmentWeightA = 1;
				segmentWeightB = 0;
			}
			pieceGrid[ratRow][ratCol] = 2;
			pieceGrid[dogRow][dogCol] = -1;
			if (levelIndex + 1 < 121) {
				dogCol += downColStep;
				dogRow += downRowStep;
			} else {
				if (altRoute) {
					dogCol += altDownColStep;
					dogRow += altDownRowStep;
				} else {
					dogCol += downColStep;
					dogRow += downRowStep;
				}
			}
			moveDogStep();
			pieceGrid[dogRow][dogCol] = 1;
			pieceGrid[ratRow][ratCol] = 2;
			break;
		default:
			break;
		}
		// Example: weights 1 and 1 give 750 ms per leg; 1 and 0 give 1500 and 0.
		segmentTimeA = segmentWeightA * 1500 / (segmentWeightA + segmentWeightB);
		segmentTimeB = segmentWeightB * 1500 / (segmentWeightA + segmentWeightB);
		// A path cell of -1 or gridCols maps to one cell outside the board.
		slideStartX = boardX + slideStartCol * cellWidth + boardOffset;
		slideStartY = boardY + slideStartRow * cellHeight + boardOffset;
		slideMidAX = boardX + slideMidColA * cellWidth + boardOffset;
		slideMidAY = boardY + slideMidRowA * cellHeight + boardOffset;
		slideMidBX = boardX + slideMidColB * cellWidth + boardOffset;
		slideMidBY = boardY + slideMidRowB * cellHeight + boardOffset;
		slideEndX = boardX + slideEndCol * cellWidth + boardOffset;
		slideEndY = boardY + slideEndRow * cellHeight + boardOffset;
		// Keeps prev* equal to the new cells until the next move.
		prevRatRow = ratRow;
		prevRatCol = ratCol;
		prevDogRow = dogRow;
		prevDogCol = dogCol;
		ratDrawX = slideStartX;
		ratDrawY = slideStartY;
		// One move is used; the animation runs 1500 ms from lastMoveTime.
		movesLeft--;
        lastMoveTime = System.currentTimeMillis();
		// Toggles the normal/alternate dog step for the next move.
		altRoute = !altRoute;
	}

	// Wraps the dog's new position into the grid and builds its animation path.
	private void moveDogStep() {
		// Adding gridCols once wraps only a position no further than one grid width past the edge;
		// a step of -3 from column 1 gives -2, then 6.
		if (dogCol < 0) {
			dogCol = gridCols + dogCol;
			// The column segments run along the dog's start row.
			colWrapMidRowA = dogStartRow;
			colWrapMidColA = -1;
			colWrapMidRowB = dogStartRow;
			colWrapMidColB = gridCols;
			colWrapEndRow = dogStartRow;
			colWrapEndCol = dogCol;
		} else if (dogCol >= gridCols) {
			dogCol = dogCol % gridCols;
			colWrapMidRowA = dogStartRow;
			colWrapMidColA = gridCols;
			colWrapMidRowB = dogStartRow;
			colWrapMidColB = -1;
			colWrapEndRow = dogStartRow;
			colWrapEndCol = dogCol;
		} else {
			colWrapMidRowA = dogStartRow;
			colWrapMidColA = dogCol;
			colWrapMidRowB = colWrapMidRowA;
			colWrapMidColB = colWrapMidColA;
			colWrapEndRow = colWrapMidRowB;
			colWrapEndCol = colWrapMidColB;
		}
		// The row leg runs in the dog's end column, after the column leg.
		if (dogRow < 0) {
			dogRow = gridRows + dogRow;
			rowWrapMidRowA = -1;
			rowWrapMidColA = colWrapEndCol;
			rowWrapMidRowB = gridRows;
			rowWrapMidColB = colWrapEndCol;
			rowWrapEndRow = dogRow;
			rowWrapEndCol = colWrapEndCol;
		} else if (dogRow >= gridRows) {
			dogRow = dogRow % gridRows;
			rowWrapMidRowA = gridRows;
			rowWrapMidColA = colWrapEndCol;
			rowWrapMidRowB = -1;
			rowWrapMidColB = colWrapEndCol;
			rowWrapEndRow = dogRow;
			rowWrapEndCol = colWrapEndCol;
		} else {
			rowWrapMidRowA = dogRow;
			rowWrapMidColA = colWrapEndCol;
			rowWrapMidRowB = rowWrapMidRowA;
			rowWrapMidColB = rowWrapMidColA;
			rowWrapEndRow = rowWrapMidRowB;
			rowWrapEndCol = rowWrapMidColB;
		}
		// Example: column 1 to 6 via the left edge gives legs |-1 - 1| = 2 and |6 - 8| = 2, row
		// legs 0, so 750, 750, 0 and 0 ms.
		segmentLenA = Math.abs(colWrapMidColA - dogStartCol);
		segmentLenB = Math.abs(colWrapEndCol - colWrapMidColB);
		segmentLenC = Math.abs(colWrapEndRow - rowWrapMidRowA);
		segmentLenD = Math.abs(rowWrapMidRowB - rowWrapEndRow);
		// Each leg's share of 1500 ms is proportional to its length in cells.
		dogSegmentTimeA = segmentLenA * 1500 / (segmentLenA + segmentLenB + segmentLenC + segmentLenD);
		dogSegmentTimeB = segmentLenB * 1500 / (segmentLenA + segmentLenB + segmentLenC + segmentLenD);
		dogSegmentTimeC = segmentLenC * 1500 / (segmentLenA + segmentLenB + segmentLenC + segmentLenD);
		dogSegmentTimeD = segmentLenD * 1500 / (segmentLenA + segmentLenB + segmentLenC + segmentLenD);

		colPathStartX = boardX + dogStartCol * cellWidth + boardOffset;
		colPathStartY = boardY + dogStartRow * cellHeight + boardOffset;
		colPathMidAX = boardX + colWrapMidColA * cellWidth + boardOffset;
		colPathMidAY = boardY + colWrapMidRowA * cellHeight + boardOffset;
		colPathMidBX = boardX + colWrapMidColB * cellWidth + boardOffset;
		colPathMidBY = boardY + colWrapMidRowB * cellHeight + boardOffset;
		colPathEndX = boardX + colWrapEndCol * cellWidth + boardOffset;
		colPathEndY = boardY + colWrapEndRow * cellHeight + boardOffset;
		rowPathStartX = boardX + colWrapEndCol * cellWidth + boardOffset;
		rowPathStartY = boardY + colWrapEndRow * cellHeight + boardOffset;
		rowPathMidAX = boardX + rowWrapMidColA * cellWidth + boardOffset;
		rowPathMidAY = boardY + rowWrapMidRowA * cellHeight + boardOffset;
		rowPathMidBX = boardX + rowWrapMidColB * cellWidth + boardOffset;
		rowPathMidBY = boardY + rowWrapMidRowB * cellHeight + boardOffset;
		rowPathEndX = boardX + rowWrapEndCol * cellWidth + boardOffset;
		rowPathEndY = boardY + rowWrapEndRow * cellHeight + boardOffset;
		// The dog is drawn at its start until update moves it.
		dogDrawX = colPathStartX;
		dogDrawY = colPathStartY;
	}

	private void onCaught() {
		solved = true;
		// Saves before changeState(8), which builds the messages from the saved values.
		saveResult();
		changeState(8);
		drawer.playSound(1);
		activity.showAd();
	}

	private void tryLevel(int pack) {
		try {
			// gridNumbers maps the touched row and column to a 1-based level within the pack.
			// Adding pack * 30 makes it a level number across all packs.
			int index = gridNumbers[activity.gameEngine.board.touchPosition[0]][activity.gameEngine.board.touchPosition[1]] - 1;
			if (activity.gameEngine.isLevelUnlocked(pack, index)) {
				// Example: pack 1 and cell index 4 give level index 34.
				pendingLevel = index + pack * 30;
				startLevel();
				
			} else {
				// Locked levels show a message and start nothing.
				activity.gameEngine.showUnavailable();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The banner's timer in update saves this pack as unlocked and opens its grid.
	 */
	private void advancePack() {
		packIndex++;
		changeState(2);
	}

	private void onResultButton() {
		try {
			if (solved) {
				// After the level numbered 150 the final screen shows instead of a next level.
				if (levelIndex + 1 == 150){
					changeState(9);
				}else{
					activity.gameEngine.updatePackMessage();
					// A pack's last level, e.g. level index 29 in pack 0 (30 == 30), goes through
					// the banner unless the next pack is already unlocked.
					if(levelIndex + 1 == (packIndex + 1) * 30){
						if(activity.gameEngine.isPackUnlocked(packIndex + 1)){
							nextLevel();
						}else{
							advancePack();
						}
					}else{
						nextLevel();
					}
				 }
			} else {
				// A loss replays the same pendingLevel with new placements.
				setupLevel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Back from the result screen still unlocks the next pack after a win on its last level; other
	 * cases return to the level grid.
	 */
	private void onBackPressed() {
		activity.sharePosted = false;
		if(levelIndex + 1 == 150){
			if (solved){
				changeState(9);
			}else{
				changeState(3);
			}
		}else if(levelIndex + 1 == (packIndex + 1) * 30){
			if(solved){
				advancePack();	
			}else{
				changeState(3);
			}
		}else{
			changeState(3);
		}
	}

	private void saveResult(){
		// Unlocks the next level unless this is the last one; the second argument is the next
		// level index minus packIndex * 30.
		if(levelIndex + 1 != 150)
			if(!activity.gameEngine.isLevelUnlocked(packIndex , getNextLevel(levelIndex) - 1)){ 
				activity.gameEngine.saveLevelUnlocked(packIndex, (getNextLevel(levelIndex) - 1) - packIndex * 30 );
			}
		// levelIndex counts across all packs. For example, at level index 4 and 2 moves left, the
		// score is (2 + 1) * 5 * 250 = 3750.
		scoreValue = (movesLeft + 1) * ((levelIndex + 1) * 250);
		if (scoreValue > activity.gameEngine.getHighScore(levelIndex)) {
			newBestScore = true;
			activity.gameEngine.saveHighScore(packIndex, levelIndex, scoreValue);
		}
		// Example: 6 moves at start and 2 left give 4 moves; buying moves raises both fields, so a
		// purchase does not change the count.
		movesValue = movesStart - movesLeft;
		// A stored best of 0 means none yet, so any count becomes the best.
		if(activity.gameEngine.getBestMoves(levelIndex) == 0){
			newBestMoves = true;
			activity.gameEngine.saveBestMoves(packIndex,levelIndex,movesValue);
		}else{
			if(movesValue < activity.gameEngine.getBestMoves(levelIndex)){
				newBestMoves = true;	
				activity.gameEngine.saveBestMoves(packIndex,levelIndex,movesValue);
			}
		}
		
	}

	/**
	 * Frame use in sheet 29: 0 floor, 6 hole, 5 and 2 the dog's tile and sprite, 4 and 1 the
	 * rat's, 3 the extra dog.
	 */
	private void drawPieces(Canvas canvas, Paint paint) {
		drawBoard(canvas, paint);
		for (int row = 0; row < gridRows; row++) {
			for (int col = 0; col < gridCols; col++) {
				drawer.drawBitmapRaw(canvas, pieceBitmaps[0], boardX + col * cellWidth, boardY + row * cellHeight, 0.0f, scaleX, scaleY, false);
				if (holeGrid[row][col] == 1) {
					drawer.drawBitmapRaw(canvas, pieceBitmaps[6],
							boardX + col * cellWidth + cellWidth/2 - bitmapScaledWidth/2,
							boardY + row * cellHeight + cellHeight/2  - bitmapScaledHeight/2, 0.0f, scaleX, scaleY, false);
				}
				// While shown, pieces come from pieceGrid; during the animation the tiles go at
				// prev* (already the new cells) and the sprites at their animated pixels.
				if (!hideBoard) {
					if (pieceGrid[row][col] == 1) {
						drawer.drawBitmapRaw(canvas, pieceBitmaps[5],
								boardX + col * cellWidth,
								boardY + row * cellHeight, 0.0f, scaleX, scaleY, false);
						drawer.drawBitmapRaw(canvas, pieceBitmaps[2],
								boardX + col * cellWidth,
								boardY + row * cellHeight, 0.0f, scaleX, scaleY, false);
					}
					if (pieceGrid[row][col] == 2) {
						drawer.drawBitmapRaw(canvas, pieceBitmaps[4],
								boardX + col * cellWidth,
								boardY + row * cellHeight, 0.0f, scaleX, scaleY, false);
						drawer.drawBitmapRaw(canvas, pieceBitmaps[1],
								boardX + col * cellWidth,
								boardY + row * cellHeight, 0.0f, scaleX, scaleY, false);
					}
				} else {
					drawer.drawBitmapRaw(canvas, pieceBitmaps[5], boardX + prevDogCol * cellWidth, boardY + prevDogRow * cellHeight, 0.0f, scaleX, scaleY, false);
					drawer.drawBitmapRaw(canvas, pieceBitmaps[4], boardX + prevRatCol * cellWidth, boardY + prevRatRow * cellHeight, 0.0f, scaleX, scaleY, false);
					// The clip, one pixel around the board, hides sprites sliding beyond an edge
					// during a wrap.
					canvas.clipRect(new Rect(boardX - 1, boardY - 1, boardX - 1 + (cellWidth * gridCols) + 2, boardY - 1 + (cellWidth * gridRows) + 2));
					drawer.drawBitmapRaw(canvas, pieceBitmaps[2], dogDrawX, dogDrawY, 0.0f, scaleX, scaleY, false);
					drawer.drawBitmapRaw(canvas, pieceBitmaps[1], ratDrawX, ratDrawY, 0.0f, scaleX, scaleY, false);
				}
			}
		}
		// The extra dog is drawn last, over the board, from level 76.
		if(levelIndex + 1 >= 76)
		drawer.drawBitmapRaw(canvas, pieceBitmaps[3], boardX + extraDogCol * cellWidth, boardY + extraDogRow * cellHeight, 0.0f, scaleX, scaleY, false);
	}

	private void drawHud(Canvas canvas, Paint paint){
		
		String level = activity.getString(R.string.str_puzzle_level) + " " + (levelIndex + 1);
		String moves = activity.getString(R.string.str_puzzle_moves_left) + " " + movesLeft;
		// The left panel shows the level number and the right one the moves left, each text
		// centered in its bitmap-24 panel.
		paint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);

		drawer.drawBitmapTransformed(canvas, 24, borderWidth/2,borderWidth, 0.0f, 1.0f, 1.0f, false);
		drawer.drawBitmapTransformed(canvas, 24, screenWidth - drawer.getBitmapWidth(24) - borderWidth/2 ,
				borderWidth, 0.0f, 1.0f,1.0f, false);

		drawer.drawTextAt(level, paint,canvas, borderWidth/2 + drawer.getBitmapWidth(24)/2 - drawer.measureText(level, paint)/2 ,
				borderWidth + drawer.getBitmapHeight(24)/2  + drawer.textHeight(level, paint)/2);
		drawer.drawTextAt(moves, paint,canvas, screenWidth - borderWidth/2 - drawer.getBitmapWidth(24)/2 - drawer.measureText(moves, paint)/2 ,
				borderWidth + drawer.getBitmapHeight(24)/2  + drawer.textHeight(moves, paint)/2);
	}

	private void drawBoard(Canvas canvas, Paint paint) {
		drawBackground(canvas, paint);
		drawHud(canvas, paint);
		// Hint table of 2 rows by 5; column 0 shows the rat (row 0) or the dog (row 1) in place of
		// text.
		for (int row = 0; row < 2; row++) {
			for (int col = 0; col < 5; col++) {
				
				drawer.drawBitmapTransformed(canvas, 14, thumbStartX + col * thumbWidth, thumbStartY + row * thumbHeight, 0.0f, 1.0f, 1.0f, false);
				if (row == 0 && col == 0) {
					drawer.drawBitmapRaw(canvas, pieceBitmaps[1], thumbStartX + thumbWidth * col + thumbWidth/2 - bitmapScaledWidth/2,
							thumbStartY	+ thumbHeight * row+ thumbHeight/2 - bitmapScaledHeight/2, 0,scaleX, scaleY, false);
				} else if (row == 1 && col == 0) {
					drawer.drawBitmapRaw(canvas, pieceBitmaps[2], thumbStartX + thumbWidth * col + thumbWidth/2 - bitmapScaledWidth/2,
							thumbStartY + thumbHeight * row + thumbHeight/2 - bitmapScaledHeight/2, 0, scaleX, scaleY, false);
				} else {
					// Screens under 480 px wide get a font 2 smaller so labels fit the thumbnails.
					if(screenWidth < 480)
						paint = drawer.preparePaint(Color.WHITE, activity.gameEngine.board.lineSpacing - 2, null);
					else
						paint = drawer.preparePaint(Color.WHITE, activity.gameEngine.board.lineSpacing, null);

					drawer.drawTextAt(levelLabels[row][col], paint, canvas, thumbStartX + col * thumbWidth + thumbWidth/2 - drawer.measureText(levelLabels[row][col], paint)/2,
							thumbStartY + row * thumbHeight + thumbHeight/2);
				}
			}
		}
	}

	private void drawTutorial(Canvas canvas, Paint paint){

        drawBackground(canvas, paint);
        drawPieces(canvas, paint);
        drawBoardFrame(canvas, paint);

		// Step 3 has no text here; it draws the two closing lines below.
		switch (tutorialStep) {
			case 0:
				tutorialText = activity.getString(R.string.str_puzzle_tutorial1);
				break;
			case 1:
				tutorialText = activity.getString(R.string.str_puzzle_tutorial2);
				break;
			case 2:
				tutorialText = activity.getString(R.string.str_puzzle_tutorial3);
				break;
			default:
				break;
        }

		paint = drawer.preparePaintByIndex(Color.BLACK, activity.gameEngine.board.lineSpacing, 2);

		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);

		Rect rect = new Rect();

		// Blinking highlight around the element the current tutorial step explains.
		if(blinkOn)
			switch (tutorialStep) {
				case 0:
					tutorialLeft = boardX + ratCol * cellWidth;
					tutorialTop = boardY + ratRow * cellHeight;
					tutorialRight = tutorialLeft + cellWidth;
					tutorialBottom = tutorialTop + cellHeight;
					for (int r = 0; r < 3; r++) {
						rect.set(tutorialLeft - r, tutorialTop - r, tutorialRight + r, tutorialBottom + r);
						canvas.drawRect(rect, strokePaint);
					}
					tutorialLeft = boardX + dogCol * cellWidth;
					tutorialTop = boardY + dogRow * cellHeight;
					tutorialRight = tutorialLeft + cellWidth;
					tutorialBottom = tutorialTop + cellHeight;
					for (int r = 0; r < 3; r++) {
						rect.set(tutorialLeft - r, tutorialTop - r, tutorialRight + r, tutorialBottom + r);
						canvas.drawRect(rect, strokePaint);
					}
					break;
				case 1:
					tutorialLeft = thumbStartX;
					tutorialTop = thumbStartY;
					tutorialRight = tutorialLeft + thumbWidth * 5;
					tutorialBottom = tutorialTop + thumbHeight * 2;
					for (int r = 0; r < 3; r++) {
						rect.set(tutorialLeft - r, tutorialTop - r, tutorialRight + r, tutorialBottom + r);
						canvas.drawRect(rect, strokePaint);
					}
					break;
				case 2:
					tutorialLeft = screenWidth - drawer.getBitmapWidth(24) - borderWidth / 2;
					tutorialTop = borderWidth;
					tutorialRight = tutorialLeft + drawer.getBitmapWidth(24);
					tutorialBottom = tutorialTop + drawer.getBitmapHeight(24);
					for (int r = 0; r < 3; r++) {
						rect.set(tutorialLeft - r, tutorialTop - r, tutorialRight + r, tutorialBottom + r);
						canvas.drawRect(rect, strokePaint);
					}
					break;
				default:
					break;
			}

		 // Toggles blinkOn once 600 ms have passed since the last toggle.
		 if (System.currentTimeMillis() - stateStartTime > 600) {
			stateStartTime = System.currentTimeMillis();
			blinkOn = !blinkOn;
		}
        paint  = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
		if (tutorialStep != 3) {
			 drawer.wrapText(tutorialText, paint, screenWidth - activity.gameEngine.board.textSize - borderWidth * 4);
			 drawer.drawCenteredLines(canvas, paint, panelLeft + borderWidth + activity.gameEngine.board.lineSpacing / 2, panelTop + (panelBottom - panelTop) / 2 - (drawer.lineCount() * (activity.gameEngine.board.textSize + activity.gameEngine.board.lineSpacing / 2)) / 2 + activity.gameEngine.board.textSize, screenWidth - activity.gameEngine.board.textSize - borderWidth * 4, activity.gameEngine.board.lineSpacing / 2, 4);
        }else {

			 drawer.drawTextAt(activity.getString(R.string.str_enjoy), paint, canvas, screenWidth / 2 - drawer.measureText(activity.getString(R.string.str_enjoy), paint) / 2, panelTop + (panelBottom - panelTop) / 2 - ((activity.gameEngine.board.textSize + activity.gameEngine.board.lineSpacing / 2) * 2) / 2 + activity.gameEngine.board.textSize);
			 drawer.drawTextAt(activity.getString(R.string.str_goodluck), paint, canvas, screenWidth / 2 - drawer.measureText(activity.getString(R.string.str_goodluck), paint) / 2, panelTop + (panelBottom - panelTop) / 2 - ((activity.gameEngine.board.textSize + activity.gameEngine.board.lineSpacing / 2) * 2) / 2 + activity.gameEngine.board.textSize + activity.gameEngine.board.textSize + activity.gameEngine.board.lineSpacing / 2);
        }

	}
	private void setPackIndex(int index) {
		packIndex = index;
	}

	/**
	 * The flag is saved so the tutorial shows once; clearing puzzleSelected makes setupLevel
	 * reload pendingLevel with new placements.
	 */
	private void finishPuzzleTutorial(){
		activity.gameEngine.puzzleTutorialShown = true;
		activity.gameEngine.savePuzzleTutorialShown(true);
		activity.gameEngine.loadPreferences();
		if(activity.gameEngine.puzzleSelected)
			activity.gameEngine.puzzleSelected = false;
		setupLevel();
	}
	/**
	 * Cuts sheet 29 into equal frames laid side by side; the frame count comes from the drawer.
	 */
	private void loadBitmaps() {
		bitmapWidth = drawer.frameWidth(0, 29);
		bitmapHeight = drawer.frameHeight(0, 29);
		pieceBitmaps = new Bitmap[drawer.getFrameCount(29)];
		for (int f = 0; f < pieceBitmaps.length; f++) {
			pieceBitmaps[f] = Bitmap.createBitmap(drawer.getBitmap(29), (bitmapWidth * f) , 0, bitmapWidth, bitmapHeight);
		}
		// Scales each frame to a board cell, e.g. a 64 px frame and 54 px cells give 0.84375.
		scaleX = (float) cellWidth / bitmapWidth;
		scaleY = (float) cellHeight / bitmapHeight;
		bitmapScaledWidth = scaleX * bitmapWidth;
		bitmapScaledHeight = scaleY * bitmapHeight;
	}
	
	private void drawBoardFrame(Canvas canvas, Paint paint) {
		// Step 0 puts the panel above the board; steps 1 to 3 run from mid-screen to just below
		// the board.
		switch (tutorialStep) {
			case 0:
                panelLeft = borderWidth;
                panelTop = borderWidth;
                panelRight = screenWidth - borderWidth;
                panelBottom = boardY - borderWidth;
                break;
			case 1:
			case 2:
			case 3:
                panelLeft = borderWidth;
                panelTop = screenHeight / 2;
                panelRight = screenWidth - borderWidth;
                panelBottom = boardY + cellHeight * gridRows + borderWidth;
                break;
			default:
				break;
        }
        // A level tip always uses the top panel, whatever tutorialStep is left over.
        if(state == 12){
            panelLeft = borderWidth;
            panelTop = borderWidth;
            panelRight = screenWidth - borderWidth;
            panelBottom = boardY - borderWidth;
        }
		strokePaint.setColor(0xFFFF6766);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(borderWidth);
		// An outline stroke, then a filled rectangle inset by half the border.
		canvas.drawRoundRect(new RectF(panelLeft, panelTop, panelRight, panelBottom), borderWidth * 2, borderWidth * 2, strokePaint);
		paint = drawer.preparePaint(0xFFFF6766, 1, null);
		canvas.drawRoundRect(new RectF(panelLeft + borderWidth / 2, panelTop + borderWidth / 2, panelRight - borderWidth / 2, panelBottom - borderWidth / 2), borderWidth, borderWidth, paint);
	}
	/**
	 * The level tip of state 12: the board behind a panel with tutorialText.
	 */
	private void drawResultFrame(Canvas canvas, Paint paint){
		drawBackground(canvas, paint);
		drawPieces(canvas, paint);
		drawBoardFrame(canvas, paint);
		paint  = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
		drawer.wrapText(tutorialText, paint, screenWidth - activity.gameEngine.board.textSize - borderWidth * 4);
		drawer.drawCenteredLines(canvas, paint, panelLeft + borderWidth + activity.gameEngine.board.lineSpacing / 2, panelTop + (panelBottom - panelTop) / 2 - (drawer.lineCount() * (activity.gameEngine.board.textSize + activity.gameEngine.board.lineSpacing / 2)) / 2 + activity.gameEngine.board.textSize, screenWidth - activity.gameEngine.board.textSize - borderWidth * 4, activity.gameEngine.board.lineSpacing / 2, 4);
	}
	private void drawBackground(Canvas canvas, Paint paint) {
		canvas.drawRect(new Rect(0, 0, screenWidth, screenHeight), drawer.preparePaint(0xFF4B3212, 1, null));
	}

	private void loadLevels() {
		try {
			// The stream is closed in finally even if parsing fails; any failure is printed and
			// levelList stays unset.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			LevelParser levelParser = new LevelParser();
			xr.setContentHandler(levelParser);
			InputStream in = activity.getAssets().open("data/levels.xml");
			try {
				xr.parse(new InputSource(in));
			} finally {
				in.close();
			}
			levelList = levelParser.getLevels();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Levels must load before any setupLevel; the grids and label table are allocated once and
	 * reused.
	 */
	private void initGrids() {
		loadLevels();
		pieceGrid = new int[gridRows][gridCols];
		holeGrid = new int[gridRows][gridCols];
		fillGridEmpty();
		strokePaint = new Paint();
		levelLabels = new String[2][5];
	}

	/**
	 * Holes are cleared along with the pieces, so each level marks only its own holeCount holes.
	 */
	private void fillGridEmpty() {
		for (int row = 0; row < gridRows; row++) {
			for (int col = 0; col < gridCols; col++) {
				pieceGrid[row][col] = -1;
				holeGrid[row][col] = -1;
			}
		}
	}

	private void showNotEnoughStars(){
		// Not cancelable, so only the yes and no listeners, both given this game object, close it.
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(activity.getString(R.string.str_stars_req));
		dialog.setMessage(activity.getString(R.string.str_notenough_stars));
		dialog.setCancelable(false);
		dialog.setPositiveButton(activity.getString(R.string.str_yes), new PositiveClickListener(this));
		dialog.setNegativeButton(activity.getString(R.string.str_no), new PuzzleNoOpClickListener(this));
		dialog.show();		
	}
	
	/**
	 * The caller has already checked for at least 5 stars; movesStart rises with movesLeft so the
	 * move count stays right.
	 */
	private void buyExtraMoves(){
		activity.gameEngine.totalStars -= 5; 
		activity.gameEngine.saveStats();
		movesLeft += 5;
		movesStart += 5;
		changeState(6);
	}
	
	/**
	 * Returns level fields to the -1 and 0 values they hold before any level.
	 */
	private void resetState() {
		movesLeft = -1;
		movesStart = -1;
		levelIndex = -1;
		solved = false;
		caughtDog = false;
		dogRow = -1;
		dogCol = -1;
		ratRow = -1;
		ratCol = -1;
		extraDogRow = -1;
		extraDogCol = -1;
		holeCount = 0;
	}
	/**
	 * Clears the result and hands control back to the engine's state 6.
	 */
	private void endGame(boolean success) {
		solved = false;
		activity.gameEngine.changeState(6);
	}

    private void checkTutorial(){
        boolean needStartTutorial = true;
         // At most one tip per level start, the first matching threshold in order; each flag is
         // saved, so each tip shows once.
         if((levelIndex + 1) == levelThresholds[0]  && !activity.gameEngine.holesTutorialShown) {
             tutorialText = activity.getString(R.string.str_puzzle_tutorial_holes);
             activity.gameEngine.holesTutorialShown = true;
         }else if ((levelIndex + 1) == levelThresholds[1] && !activity.gameEngine.noHintTutorialShown) {
             tutorialText = activity.getString(R.string.str_puzzle_tutorial_no_hint);
             activity.gameEngine.noHintTutorialShown = true;
         }else if ((levelIndex + 1) == levelThresholds[2] && !activity.gameEngine.dogTutorialShown) {
             tutorialText = activity.getString(R.string.str_puzzle_tutorial_dog);
             activity.gameEngine.dogTutorialShown = true;
         }else if ((levelIndex + 1) == levelThresholds[3] && !activity.gameEngine.ratDualPathTutorialShown) {
             tutorialText = activity.getString(R.string.str_puzzle_tutorial_altpath);
             activity.gameEngine.ratDualPathTutorialShown = true;
         }else{
             needStartTutorial = false;
         }
       if(needStartTutorial){
        activity.gameEngine.savePuzzleTutorials();
        // Replaces the play state that setupLevel just set.
        changeState(12);
       }
    }
	
	private void buildEndMessages(){
		endMessages = null;
		// Both outcomes build six lines so drawShareScreen's layout stays the same; the last line
		// labels the continue button.
		if (solved) {
			activity.setShareDescription(drawer.replaceChar(activity.getString(R.string.str_fb_puzzle), "" + (levelIndex + 1), '%'));
			endMessages = new String[6];
			activity.gameEngine.title = activity.getString(R.string.str_game_success ).toUpperCase() ;
            endMessages[0] = activity.getString(R.string.str_puzzle_won);
			endMessages[1] = " ";
			endMessages[2] = drawer.replaceChar(activity.getString(R.string.str_puzzle_stats_level), "" + (levelIndex + 1), '%');
			endMessages[3] = (newBestScore ?  activity.getString(R.string.str_puzzle_bestscore) : activity.getString(R.string.str_puzzle_score)) + ": " + scoreValue;
			endMessages[4] = (newBestMoves ? activity.getString(R.string.str_best_moves) : activity.getString(R.string.str_moves)) + ": " + movesValue;
			endMessages[5] = activity.getString(R.string.str_puzzle_next);
		} else {
			endMessages = new String[6];
			activity.gameEngine.title = activity.getString(R.string.str_game_fail ).toUpperCase() ;
			endMessages[0] = caughtDog ? activity.getString(R.string.str_puzzle_lost_dog_catched) : activity.getString(R.string.str_puzzle_lost);
            endMessages[1] = " ";
            endMessages[2] = " ";
            endMessages[3] = " ";
            endMessages[4] = " ";
            endMessages[5] = activity.getString(R.string.str_try_agian);
		}
	}

	private void drawShareScreen(Canvas canvas, Paint paint) {
		activity.gameEngine.board.drawBackground(canvas);
		activity.gameEngine.board.drawStarCount(canvas, paint);
		int smallSpace = activity.gameEngine.board.textSize / 2;
		// Lines are spaced by textSize * 1.5 and the block sits a little above center. Example:
		// textSize 20 and height 800 give 6 * 30 = 180 and messageY = 400 - 117 = 283.
		int messageHeight = endMessages.length * (activity.gameEngine.board.textSize + smallSpace);
		int messageY = screenHeight / 2 - messageHeight * 65 / 100;
		int buttonY = messageHeight + messageY + drawer.getBitmapHeight(15) * 7 / 10;
		int buttonX = screenWidth / 2 - drawer.getBitmapWidth(15) / 2;
		String share = activity.getString(R.string.str_fb_share);
		int middle  = buttonX + drawer.getBitmapWidth(15) - drawer.frameWidth(0, 12)*3/2;
		for (int i = 0; i < endMessages.length; i++) {
			paint = drawer.preparePaintByIndex((i == 0) ? Color.YELLOW : Color.WHITE, activity.gameEngine.board.textSize, 2);
			// The last line becomes the continue button, region 4, redrawn in its pressed frame
			// while selectedOption is 0.
			if (i == endMessages.length - 1) {
				activity.gameEngine.touchRegions.addRegion(4, screenWidth/2 -  drawer.getBitmapWidth(15)/2, messageY, drawer.getBitmapWidth(15), drawer.getBitmapHeight(15));
				drawer.drawBitmapTransformed(canvas, (activity.gameEngine.selectedOption == 0)  ? 16 : 15, screenWidth/2-  drawer.getBitmapWidth(15)/2, messageY, 0.0f, 1.0f, 1.0f, false);
				drawer.drawTextAt(endMessages[i], paint, canvas, screenWidth / 2 - drawer.measureText(endMessages[i], paint) / 2,
						messageY + smallSpace/2 +  drawer.getBitmapHeight(15)/2);
			} else {
				drawer.drawTextAt(endMessages[i], paint, canvas, screenWidth / 2 - drawer.measureText(endMessages[i], paint) / 2, messageY);
			}
			// The button gets the same line step as the text, so the share button below starts
			// clear of the block.
			messageY += activity.gameEngine.board.textSize + smallSpace;
		}
		// The share button and its five-star reward show only after a win and while
		// activity.sharePosted is false.
		if (solved  && !activity.sharePosted) {
			activity.gameEngine.touchRegions.addRegion(15, buttonX, buttonY, drawer.getBitmapWidth(15), drawer.getBitmapHeight(15));
			drawer.drawBitmapTransformed(canvas, (activity.gameEngine.selectedOption == 1)  ? 16 : 15, buttonX, buttonY, 0.0f, 1.0f, 1.0f, false);
			drawer.drawBitmapTransformed(canvas, 28,buttonX + drawer.getBitmapWidth(28)*7/10,buttonY
					+ drawer.getBitmapHeight(15)/2 - drawer.getBitmapHeight(28)/2, 0.0f, 1.0f, 1.0f, false);
			drawer.drawTextAt(share, paint, canvas, screenWidth / 2 - drawer.measureText(share, paint) / 2,buttonY
					+ drawer.textHeight(share, paint) / 2 + drawer.getBitmapHeight(15)/2);
			
			drawer.drawTextAt("5", paint, canvas,middle - drawer.measureText("5", paint),buttonY
					+ drawer.textHeight("5", paint) / 2 + drawer.getBitmapHeight(15)/2);
			drawer.drawFrameColumn(canvas, 12, 0, middle,buttonY
					+ drawer.getBitmapHeight(15)/2 - drawer.frameHeight(0, 12)/2, 0);		
		}
	}

	private void drawLevelGrid(Canvas canvas, Paint paint) {
		activity.gameEngine.board.drawBackground(canvas);
		activity.gameEngine.board.drawLevelGrid(canvas, paint,packIndex);
	}

	private void drawPackMenu(Canvas canvas, Paint paint) {
		activity.gameEngine.board.drawBackground(canvas);
		activity.gameEngine.board.drawMenuItems(canvas,paint);
	}

	private void drawUnlockBox(Canvas canvas, Paint paint) {
		// Draws the message showUnlockDialog built, with the unlock button and the star count.
		activity.gameEngine.board.layoutButton(activity.gameEngine.message, activity.gameEngine.board.lineSpacing / 2);
		activity.gameEngine.board.drawMessageBox(canvas, paint);
		activity.gameEngine.board.drawStarCount(canvas, paint);
	}
	
	private void drawPackUnlocked(Canvas canvas, Paint paint) {
		activity.gameEngine.board.drawBackground(canvas);
		
		strokePaint.setColor(0xFF1B4F5A);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(borderWidth);
		// A stroked outline around a filled box, four title heights tall, centered on the screen.
		canvas.drawRoundRect(new RectF(borderWidth * 2, (screenHeight/2 - activity.gameEngine.board.titleSize*2),
				screenWidth - borderWidth * 2, (screenHeight/2 + activity.gameEngine.board.titleSize*2)),
				borderWidth * 2, borderWidth * 2, strokePaint);
		paint = drawer.preparePaint(0xFF276C7B, 1,null);
		canvas.drawRoundRect(new RectF((borderWidth * 5)/2, (screenHeight/2 - activity.gameEngine.board.titleSize*2 + borderWidth/2),
				screenWidth - (borderWidth * 5)/2, (screenHeight/2 + activity.gameEngine.board.titleSize*2 - borderWidth/2)),
				borderWidth, borderWidth, paint);
		paint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.titleSize, 0);
		drawer.drawTextAt(activity.gameEngine.title, paint, canvas,
				screenWidth/2 - drawer.measureText(activity.gameEngine.title, paint)/2,
				screenHeight/2 + activity.gameEngine.board.titleSize/2);

	}
private void drawGeniusScreen(Canvas canvas, Paint paint) {
	activity.gameEngine.board.drawBackground(canvas);
	String genius = activity.getString(R.string.str_puzzle_genius);
	// Wraps the text to 80% of the width, starting a tenth in from the left.
	Paint paint1 = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.titleSize, 2);
	drawer.wrapText(genius, paint1,screenWidth * 8/10);
	drawer.drawCenteredLines(canvas, paint1, screenWidth/10,screenHeight/2,screenWidth * 8/10,activity.gameEngine.board.titleSize/2, 4);
}

	private void drawMovesOver(Canvas canvas, Paint paint) {
		activity.gameEngine.board.drawBackground(canvas);
		activity.gameEngine.title = activity.getString(R.string.str_moves_over ).toUpperCase() ;
		activity.gameEngine.board.drawTitle(canvas);
		activity.gameEngine.board.drawStarCount(canvas, paint);
		activity.gameEngine.menuItems = endGameMenuTexts;

		int itemHeight = drawer.getBitmapHeight(15);
		int itemWidth = drawer.getBitmapWidth(15);
		
		// Centers the stack vertically, e.g. 3 items of 60 px give screenHeight / 2 - 3 * 65 / 2.
		int itemY = screenHeight / 2 - (activity.gameEngine.menuItems.length *(itemHeight + 5))/2;
		int itemX = screenWidth / 2 - itemWidth/2;
		
		for ( int j =0; j < activity.gameEngine.menuItems.length; j++ ) {
			String option =activity.getString( activity.gameEngine.menuItems[j]);
			// Regions are numbered j + 7, matching the area - 7 in onSingleTap.
			activity.gameEngine.touchRegions.addRegion( j + 7, itemX , itemY  ,itemWidth ,itemHeight );
			if(j == activity.gameEngine.selectedOption ){
				paint = drawer.preparePaintByIndex(Color.WHITE, activity.gameEngine.board.textSize, 2);
				drawer.drawBitmapTransformed(canvas, 16, itemX, itemY , 0.0f, 1.0f, 1.0f, false);
			}else{
				paint = drawer.preparePaintByIndex(0xFF71DDD7, activity.gameEngine.board.textSize, 2);
				drawer.drawBitmapTransformed(canvas, 15, itemX, itemY , 0.0f, 1.0f, 1.0f, false);
			}
			if(j == 0){
				// The first option buys extra moves; its price is shown with a star icon.
				option = activity.getString( activity.gameEngine.menuItems[j]) + " " + 5;
				int x =  itemX + itemWidth/2 - drawer.measureText(option,paint)/2  - drawer.frameWidth(0, 12)/2;
				drawer.drawTextAt(option, paint,canvas, x,itemY + itemHeight/2 + 2 );
				drawer.drawFrame(canvas, 12, x +    drawer.measureText(option, paint) , itemY + itemHeight/2 - drawer.frameWidth(0, 12)/2,0);
			}else{
				drawer.drawTextAt(option, paint,canvas, itemX + itemWidth/2  - drawer.measureText(option,paint)/2 ,itemY + itemHeight/2 + 2 );
			}
			itemY += itemHeight  + 5;
		}	
	} 
	
/**
 * Three cases: previous pack locked; previous pack unlocked but its last level never scored, so
 * the unlock costs pointValues stars; or scored, so it is free. For pack 2 the score checked is
 * that of level index 59.
 */
public void showUnlockDialog(){
	activity.gameEngine.title = activity.getString(activity.gameEngine.menuItems[packIndex]).toUpperCase();
	activity.gameEngine.selectedOption = -1;
	if(activity.gameEngine.isPackUnlocked(packIndex -1)){
		if(activity.gameEngine.getHighScore(((packIndex * 30) - 1)) == 0){
			freeUnlock = false;
			activity.gameEngine.message = drawer.replaceChar(activity.getString(R.string.str_unlock_2 ),""+activity.getString(activity.gameEngine.menuItems[packIndex-1]),'%') ;
		}else{
			freeUnlock = true;
			activity.gameEngine.message = drawer.replaceChar(activity.getString(R.string.str_buy_desc ),""+activity.getString(activity.gameEngine.menuItems[packIndex]),'%') ;
		}
		if(!freeUnlock)
			activity.gameEngine.message += drawer.replaceChar(activity.getString(R.string.str_unlock_4 ),""+pointValues[packIndex],'%') ;
	}else{
		freeUnlock = false;
		activity.gameEngine.message = drawer.replaceChar(activity.getString(R.string.str_unlock_5 ),""+activity.getString(activity.gameEngine.menuItems[packIndex-1]),'%') ;
	}
	
}

}
