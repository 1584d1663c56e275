/*
 * Collects user pictures as Marker objects. A tagUserPictureInfo start tag creates a Marker and
 * its end tag adds it to the list made in startDocument. The current element name drives
 * characters: tagResult text sets the position, and PhotoUrl text accumulates in a builder that is
 * copied to the label after each chunk.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.Marker;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserPictureHandler extends DefaultHandler {
  private String currentTag = "";
  private Marker picture = null;
  private ArrayList<Marker> pictures = null;
  /**
   * Cleared at each PhotoUrl start, so URLs from different pictures do not run together.
   */
  private StringBuilder photoUrl = new StringBuilder();
  
  public ArrayList<Marker> getPictures() {
    return pictures;
  }
  
  @Override
  public void startDocument() throws SAXException {
    pictures = new ArrayList<Marker>();
  }

  @Override
  public void endDocument() throws SAXException {
    super.endDocument();
  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName, 
      Attributes attributes) throws SAXException {
    currentTag = localName;
    if (currentTag.equals("PhotoUrl")) {
      photoUrl.setLength(0);
    }
    if (currentTag.equals("tagUserPictureInfo")) {
      picture = new Marker();
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) 
      throws SAXException {
    if ("tagUserPictureInfo".equals(localName)) {
      pictures.add(picture);
    }
    currentTag = "";
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    String valueStr = new String(ch, start, length);
    if (currentTag.equals("tagResult")) {
      // The chunk must be the integer alone, with no whitespace, for Integer.valueOf.
      picture.setPosition(Integer.valueOf(valueStr).intValue());
    }
    if (currentTag.equals("PhotoUrl")) {
    	photoUrl.append(valueStr);
    	// Rewriting the label after each chunk keeps it equal to all text seen so far; chunks
    	// "a/b" and "c.jpg" leave "a/bc.jpg".
    	picture.setLabel(photoUrl.toString());
    }

  }
}
