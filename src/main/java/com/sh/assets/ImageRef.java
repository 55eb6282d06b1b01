package com.sh.assets;

/*
 * Very simple class that describes an image,
 * just the filename.
 */
public class ImageRef {
	/**
	 * File name from the name attribute; it is null when the attribute is missing.
	 */
	public String name;
	public ImageRef(String name) {
		this.name = name;
	}
}
