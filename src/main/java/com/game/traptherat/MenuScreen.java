/*
 * Lays out and paints the non-gameplay screens on a Canvas, picking a painter in draw from
 * gameState.state. Positions come from screen size and sprite sizes, so init must run after
 * construction to fetch the renderer and touch regions and compute them. The prepare and build
 * methods fill shared state (title, message, scroll metrics, stat lines) that the matching draw
 * methods read on later frames. Painters register touch regions as they draw, so taps can be
 * matched to ids 4, 5 and 7 upward. updateAnimation slides the main menu in over 500 ms, then
 * switches to state 6.
 */
package com.game.traptherat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

// Draws the menus and screens, and hands the game states to their modes
public class MenuScreen
	implements Palettes, GameConstants
{
	// Draws the sprite centred on a black screen
	private void drawCenteredOnBlack(Canvas canvas, int spriteId)
	{
		canvas.drawColor(Color.BLACK);
		// Halves are taken in int arithmetic before the float subtraction, so an odd size loses
		// half a pixel: a 101-px wide sprite on a 480-px screen starts at 240 - 50 = 190.
		graphics.drawBitmapTransformed(canvas, spriteId, gameState.screenWidth / 2.0F - graphics.getBitmapWidth(spriteId) / 2, gameState.screenHeight / 2.0F - graphics.getBitmapHeight(spriteId) / 2, 0.0F, 1.0F, 1.0F, false);
	}

	/**
	 * Same centring as drawCenteredOnBlack, with the full-screen background painted between the
	 * black fill and the sprite.
	 */
	private void drawCenteredOnBackground(Canvas canvas, int spriteId)
	{
		canvas.drawColor(Color.BLACK);
		drawBackground(canvas);
		graphics.drawBitmapTransformed(canvas, spriteId, gameState.screenWidth / 2.0F - graphics.getBitmapWidth(spriteId) / 2, gameState.screenHeight / 2.0F - graphics.getBitmapHeight(spriteId) / 2, 0.0F, 1.0F, 1.0F, false);
	}

	private void drawLoadingText(Canvas canvas)
	{
		String loadingText = activity.getString(R.string.str_loading);
		canvas.drawColor(Color.BLACK);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		// The text is not measured: each character is taken as textSize/2 wide and the string is
		// shifted left by half that total. With 10 characters at textSize 24 that is 10*24/2/2 =
		// 60, so x = centre - 60, and the baseline sits on the vertical centre.
		canvas.drawText(loadingText, gameState.screenWidth / 2.0F - loadingText.length() * textSize / 2 / 2, gameState.screenHeight / 2.0F, textPaint);
	}

	private void computeLayout()
	{
		// The clip box spans 10% to 90% of the width and 30% to 60% of the height.
		clipLeft = (int)(gameState.screenWidth / 10F);
		clipTop = (int)(3F * gameState.screenHeight / 10F);
		clipRight = (int)(9F * gameState.screenWidth / 10F);
		clipBottom = (int)(6F * gameState.screenHeight / 10F);
		// Padding is an eighth of the title banner (sprite 23) height, and topY sits one banner
		// height plus padding down; a 64-px banner gives padding 8 and topY 72. drawTitle places
		// the banner at topY.
		padding = graphics.getBitmapHeight(23) / 8;
		topY = padding + graphics.getBitmapHeight(23);
	}

	private void drawMainMenu(Canvas canvas)
	{
		drawBackground(canvas);
		graphics.drawBitmapTransformed(canvas, 17, logoX, logoY, 0.0F, 1.0F, 1.0F, false);
		int listDrawX = listX;
		int listDrawY = listY;
		int itemWidth = graphics.frameWidth(0, 4);
		int itemHeight = graphics.frameHeight(0, 4);
		// Entries 0 and 1 are the stacked mode buttons, 2 the sound toggle and 3 to 5 a horizontal
		// row; each entry registers touch region i + 7, so ids 7 to 12 map back to the entry
		// index.
		for (int i = 0; i < idleSpriteIds.length; i++){
			int spriteId;
			// The highlighted entry swaps to its selected sprite; for the sound toggle both tables
			// hold sprite 3, so selection does not change its look.
			if (i == gameState.selectedOption) {
				spriteId = selectedSpriteIds[i];
			}else {
				spriteId = idleSpriteIds[i];
			}
			if (i == 0){
				graphics.drawBitmapTransformed(canvas, spriteId, modeButtonX, modeButtonY, 0.0F, 1.0F, 1.0F, false);
				touchAreas.addRegion(i + 7, modeButtonX, modeButtonY, graphics.getBitmapWidth(spriteId), graphics.getBitmapHeight(spriteId));
			}else if (i == 1){
				// The second mode button sits directly under the first, offset by its own sprite
				// height.
				graphics.drawBitmapTransformed(canvas, spriteId, modeButtonX, modeButtonY + graphics.getBitmapHeight(spriteId), 0.0F, 1.0F, 1.0F, false);
				touchAreas.addRegion(i + 7, modeButtonX, modeButtonY + graphics.getBitmapHeight(spriteId), graphics.getBitmapWidth(spriteId), graphics.getBitmapHeight(spriteId));
			}else if (i == 2){
				// The sound button's frame index is soundToggleState, and its touch size is taken
				// from that same frame.
				graphics.drawFrame(canvas, spriteId, soundButtonX, soundButtonY, gameState.soundToggleState);
				touchAreas.addRegion(i + 7, soundButtonX, soundButtonY, graphics.frameWidth(gameState.soundToggleState, spriteId), graphics.frameHeight(gameState.soundToggleState, spriteId));
			}else{
				touchAreas.addRegion(i + 7, listDrawX, listDrawY, itemWidth, itemHeight);
				// i % 3 picks frame columns 0, 1 and 2 for entries 3, 4 and 5, which share sprites
				// 4 and 5.
				graphics.drawFrameColumn(canvas, spriteId, i % 3, listDrawX, listDrawY, 0);
				// Items step 1.5 item widths apart; with an 80-px item the next one starts 120 px
				// to the right.
				listDrawX += itemWidth * 15 / 10;
			}
			
		}

	}

	/**
	 * Sets the start and end points that updateAnimation interpolates between: the logo rises from
	 * screen centre to a quarter of its height below the top, the mode buttons slide in from the
	 * right edge, the list from the left and the sound button down from above the top. Each
	 * current position starts at its start point.
	 */
	private void computeIntroSlide()
	{
		logoX = (int)gameState.screenWidth / 2 - graphics.getBitmapWidth(17) / 2;
		logoY = (int)gameState.screenHeight / 2 - graphics.getBitmapHeight(17) / 2;
		logoStartY = logoY;
		logoEndY = graphics.getBitmapHeight(17) / 4;
		modeButtonStartX = (int)gameState.screenWidth;
		// The mode buttons end right-aligned with a gap of 8% of their width; a 200-px sprite on a
		// 480-px screen ends at 480 - 200 - 16 = 264.
		modeButtonEndX = ((int)gameState.screenWidth - graphics.getBitmapWidth(6)) - graphics.getBitmapWidth(6) * 8 / 100;
		modeButtonX = modeButtonStartX;
		modeButtonY = (int)gameState.screenHeight / 2 - graphics.getBitmapHeight(6) / 3;
		int listHalf = graphics.frameWidth(0, 4) * 5 / 10;
		// The list starts fully off-screen: with 80-px items the half is 40, so the start is -((40
		// + 80) * 3 + 40 * 3) = -480, while the three items span only 80 + 2 * 120 = 320 px.
		listStartX = -((listHalf + graphics.frameWidth(0, 4)) * 3 + listHalf * 3);
		listEndX = (int)gameState.screenWidth / 10;
		listX = listStartX;
		listY = (int)gameState.screenHeight - graphics.frameHeight(0, 4) * 3;
		soundButtonX = (int)gameState.screenWidth - graphics.frameWidth(0, 3);
		soundButtonStartY = -graphics.frameHeight(0, 3);
		soundButtonY = soundButtonStartY;
		soundButtonEndY = graphics.frameWidth(0, 3) / 10;
	}

	/**
	 * Paints a scrollable text page: title, left and right arrows at topY registered as regions 8
	 * and 9, the scrollbar, then gameState.message wrapped and drawn from scrollY inside a clip
	 * box. Its scroll fields come from prepareHelp or prepareAbout.
	 */
	private void drawTextPage(Canvas canvas)
	{
		drawBackground(canvas);
		drawTitle(canvas);
		graphics.drawFrame(canvas, 2, 0, topY, 0);
		touchAreas.addRegion(8, 0, topY, graphics.frameWidth(0, 2), graphics.frameHeight(0, 2));
		graphics.drawFrame(canvas, 2, (int)(gameState.screenWidth - graphics.frameWidth(0, 2)), topY, 1);
		touchAreas.addRegion(9, (int)(gameState.screenWidth - graphics.frameWidth(0, 2)), topY, graphics.frameWidth(0, 2), graphics.frameHeight(0, 2));
		drawScrollbar(canvas);
		// The clip is applied after the arrows and scrollbar so only the text is cut; its top sits
		// lineSpacing below the sprite 16 height under topY.
		canvas.clipRect(new Rect((int)gameState.screenWidth / 10, topY + graphics.getBitmapHeight(16) + lineSpacing, ((int)gameState.screenWidth * 9) / 10, (topY + graphics.getBitmapHeight(16) + lineSpacing + (int)gameState.screenHeight - 3 * textSize) - maxScrollY - graphics.frameHeight(0, 4)));
		// drawTitle and drawScrollbar both replaced textPaint, so the text style is prepared again
		// before wrapping.
		textPaint = graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		graphics.wrapText(gameState.message, textPaint, ((int)gameState.screenWidth * 8) / 10 - textSize);
        // Text starts at scrollY + textSize, so scrollY changes made by onScroll move the whole
        // block; wrapText runs each frame with the width used in prepareHelp and prepareAbout,
        // keeping the line count in step with the scroll metrics.
        graphics.drawCenteredLines(canvas, textPaint, ((int)gameState.screenWidth / 10 + textSize / 2), scrollY + textSize, ((int)gameState.screenWidth * 8) / 10 - textSize, textSize / 2, 0);
	}

	private void drawMenuPage(Canvas canvas)
	{
		drawBackground(canvas);
		// Only state 19 shows the star counter above the menu.
		if (gameState.getState() == 19){
			drawStarCount(canvas, textPaint);
		}
		drawMenuItems(canvas, textPaint);
	}

	private void drawLevelGridPage(Canvas canvas)
	{
		drawBackground(canvas);
		// packIndex picks which pack's 30 levels the grid shows.
		drawLevelGrid(canvas, textPaint, packIndex);
	}

	private void drawStatsPage(Canvas canvas)
	{
		drawBackground(canvas);
		// State 17 sets its own title; in state 14 whatever gameState.title already holds is
		// drawn.
		if (gameState.getState() == 17){
			gameState.title = activity.getString(R.string.str_puzzle_statistics).toUpperCase();
		}
		drawTitle(canvas);
		int step = textSize / 2;
		// The block of lines is centred vertically: 6 lines at textSize 24 use a 36-px pitch, 216
		// px in all, so the first baseline is 108 px above centre.
		int lineY = (int)gameState.screenHeight / 2 - statLines.length * (textSize + step) / 2;
		textPaint = graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		for (int i = 0; i < statLines.length; i++) {
            String line = statLines[i];
			// Each line is centred horizontally by its measured width.
			int lineX = (int)gameState.screenWidth / 2 - graphics.measureText(line, textPaint) / 2;
			graphics.drawTextAt(line, textPaint, canvas, lineX, lineY);
			lineY += textSize + step;
		}
	}

	/**
	 * Must run before any drawing. computeLayout and computeIntroSlide read bitmap sizes through graphics, so graphics is
	 * assigned before them.
	 */
	public void init()
	{
		graphics = gameState.renderer;
		touchAreas = gameState.touchRegions;
		computeLayout();
		computeIntroSlide();
	}

	public void setScrollMetrics(int x, int y, int contentLength, int trackLength)
	{
		scrollContentLength = contentLength;
		scrollX = x;
		scrollTrackY = y;
		scrollOffset = y;
		scrollMinOffset = scrollOffset;
		scrollTrackLength = trackLength;
		// The thumb is scaled to the visible fraction: a 400-px track over 800 px of content gives
		// a 200-px thumb, while content that fits gives a thumb as long as the track. Offset and
		// its minimum both start at y, putting the thumb at the top of the track.
		scrollThumbLength = scrollContentLength > scrollTrackLength ? (float)trackLength / (float)contentLength * (float)trackLength : trackLength;
	}

	public void draw(Canvas canvas)
	{
		// Any exception thrown while painting is caught and dropped, so a failing painter leaves
		// that frame partly drawn instead of reaching the caller.
		try
		{
			// States not listed here, such as 3, paint nothing.
			switch (gameState.state)
			{
			case 0:
			case 1:
				drawLoadingText(canvas);
				break;

			case 2:
				drawCenteredOnBlack(canvas, 1);
				break;

			case 4:
				drawCenteredOnBackground(canvas, 17);
				break;

			case 5:
			case 6:
				drawMainMenu(canvas);
                break;

			case 7:
			case 11:
			case 12:
			case 15:
			case 19:
				drawMenuPage(canvas);
                break;

			case 8:
			case 9:
				drawTextPage(canvas);
                break;

			case 10:
			case 13:
				// The message box is laid out again on each frame from gameState.message before it
				// is painted.
				layoutButton(gameState.message, lineSpacing / 2);
				drawSelectedButton(canvas, textPaint);
				break;

			case 14:
			case 17:
				drawStatsPage(canvas);
                break;

			case 16:
				drawLevelGridPage(canvas);
                break;

			case 18:
				drawLoadingScreen(canvas);
                break;

			case 20:
				// Game screens draw themselves; the shared textPaint is passed along as it stands.
				gameState.classicMode.draw(canvas, textPaint);
                break;

			case 21:
				gameState.puzzleMode.draw(canvas, textPaint);
                break;

			default:
                break;
			}
		}
		catch (Exception exception) {
            
        }
	}

	public void drawStarCount(Canvas canvas, Paint paint)
	{
		String stars = "" + gameState.totalStars;
		// The counter normally sits at the padding line and drops to topY in states 19 and 21 or
		// while the classic result shows.
		int top = padding;
		if (gameState.getState() == 19 || gameState.getState() == 21 || gameState.classicMode.isResultShowing())
			top = topY;
		graphics.drawBitmapTransformed(canvas, 22, 0.0F, top, 0.0F, 1.0F, 1.0F, false);
		// The star icon (sprite 12, column 0) is centred vertically on the counter box; the number
		// follows at the icon's right edge with its baseline half a text height below the box
		// centre, which centres the text.
		graphics.drawFrameColumn(canvas, 12, 0, 0, graphics.getBitmapHeight(22) / 2 + top - graphics.frameHeight(0, 12) / 2, 0);
		Paint starPaint = graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		int starX = graphics.frameWidth(0, 12);
		int starY = graphics.getBitmapHeight(22) / 2 + top + graphics.textHeight(stars, starPaint) / 2;
		graphics.drawTextAt(stars, starPaint, canvas, starX, starY);
	}

	/**
	 * Level grid of a pack: 5 columns by 6 rows, 30 levels per pack.
	 */
	public void drawLevelGrid(Canvas canvas, Paint paint, int pack)
	{
		// The title is the pack's entry in menuItems, so menuItems must have an entry at index
		// pack when the grid is drawn.
		gameState.title = activity.getString(gameState.menuItems[pack]);
		drawTitle(canvas);
		int cellW = graphics.frameWidth(0, 21);
		// cellH holds the whole grid height, six cell widths, since cells are square; cellH / 6
		// recovers one row.
		int cellH = graphics.frameWidth(0, 21) * 6;
		int gridW = cellW * 5;
		int gridLeft = (int)gameState.screenWidth / 2 - gridW / 2;
		int gridTop = (int)gameState.screenHeight / 2 - cellH / 2;
		gridX = gridLeft;
		gridY = gridTop;
		gridCellWidth = cellW;
		// The grid origin and square cell size computed for this frame are kept in the public grid
		// fields.
		gridCellHeight = graphics.frameWidth(0, 21);
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 5; col++)
			{
				// The label is the level number across packs: entry 5 in pack 2 shows 5 + 2 * 30 =
				// 65. gridNumbers holds 1-based numbers, so the unlock check uses entry - 1 within
				// the pack and the high score lookup uses pack * 30 + entry - 1, 64 here.
				String s = "" + (gridNumbers[row][col] + pack * 30);
				if(gameState.isLevelUnlocked(pack, gridNumbers[row][col] - 1))
				{
					Paint numberPaint = graphics.preparePaintByIndex(-39, lineSpacing, 2);
					// Frame column 2 marks a level with a positive high score, column 0 an
					// unlocked level without one and column 1, drawn with no number, a locked
					// level; each frame is inset 2 px in its cell.
					if(gameState.getHighScore(pack * 30 + gridNumbers[row][col] - 1) > 0)
						graphics.drawFrameColumn(canvas, 21, 2, gridW / 5 * col + (gridLeft + 2), cellH / 6 * row + (gridTop + 2), 0);
					else
						graphics.drawFrameColumn(canvas, 21, 0, gridW / 5 * col + (gridLeft + 2), cellH / 6 * row + (gridTop + 2), 0);
					// The number is centred horizontally in the cell, and its baseline is nudged
					// by 3/10 of its height and half the line spacing.
					graphics.drawTextAt(s, numberPaint, canvas, (cellW / 2 + gridLeft + gridW / 5 * col) - graphics.measureText(s, numberPaint) / 2, (cellW / 2 + gridTop + cellH / 6 * row) - graphics.textHeight(s, numberPaint) * 3 / 10 + lineSpacing / 2);
				} else
				{
					graphics.drawFrameColumn(canvas, 21, 1, gridW / 5 * col + (gridLeft + 2), cellH / 6 * row + (gridTop + 2), 0);
				}
			}
		}
	}

	public void layoutButton(String text, int spacing)
	{
		// The box is 70% of the screen wide and starts at 15%, so it is centred horizontally.
		buttonWidth = ((int)gameState.screenWidth * 7) / 10;
		graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		graphics.wrapText(text, textPaint, buttonWidth - padding * 2);
		// Box height is the row pitch times the line count plus two; with 3 lines, 20-px text and
		// spacing 6 the pitch is 20 + 2 * 6 = 32, giving a 160-px box around 96 px of text.
		boxHeight = (graphics.lineCount() + 2) * (graphics.textHeight("Dummy", textPaint) + (graphics.lineCount() - 1) * spacing);
		boxContentHeight = graphics.lineCount() * (graphics.textHeight("Dummy", textPaint) + (graphics.lineCount() - 1) * spacing);
		buttonX = ((int)gameState.screenWidth * 3) / 20;
		buttonY = (int)gameState.screenHeight / 2 - boxHeight / 2;
		buttonHeight = boxHeight;
		textX = buttonX + padding;
		// The first baseline sits three quarters of textSize below the top of the vertically
		// centred text block.
		textY = (int)gameState.screenHeight / 2 - boxContentHeight / 2 + textSize * 3 / 4;
	}

	public boolean isInsideButton(float x, float y)
	{
		// Points on the edges count as inside.
		return x >= buttonX && x <= buttonX + buttonWidth && y >= buttonY && y <= buttonY + buttonHeight;
	}

	public void updateAnimation()
	{
		// Positions move linearly from start to end over 500 ms after stateStartTime. At 250 ms a
		// logo going from y 300 to 16 is at 300 + (-284 * 250) / 500 = 158.
		long elapsed = System.currentTimeMillis() - gameState.stateStartTime;
		if(elapsed < 500L)
		{
			logoY = logoStartY + (int)(((long)(logoEndY - logoStartY) * elapsed) / 500L);
			modeButtonX = modeButtonStartX + (int)(((long)(modeButtonEndX - modeButtonStartX) * elapsed) / 500L);
			listX = listStartX + (int)(((long)(listEndX - listStartX) * elapsed) / 500L);
			soundButtonY = soundButtonStartY + (int)((elapsed * (long)(soundButtonEndY - soundButtonStartY)) / 500L);
		} else
		{
			// Once 500 ms have passed, each position snaps to its end point, the UI-thread hook
			// runs and the state becomes 6; each later call does the same again.
			logoY = logoEndY;
			modeButtonX = modeButtonEndX;
			listX = listEndX;
			soundButtonY = soundButtonEndY;
			activity.postToUiThread();
			gameState.changeState(6);
		}
	}

	public void drawLoadingScreen(Canvas canvas)
	{
		drawBackground(canvas);
		String loadingText = activity.getString(R.string.str_loading);
		textPaint = graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		// Unlike drawLoadingText, the text is measured and drawn over the background, with its
		// baseline one text height above centre.
		graphics.drawTextAt(loadingText, textPaint, canvas, (int)gameState.screenWidth / 2 - graphics.measureText(loadingText, textPaint) / 2, (int)gameState.screenHeight / 2 - graphics.textHeight(loadingText, textPaint));
	}

	public void drawLivesCounter(Canvas canvas, Paint paint)
	{
		// Mirrors drawStarCount at the right edge: the counter box (sprite 22) is right-aligned at
		// topY, sprite 26 is centred on it vertically and gameLives follows the icon.
		int x = (int)gameState.screenWidth - graphics.getBitmapWidth(22);
		int y = topY;
		String stats = "" + gameState.gameLives;
		graphics.drawBitmapTransformed(canvas, 22, x, y, 0.0F, 1.0F, 1.0F, false);
		graphics.drawBitmapTransformed(canvas, 26, x, graphics.getBitmapHeight(22) / 2 + y - graphics.getBitmapHeight(26) / 2, 0.0F, 1.0F, 1.0F, false);
		Paint statPaint = graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		int textDrawX = x + graphics.getBitmapWidth(26);
		int textDrawY = graphics.getBitmapHeight(22) / 2 + y + graphics.textHeight(stats, statPaint) / 2;
		graphics.drawTextAt(stats, statPaint, canvas, textDrawX, textDrawY);
	}

	public boolean onScroll(float dx, float dy)
	{
		// Scrolling only acts when the content is longer than the track; otherwise nothing changes
		// and true is still returned.
		if(scrollContentLength > scrollTrackLength)
		{
			// Negative dy moves the thumb up and the text down; a thumb already at the top is
			// clamped there and does not move.
			if(dy < 0.0F)
			{
				if(scrollOffset < scrollMinOffset)
				{
					scrollOffset = scrollMinOffset;
				} else
				if(scrollOffset > scrollMinOffset)
				{
					// A thumb move of dy maps to dy * content / track of text: with a 400-px track
					// and 800 px of content, dy = -10 raises scrollY by 20. scrollY is an int, so
					// the float result is truncated.
					scrollY -= (dy / scrollTrackLength) * scrollContentLength;
					scrollOffset += dy;
					if(scrollOffset < scrollMinOffset)
						scrollOffset = scrollMinOffset;
					// Reaching the top of the track resets scrollY to maxScrollY, so the text
					// returns exactly to its first position whatever rounding has built up.
					if(scrollOffset == scrollMinOffset && (scrollY > maxScrollY || scrollY < maxScrollY))
						scrollY = maxScrollY;
				}
			} else
			if(scrollOffset + scrollThumbLength >= scrollMinOffset + scrollTrackLength)
			{
				// A thumb at or past the bottom of the track is pinned there, and the text does
				// not move further.
				scrollOffset = (scrollMinOffset + scrollTrackLength) - scrollThumbLength;
			} else
			if(scrollOffset + scrollThumbLength <= scrollMinOffset + scrollTrackLength)
			{
				// Downward moves shift the thumb by dy and the text up by the scaled amount, then
				// pin the thumb if it overshoots the bottom.
				scrollOffset += dy;
				scrollY -= (dy / scrollTrackLength) * scrollContentLength;
				if(scrollOffset + scrollThumbLength >= scrollMinOffset + scrollTrackLength)
					scrollOffset = (scrollMinOffset + scrollTrackLength) - scrollThumbLength;
			}
		}
		return true;
	}

	public void buildStatsLines()
	{
		statLines = new String[6];
		// Each stat is a string resource passed through replaceChar with its value and the '%'
		// marker; the objective line reads as count/100.
		statLines[0] = graphics.replaceChar(activity.getString(R.string.str_objcompleted), gameState.classicObjective + "/" + 100, '%');
		statLines[1] = graphics.replaceChar(activity.getString(R.string.str_stars_stats), "" + gameState.totalStars, '%');
		statLines[2] = graphics.replaceChar(activity.getString(R.string.str_bestscore), "" + gameState.classicHighScore, '%');
		statLines[3] = graphics.replaceChar(activity.getString(R.string.str_totalscore), "" + gameState.classicTotalScore, '%');
		statLines[4] = graphics.replaceChar(activity.getString(R.string.str_totalplayed), "" + gameState.classicTotalPlayed, '%');
		// The average uses whole-number division, and zero games played shows 0 instead of
		// dividing by zero; 1050 points over 4 games shows 262.
		statLines[5] = graphics.replaceChar(activity.getString(R.string.str_averagescore), "" + (gameState.classicTotalPlayed != 0 ? gameState.classicTotalScore / gameState.classicTotalPlayed : 0L), '%');
	}

	public void drawBackground(Canvas canvas)
	{
		// Sprite 0 is scaled on each axis by the renderer's width and height ratios for the screen
		// size.
		graphics.drawBitmapTransformed(canvas, 0, 0.0F, 0.0F, 0.0F, graphics.widthRatio(0, gameState.screenWidth), graphics.heightRatio(0, gameState.screenHeight), false);
	}

	public void drawMenuItems(Canvas canvas, Paint paint)
	{
		drawTitle(canvas);
		if(gameState.getState() == 19)
		{
			drawLivesCounter(canvas, paint);
		}
		int rowH = graphics.getBitmapHeight(15);
		int rowW = graphics.getBitmapWidth(15);
		// Rows are stacked with a 5-px gap and centred vertically: 4 rows of 60 px start 4 * 65 /
		// 2 = 130 px above centre.
		int rowY = (int)gameState.screenHeight / 2 - gameState.menuItems.length * (5 + rowH) / 2;
		int rowX = (int)gameState.screenWidth / 2 - rowW / 2;
		boolean showBadges;
		// Badges show in state 15, and in state 21 unless puzzle mode is in its state 10.
		switch(gameState.getState())
		{
		case 15:
			showBadges = true;
			break;

		case 21:
			showBadges = gameState.puzzleMode.getState() != 10;
			break;

		default:
			showBadges = false;
			break;
		}
		for(int i = 0; i < gameState.menuItems.length; i++){
            String label = activity.getString(gameState.menuItems[i]);
			// Row i registers touch region i + 7, the same numbering as the main menu.
			touchAreas.addRegion(i + 7, rowX, rowY, rowW, rowH);
			Paint labelPaint;
			if(i == gameState.selectedOption)
			{
				labelPaint = graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
				graphics.drawBitmapTransformed(canvas, 16, rowX, rowY, 0.0F, 1.0F, 1.0F, false);
			} else
			{
				labelPaint = graphics.preparePaintByIndex(-9314857, textSize, 2);
				graphics.drawBitmapTransformed(canvas, 15, rowX, rowY, 0.0F, 1.0F, 1.0F, false);
			}
			graphics.drawTextAt(label, labelPaint, canvas, (int)gameState.screenWidth / 2 - graphics.measureText(label, labelPaint) / 2, rowH / 2 + rowY + 2);
			if(showBadges){
				// Sprite 20 marks a pack whose last level has a high score, index 29 for pack 0
				// and 59 for pack 1; sprite 19 marks a pack for which isPackUnlocked is false.
				if(gameState.hasHighScore((i + 1) * 30 - 1))
					graphics.drawBitmapTransformed(canvas, 20, graphics.getBitmapWidth(20) + rowX, rowH / 2 + rowY - graphics.getBitmapHeight(20) / 2, 0.0F, 1.0F, 1.0F, false);
				if(!gameState.isPackUnlocked(i))
					graphics.drawBitmapTransformed(canvas, 19, graphics.getBitmapWidth(19) + rowX, rowH / 2 + rowY - graphics.getBitmapHeight(19) / 2, 0.0F, 1.0F, 1.0F, false);
			}
			// In state 19 the first row carries the star icon and the others sprite 26, the same
			// icon as the lives counter.
			if(gameState.getState() == 19){
				if(i == 0)
					graphics.drawFrameColumn(canvas, 12, 0, rowX + graphics.frameWidth(0, 12) / 2, rowH / 2 + rowY - graphics.frameHeight(0, 12) / 2, 0);
				else
					graphics.drawBitmapTransformed(canvas, 26, graphics.getBitmapWidth(26) / 2 + rowX, rowH / 2 + rowY - graphics.getBitmapHeight(26) / 2, 0.0F, 1.0F, 1.0F, false);
			}
			rowY += rowH + 5;
		}
	}

	public void buildPuzzleStatsLines()
	{
		statLines = new String[4];
		// level is zero-based across packs: pack 1 with offset 4 gives 34, shown to the player as
		// 35.
		int level = levelOffset + packIndex * 30;
		statLines[0] = graphics.replaceChar(activity.getString(R.string.str_puzzle_mode), activity.getString(packNames[packIndex]), '%');
		statLines[1] = graphics.replaceChar(activity.getString(R.string.str_puzzle_stats_level), "" + (level + 1), '%');
		// scores holds the best score in column 0 and the best move count in column 1.
		statLines[2] = graphics.replaceChar(activity.getString(R.string.str_bestscore), "" + gameState.scores[level][0], '%');
		statLines[3] = graphics.replaceChar(activity.getString(R.string.str_puzzle_stats_bestmoves), "" + gameState.scores[level][1], '%');
	}

	public void drawTitle(Canvas canvas)
	{
		// The shared textPaint is replaced with the title style, so code after drawTitle that
		// reads textPaint gets this paint unless it prepares its own.
		textPaint = graphics.preparePaintByIndex(Color.WHITE, titleSize, 0);
		// The banner (sprite 23) is centred horizontally at topY, and the title baseline sits half
		// a text height below the banner centre so the text is centred on it.
		int titleY = topY + graphics.getBitmapHeight(23) / 2 + graphics.textHeight(gameState.title, textPaint) / 2;
		graphics.drawBitmapTransformed(canvas, 23, gameState.screenWidth / 2.0F - graphics.getBitmapWidth(23) / 2, topY, 0.0F, 1.0F, 1.0F, false);
		graphics.drawTextAt(gameState.title, textPaint, canvas, (int)(gameState.screenWidth / 2.0F) - graphics.measureText(gameState.title, textPaint) / 2, titleY);
	}

	public void drawFrame(Canvas canvas, Paint paint)
	{
		drawBackground(canvas);
		drawTitle(canvas);
		drawMenuItems(canvas, paint);
	}

	public void prepareHelp()
	{
		gameState.title = activity.getString(R.string.str_help).toUpperCase();
		gameState.message = activity.getString(R.string.str_help_desc);
		// maxScrollY is the first text position: below the banner, the height of sprite 16 and two
		// text sizes; scrollY starts there.
		maxScrollY = topY + graphics.getBitmapHeight(16) + textSize * 2;
		scrollY = maxScrollY;
		textPaint = graphics.preparePaintByIndex(Color.BLACK, textSize, 2);
		// The message is wrapped once here so that lineCount gives the content length for the
		// scrollbar.
		graphics.wrapText(gameState.message, textPaint, ((int)gameState.screenWidth * 8) / 10 - textSize);
		try
		{
			Thread.sleep(50L);
		}
		catch(Exception exception) { }
		// The scrollbar sits at 95% of the width, its track begins one text size above the text
		// and ends 3 text sizes plus a sprite 4 frame above the bottom. Content length is lines
		// times line pitch: 20 lines of 20-px text at textSize 24 give 20 * (20 + 12) = 640.
		setScrollMetrics((((int)gameState.screenWidth * 9) / 10 + (int)gameState.screenWidth / 20), maxScrollY - textSize, graphics.lineCount() * (graphics.textHeight("Dummy", textPaint) + textSize / 2), ((int)gameState.screenHeight - textSize * 3) - maxScrollY - graphics.frameHeight(0, 4));
	}

	public void drawScrollbar(Canvas canvas)
	{
		// Nothing is drawn when the content fits the track.
		if(scrollContentLength > scrollTrackLength)
		{
			// Both rectangles overwrite the shared textPaint, which drawTextPage prepares again
			// afterwards.
			textPaint = graphics.preparePaint(Color.GRAY, 1, null);
			canvas.drawRect(new RectF(scrollX, scrollTrackY, scrollX + 5F, scrollTrackY + (float)scrollTrackLength), textPaint);
			textPaint = graphics.preparePaint(Color.YELLOW, 1, null);
			// The thumb is a 2-px rounded bar inside the 5-px grey track, placed at scrollOffset.
			canvas.drawRoundRect(new RectF(scrollX + 1.0F, scrollOffset, scrollX + 3F, scrollOffset + scrollThumbLength), 1.0F, 1.0F, textPaint);
		}
	}

	public void drawSelectedButton(Canvas canvas, Paint paint)
	{
		drawBackground(canvas);
		drawTitle(canvas);
		strokePaint.setColor(-14987430);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(padding);
		// The stroke is centred on the box edge, so with width padding it reaches padding/2
		// inside; the fill inset by padding/2 meets its inner edge exactly.
		canvas.drawRoundRect(new RectF((float)buttonX, (float)buttonY, (float)(buttonX + buttonWidth), (float)(buttonY + buttonHeight)), padding * 2, padding * 2, strokePaint);
		Paint fillPaint = graphics.preparePaint(-14193541, 1, null);
		canvas.drawRoundRect(new RectF((float)(buttonX + padding / 2), (float)(buttonY + padding / 2), (float)((buttonX + buttonWidth) - padding / 2), (float)((buttonY + buttonHeight) - padding / 2)), padding, padding, fillPaint);
		graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		// The lines wrapped by layoutButton are drawn starting at textX, textY.
		graphics.drawCenteredLines(canvas, fillPaint, textX, textY, buttonWidth - padding * 2, lineSpacing / 2, 4);
		// In state 20 the box itself becomes touch region 4, only while classic mode is in its
		// state 1; in other states a sprite 2, frame 4 button at the bottom-left is drawn and
		// registered as region 5.
		if(gameState.getState() == 20)
		{
			if(gameState.classicMode.state == 1)
				touchAreas.addRegion(4, buttonX, buttonY, buttonWidth, buttonHeight);
		} else
		{
			graphics.drawFrame(canvas, 2, 0, (int)gameState.screenHeight - graphics.frameHeight(0, 2), 4);
			touchAreas.addRegion(5, 0, (int)gameState.screenHeight - graphics.frameHeight(0, 2), graphics.frameWidth(0, 2), graphics.frameHeight(0, 2));
		}
	}

	public void prepareAbout()
	{
		gameState.title = activity.getString(R.string.str_about).toUpperCase();
		// Same setup as prepareHelp, with the version name put in place of the '%' marker of the
		// about text.
		gameState.message = graphics.replaceChar(activity.getString(R.string.str_about_desc), activity.getVersionName(), '%');
		maxScrollY = topY + graphics.getBitmapHeight(16) + textSize * 2;
		scrollY = maxScrollY;
		textPaint = graphics.preparePaintByIndex(Color.BLACK, textSize, 2);
		graphics.wrapText(gameState.message, textPaint, ((int)gameState.screenWidth * 8) / 10 - textSize);
		try
		{
			Thread.sleep(50L);
		}
		catch(Exception exception) { }
		setScrollMetrics((((int)gameState.screenWidth * 9) / 10 + (int)gameState.screenWidth / 20), maxScrollY - textSize, graphics.lineCount() * (graphics.textHeight("Dummy", textPaint) + textSize / 2), ((int)gameState.screenHeight - textSize * 3) - maxScrollY - graphics.frameHeight(0, 4));
	}

	public void drawMessageBox(Canvas canvas, Paint paint)
	{
		// Paints the same box as drawSelectedButton but registers no touch regions.
		drawBackground(canvas);
		drawTitle(canvas);
		strokePaint.setColor(-14987430);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(padding);
		canvas.drawRoundRect(new RectF((float)buttonX, (float)buttonY, (float)(buttonX + buttonWidth), (float)(buttonY + buttonHeight)), padding * 2, padding * 2, strokePaint);
		Paint fillPaint = graphics.preparePaint(-14193541, 1, null);
		canvas.drawRoundRect(new RectF((float)(buttonX + padding / 2), (float)(buttonY + padding / 2), (float)((buttonX + buttonWidth) - padding / 2), (float)((buttonY + buttonHeight) - padding / 2)), padding, padding, fillPaint);
		graphics.preparePaintByIndex(Color.WHITE, textSize, 2);
		graphics.drawCenteredLines(canvas, fillPaint, textX, textY, buttonWidth - padding * 2, lineSpacing / 2, 4);
	}

	/**
	 * Taken from gameState in init; null until then.
	 */
	private GameRenderer graphics;
	private TouchRegions touchAreas;
	private int clipLeft;
	private int clipTop;
	private int clipRight;
	private int clipBottom;
	private int logoX;
	private int logoY;
	private int logoStartY;
	private int logoEndY;
	private int modeButtonX;
	private int modeButtonY;
	private int modeButtonStartX;
	private int modeButtonEndX;
	private int listX;
	private int listY;
	private int listStartX;
	private int listEndX;
	private int soundButtonX;
	private int soundButtonY;
	private int soundButtonStartY;
	private int soundButtonEndY;
	/**
	 * Sprite per main-menu entry, indexed like the loop in drawMainMenu; selectedSpriteIds holds
	 * the highlighted sprite at the same index.
	 */
	private static int idleSpriteIds[] = {
		6, 8, 3, 4, 4, 4
	};
	private static int selectedSpriteIds[] = {
		7, 9, 3, 5, 5, 5
	};
	/**
	 * Filled by buildStatsLines (6 lines) or buildPuzzleStatsLines (4 lines) and read by
	 * drawStatsPage.
	 */
	private String statLines[];
	public int gridX;
	public int gridY;
	public int gridCellWidth;
	public int gridCellHeight;
	/**
	 * packIndex and levelOffset pick the pack and the level within it for the grid and the puzzle
	 * stats.
	 */
	public int packIndex;
	public int levelOffset;
	/**
	 * Text offset of the scrolling page; starts at maxScrollY and falls as the text scrolls up.
	 */
	public int scrollY;
	public int maxScrollY;
	public float scrollX;
	public float scrollTrackY;
	/**
	 * scrollMinOffset is the thumb's top limit; scrollOffset is the thumb's current top, kept
	 * between it and the track end minus the thumb length.
	 */
	public float scrollMinOffset;
	public float scrollOffset;
	public float scrollThumbLength;
	public float scrollTrackLength;
	public float scrollContentLength;
	public int touchPosition[] = new int[2];
	private int buttonX;
    private int buttonY;
    private int buttonWidth;
    private int buttonHeight;
    private int textX;
    private int textY;
    private int boxHeight;
    private int boxContentHeight;
    /**
     * padding and topY derive from the title banner in computeLayout and stay -1 until init runs.
     */
    private int padding;
    public int topY;
    private SHGameActivity activity;
    private Paint textPaint;
	private Paint strokePaint;
    private GameStateManager gameState;
	/**
	 * Text sizes are read from the activity once, at construction.
	 */
	public int textSize;
	public int lineSpacing;
	public int titleSize;
	public int subtitleSize;

	public MenuScreen(SHGameActivity shgameactivity)
	{
		// -1 marks the layout as not yet computed. The hit test fails until layoutButton(String, int) runs.
		buttonX = buttonY = buttonWidth = buttonHeight = textX = textY = -1;
        boxHeight = boxContentHeight = padding = topY = -1;
        activity = shgameactivity;
        // Only the game state is taken here; graphics and touchAreas stay null until init runs.
        gameState = shgameactivity.gameEngine;
        textPaint = new Paint();
		strokePaint = new Paint();
        textSize = shgameactivity.getTextSize();
        lineSpacing = shgameactivity.getLineSpacing();
        titleSize = shgameactivity.getTitleSize();
        subtitleSize = shgameactivity.getSubtitleSize();
       
	}
}
