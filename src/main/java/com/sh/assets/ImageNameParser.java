/*
 * Collects an ImageRef for each image element as a SAX parser walks the XML; the name attribute
 * read at the start tag becomes the ImageRef's name when the end tag arrives, and getImages
 * returns the list filled so far.
 */
package com.sh.assets;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Parses the xml file containing the list of
 * images
 */
public class ImageNameParser extends DefaultHandler {

    List<ImageRef> images = new ArrayList<ImageRef>();
    String currentName = null;
    public ImageNameParser() {
    }
    public List<ImageRef> getImages() {
        return this.images;
    }
    @Override
    public void startDocument() {}
    @Override
    public void endDocument() {}
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
        if(qName.equals("image")){
        	// If the name attribute is absent the index is -1 and getValue yields null.
        	int tagIndex = atts.getIndex("name");
        	currentName = atts.getValue(tagIndex);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        if (qName.equals("image")) {
           images.add(new ImageRef(currentName));
        }

    }
}
