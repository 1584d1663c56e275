/*
 * Extracts the text of a Validatakey element as a string. Text of other elements is gathered and
 * then ignored. The buffer is reset at every start tag and read at every end tag except the
 * root's.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ValidationKeyHandler
  extends DefaultHandler
{
  private StringBuilder textBuffer;
  /**
   * The value stays null until a Validatakey closes, and a later one overwrites it.
   */
  private String validataKey=null;
  
  public String getValidataKey()
  {
    return this.validataKey;
  }

  
  public void startDocument()
    throws SAXException
  {
    
  }

  public void endDocument()
    throws SAXException
  {
    super.endDocument();
    this.textBuffer = null;
  }
  
  public void startElement(String uri, String elementName, String qName, Attributes attributes)
    throws SAXException
  {
    if ("tagValidatakey".equals(elementName))
    {
    }
    
    // Every start tag, the root included, either creates the buffer or empties it.
    if (this.textBuffer == null)
    {
      this.textBuffer = new StringBuilder();
    }
    else
    {
      this.textBuffer.delete(0, this.textBuffer.length());
    }
  }
  
  public void endElement(String uri, String elementName, String qName)
    throws SAXException
  {
    // Closing the root returns early, so the whitespace gathered since the last leaf is not read.
    if ("tagValidatakey".equals(elementName))
    {
      return;
    }
    
    String textData = this.textBuffer.toString().trim();    
    if ("Validatakey".equals(elementName)) {
      validataKey = textData;
    } 

  }
  
  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    // Text chunks accumulate here until the element's end tag reads them.
    this.textBuffer.append(ch, start, length);
  }
}
