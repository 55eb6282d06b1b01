/*
 * Holds a sprite's width, height, declared frame count and its list of Frame entries, each stored
 * exactly as given.
 */
package com.sh.assets;

import java.util.List;

public class Sprite {
	public int width;
	public int height;
	public int frameCount;
	public List<Frame> frames;
	public Sprite(int width, int height, int frameCount,List<Frame> frames){
		this.width = width;
		this.height = height;
		this.frameCount = frameCount;
		this.frames = frames;
	}
}
