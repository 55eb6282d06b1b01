/*
 * Parses level XML with SAX into a list of LevelData entries. startElement copies a level
 * element's attributes into fields, and endElement for that element builds a LevelData from them,
 * so each level element yields one entry in document order. Levels numbered 121 and above also
 * read an alternate set of hints and row/column counts and use the longer LevelData constructor.
 * The fields act as a buffer shared between the two callbacks, and getLevels returns the collected
 * list after parsing.
 */
package com.game.traptherat;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class LevelParser extends DefaultHandler {
	
	int levelNumber;
	int nextLevel;
	int moves;
	int holesCount;
	
	String ratLeftHint;
	String ratRightHint;
	String ratUpHint;
	String ratDownHint;
	
	int ratLeftRows;
	int ratLeftCols;
	int ratRightRows;
	int ratRightCols;
	int ratUpRows;
	int ratUpCols;
	int ratDownRows;
	int ratDownCols;
	
	String altRatLeftHint;
	String altRatRightHint;
	String altRatUpHint;
	String altRatDownHint;
	
	int altRatLeftRows;
	int altRatLeftCols;
	int altRatRightRows;
	int altRatRightCols;
	int altRatUpRows;
	int altRatUpCols;
	int altRatDownRows;
	int altRatDownCols;

	/**
	 * Grows by one per closing level tag; repeated level numbers are kept as separate entries.
	 */
	List<LevelData> levels = new ArrayList<LevelData>();

	public List<LevelData> getLevels() {
		return levels;
	}

	@Override
	public void endDocument() {
	}

	/**
	 * Appends one entry per closing level element, from that level's attributes.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) {
		// Closing tags other than level produce nothing.
		if(!qName.equals("level"))
			return;
		// Uses the same cutoff as startElement: at 121 and above the alt fields were just read,
		// while below it they hold values from an earlier level or defaults, so the short
		// constructor leaves them out.
		if(levelNumber < 121)
			levels.add(new LevelData(
				levelNumber,
				nextLevel,
				moves,
				ratLeftHint,
				ratRightHint,
				ratUpHint,
				ratDownHint,
				ratLeftRows,
				ratLeftCols,
				ratRightRows,
				ratRightCols,
				ratUpRows,
				ratUpCols,
				ratDownRows,
				ratDownCols,
				holesCount));
		else
			levels.add(new LevelData(
				levelNumber,
				nextLevel,
				moves,
				ratLeftHint,
				ratRightHint,
				ratUpHint,
				ratDownHint,
				altRatLeftHint,
				altRatRightHint,
				altRatUpHint,
				altRatDownHint,
				ratLeftRows,
				ratLeftCols,
				ratRightRows,
				ratRightCols,
				ratUpRows,
				ratUpCols,
				ratDownRows,
				ratDownCols,
				altRatLeftRows,
				altRatLeftCols,
				altRatRightRows,
				altRatRightCols,
				altRatUpRows,
				altRatUpCols,
				altRatDownRows,
				altRatDownCols,
				holesCount));
	}

	@Override
	public void startDocument() {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
		String qName, Attributes atts) {
		if(qName.equals("level")) {
			// A missing attribute gives index -1, for which getValue returns null and
			// Integer.parseInt throws NumberFormatException, aborting the parse; non-numeric
			// values fail the same way.
			levelNumber = Integer.parseInt(atts.getValue(atts.getIndex("number")));
			nextLevel = Integer.parseInt(atts.getValue(atts.getIndex("nextlevel")));
			moves = Integer.parseInt(atts.getValue(atts.getIndex("moves")));
			// Hints stay strings and are null when the attribute is absent.
			ratLeftHint = atts.getValue(atts.getIndex("ratLeftHint"));
			ratRightHint = atts.getValue(atts.getIndex("ratRightHint"));
			ratUpHint = atts.getValue(atts.getIndex("ratUpHint"));
			// Attribute names match case-sensitively, so this reads ratDownhint exactly as
			// spelled.
			ratDownHint = atts.getValue(atts.getIndex("ratDownhint"));
			ratLeftRows = Integer.parseInt(atts.getValue(atts.getIndex("ratLeftRows")));
			ratLeftCols = Integer.parseInt(atts.getValue(atts.getIndex("ratLeftCols")));
			ratRightRows = Integer.parseInt(atts.getValue(atts.getIndex("ratRightRows")));
			ratRightCols = Integer.parseInt(atts.getValue(atts.getIndex("ratRightCols")));
			ratUpRows = Integer.parseInt(atts.getValue(atts.getIndex("ratUpRows")));
			ratUpCols = Integer.parseInt(atts.getValue(atts.getIndex("ratUpCols")));
			ratDownRows = Integer.parseInt(atts.getValue(atts.getIndex("ratDownRows")));
			ratDownCols = Integer.parseInt(atts.getValue(atts.getIndex("ratDownCols")));
			// Level 121 reads both sets; level 120 reads only the primary set.
			if(levelNumber >= 121) {
				altRatLeftHint = atts.getValue(atts.getIndex("altRatLeftHint"));
				altRatRightHint = atts.getValue(atts.getIndex("altRatRightHint"));
				altRatUpHint = atts.getValue(atts.getIndex("altRatUpHint"));
				altRatDownHint = atts.getValue(atts.getIndex("altRatDownhint"));
				altRatLeftRows = Integer.parseInt(atts.getValue(atts.getIndex("altRatLeftRows")));
				altRatLeftCols = Integer.parseInt(atts.getValue(atts.getIndex("altRatLeftCols")));
				altRatRightRows = Integer.parseInt(atts.getValue(atts.getIndex("altRatRightRows")));
				altRatRightCols = Integer.parseInt(atts.getValue(atts.getIndex("altRatRightCols")));
				altRatUpRows = Integer.parseInt(atts.getValue(atts.getIndex("altRatUpRows")));
				altRatUpCols = Integer.parseInt(atts.getValue(atts.getIndex("altRatUpCols")));
				altRatDownRows = Integer.parseInt(atts.getValue(atts.getIndex("altRatDownRows")));
				altRatDownCols = Integer.parseInt(atts.getValue(atts.getIndex("altRatDownCols")));
			}
			// Read for every level, after the optional alternate block.
			holesCount = Integer.parseInt(atts.getValue(atts.getIndex("holesCount")));
		}
	}

}
