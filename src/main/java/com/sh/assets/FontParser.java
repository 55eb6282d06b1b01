/*
 * SAX handler that turns each font element of a parsed XML document into a Font, in document
 * order; startElement saves the name attribute and endElement adds the Font, so getFonts is
 * complete only after parsing.
 */
package com.sh.assets;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Parses the xml file containing the list of
 * fonts used in the game
 */
public class FontParser extends DefaultHandler {

    List<Font> fonts = new ArrayList<Font>();
    String currentName = null;

    public FontParser() {
    }

    public List<Font> getFonts() {
        return this.fonts;
    }

    @Override
    public void startDocument() {
    }

    @Override
    public void endDocument() {
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
        if(qName.equals("font")){
        	// Without a name attribute getIndex gives -1 and getValue returns null, so that Font's
        	// name is null.
        	int tagIndex = atts.getIndex("name");
        	currentName = atts.getValue(tagIndex);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (qName.equals("font")) {
           fonts.add(new Font(currentName));
        }
    }
}
