package com.game.traptherat;

// one rectangle of the touch regions; id is -1 while the slot is unused
public class TouchRegion
{
	public int id, x, y, width, height;
}
