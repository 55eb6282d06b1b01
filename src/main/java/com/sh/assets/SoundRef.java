package com.sh.assets;

/*
 * simple class describing the sound, just
 * contains the filename.
 */
public class SoundRef {
	/**
	 * File name from the name attribute; it is null when the attribute is missing.
	 */
	public String name;
	public SoundRef(String soundName){
		this.name = soundName;
	}

}
