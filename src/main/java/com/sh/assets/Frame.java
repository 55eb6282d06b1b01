package com.sh.assets;

/*
 * one frame of a sprite sheet: where it lies in the image and how long it shows
 */
public class Frame {
	public int frameX;
	public int frameY;
	public int frameW;
	public int frameH;
	public int duration;
	public Frame(int x, int y, int width, int height, int duration){
		this.frameX = x;
		this.frameY = y;
		this.frameW = width;
		this.frameH = height;
		this.duration = duration;
	}
}
