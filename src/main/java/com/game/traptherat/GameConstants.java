/*
 * Holds shared constant tables: in-app product identifiers with matching prices, string-resource
 * lists for each menu, pack names, coordinate pairs, point values, a numbered grid and level
 * thresholds.
 */
package com.game.traptherat;

public interface GameConstants {
	
	public static final String[] productIds = {
		"com.sh.traptherat.500stars",
		"com.sh.traptherat.100lives"
	};
	
	/**
	 * Indexed in parallel with productIds, so entry 0 prices the first product; both arrays must
	 * keep the same length and order.
	 */
	public static final int[] productPrices = { 500, 100 };
	
	public static final int[] mainMenuTexts = new int[]{ R.string.str_resume, R.string.str_objectives_header, R.string.str_menu};
	
	public static final int[] pauseMenuTexts = new int[]{ R.string.str_resume, R.string.str_menu};
	
	public static final int[] confirmExitTexts = new int[]{ R.string.str_continue, R.string.str_exit};
	
	public static final int[] endGameMenuTexts = new int[]{ R.string.str_extra_moves, R.string.str_puzzle_replay, R.string.str_exit};
	
	public static final int[] packNames = new int[]{
		R.string.str_easy_pack,
		R.string.str_medium_pack,
		R.string.str_hard_pack,
		R.string.str_expert_pack,
		R.string.str_champion_pack
	};
	
	public static final int[][] holePositions = {{2,3},{6,6},{3,7},{5,4},{7,0},{4,2},{0,5},{1,1}};
	
	public static final int[] pointValues = { 0, 100, 200, 300, 400};
	
	/**
	 * Six rows of five numbered 1 to 30 in row order, so row r, column c holds r*5+c+1; row 2,
	 * column 3 holds 14.
	 */
	public static final int[][] gridNumbers = {
		{1,2,3,4,5},{6,7,8,9,10},{11,12,13,14,15},
		{16,17,18,19,20},{21,22,23,24,25},{26,27,28,29,30}};
	
	/**
	 * Ascending; 121 is also the cutoff where LevelParser reads the alternate hint set.
	 */
	public static final int[] levelThresholds = { 6, 21, 76, 121 };
}
