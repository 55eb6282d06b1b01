package com.game.traptherat;

/*
 * one puzzle level as LevelParser reads it: the moves allowed, the dog's step and its hint
 * label for each swipe (left, right, up, down), the alt set used on every other move from
 * level 121, the number of holes and the number of the level that follows
 */
public class LevelData {
	public int moves;
	public String leftLabel, rightLabel, upLabel, downLabel;
	public String altLeftLabel, altRightLabel, altUpLabel, altDownLabel;
	public int leftRowStep, leftColStep, rightRowStep, rightColStep;
	public int upRowStep, upColStep, downRowStep, downColStep;
	public int altLeftRowStep, altLeftColStep, altRightRowStep, altRightColStep;
	public int altUpRowStep, altUpColStep, altDownRowStep, altDownColStep;
	/**
	 * Holes count: the first holeCount cells of holePositions are holes.
	 */
	public int holeCount;
	/**
	 * The 1-based number of the next level.
	 */
	public int nextLevel;

	public LevelData(int number, int nextLevel, int moves,
			String leftHint, String rightHint, String upHint, String downHint,
			int leftRows, int leftCols, int rightRows, int rightCols,
			int upRows, int upCols, int downRows, int downCols, int holesCount) {
		this.nextLevel = nextLevel;
		this.moves = moves;
		this.leftLabel = leftHint;
		this.rightLabel = rightHint;
		this.upLabel = upHint;
		this.downLabel = downHint;
		this.leftRowStep = leftRows;
		this.leftColStep = leftCols;
		this.rightRowStep = rightRows;
		this.rightColStep = rightCols;
		this.upRowStep = upRows;
		this.upColStep = upCols;
		this.downRowStep = downRows;
		this.downColStep = downCols;
		this.holeCount = holesCount;
	}

	public LevelData(int number, int nextLevel, int moves,
			String leftHint, String rightHint, String upHint, String downHint,
			String altLeftHint, String altRightHint, String altUpHint, String altDownHint,
			int leftRows, int leftCols, int rightRows, int rightCols,
			int upRows, int upCols, int downRows, int downCols,
			int altLeftRows, int altLeftCols, int altRightRows, int altRightCols,
			int altUpRows, int altUpCols, int altDownRows, int altDownCols, int holesCount) {
		this(number, nextLevel, moves, leftHint, rightHint, upHint, downHint,
				leftRows, leftCols, rightRows, rightCols, upRows, upCols, downRows, downCols, holesCount);
		this.altLeftLabel = altLeftHint;
		this.altRightLabel = altRightHint;
		this.altUpLabel = altUpHint;
		this.altDownLabel = altDownHint;
		this.altLeftRowStep = altLeftRows;
		this.altLeftColStep = altLeftCols;
		this.altRightRowStep = altRightRows;
		this.altRightColStep = altRightCols;
		this.altUpRowStep = altUpRows;
		this.altUpColStep = altUpCols;
		this.altDownRowStep = altDownRows;
		this.altDownColStep = altDownCols;
	}
}
