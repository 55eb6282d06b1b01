/*
 * Builds a SoundRef for every sound element in a SAX-parsed XML document; the start tag's name
 * attribute is held in currentName until the end tag adds the SoundRef, so getSounds should be
 * read once parsing is done.
 */
package com.sh.assets;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * parses  the xml file containing the list of sounds
 */
public class SoundParser extends DefaultHandler {

    List<SoundRef> sounds = new ArrayList<SoundRef>();
    String currentName = null;

    public SoundParser() {
    }

    public List<SoundRef> getSounds() {
        return this.sounds;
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
        if(qName.equals("sound")){
        	// An absent name attribute gives index -1, for which getValue returns null.
        	int tagIndex = atts.getIndex("name");
        	currentName = atts.getValue(tagIndex);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (qName.equals("sound")) {
           sounds.add(new SoundRef(currentName));
        }

    }
}
