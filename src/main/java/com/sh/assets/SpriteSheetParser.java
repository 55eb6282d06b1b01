/*
 * SAX handler that builds Sprite objects from image elements and their nested frame elements. Each
 * start tag parses its attributes into the int fields, and end tags turn those into objects: a
 * closing frame adds a Frame to the pending list, and a closing image wraps that list into a
 * Sprite. Read getSprites after parsing.
 */
package com.sh.assets;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Parses the xml file describing sprite images
 * and their frames
 */
public class SpriteSheetParser extends DefaultHandler {

    List<Sprite> sprites = new ArrayList<Sprite>();
    List<Frame> frames = new ArrayList<Frame>();
    int width,height,frameCount,frameX,frameY,frameWidth,frameHeight,frameDuration;

    public SpriteSheetParser() {
    }

    public List<Sprite> getSprites() {
        return this.sprites;
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    	System.out.println("Coming here");
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
        if(qName.equals("image")){
        	// Integer.parseInt throws NumberFormatException when an attribute is missing, since
        	// getValue then gives null, or is not a whole number.
        	width = Integer.parseInt(atts.getValue(atts.getIndex("width")));
        	height = Integer.parseInt(atts.getValue(atts.getIndex("height")));
        	frameCount = Integer.parseInt(atts.getValue(atts.getIndex("framecount")));
        }else if( qName.equals("frame")){
        	frameX = Integer.parseInt((atts.getValue(atts.getIndex("x"))));
        	frameY = Integer.parseInt(atts.getValue(atts.getIndex("y")));
        	frameWidth = Integer.parseInt(atts.getValue(atts.getIndex("width")));
        	frameHeight = Integer.parseInt(atts.getValue(atts.getIndex("height")));
        	frameDuration = Integer.parseInt(atts.getValue(atts.getIndex("duration")));
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if(qName.equals("frame")){
        	frames.add(new Frame(frameX,frameY,frameWidth,frameHeight,frameDuration));
        }else if (qName.equals("image")){
        	sprites.add(new Sprite(width,height,frameCount,frames));
        	// The finished list now belongs to the Sprite, so the next image starts empty; an
        	// image with two frame children yields a Sprite holding just those two.
        	frames = new ArrayList<Frame>();
        }
    }
}
