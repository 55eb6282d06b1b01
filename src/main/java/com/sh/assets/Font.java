package com.sh.assets;

/*
 * extremely simple class that describes a font
 */
public class Font {
	/**
	 * Font name as read from the name attribute; it may be null.
	 */
	public String name;
	public Font(String fontName){
		this.name = fontName;
	}

}
