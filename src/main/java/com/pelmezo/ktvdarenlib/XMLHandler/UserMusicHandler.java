/*
 * Parses a user list with SAX into RecommendFriend objects, one per GetUserMusicByBzno element.
 * Every start tag clears the shared buffer, so each end tag sees the text of the element just
 * closed. Leaf values go into the current user, which is appended to the list when its
 * GetUserMusicByBzno element ends.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.RecommendFriend;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class UserMusicHandler extends DefaultHandler {
  
  private List<RecommendFriend> users;
  
  private StringBuilder textBuffer;

  private RecommendFriend currentUser;
  
  private int total = 0;

  public List<RecommendFriend> getUsers() {
    return users;
  }
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // Relies on startElement having created the buffer; appends because SAX may split one
    // element's text into chunks.
    textBuffer.append(ch, start, length);
  }
  @Override
  public void endDocument() throws SAXException
  {
    super.endDocument();
    // startElement recreates the buffer on the next parse.
    textBuffer = null;
    currentUser = null;
  }
  
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if ("GetUserMusicByBzno".equals(localName)) {
      // Each user is appended when its element closes, so the list keeps document order.
      users.add(currentUser);
    } else {
      
      String text = textBuffer.toString().trim();

      if ("Total".equals(localName))
      {
        total = MiscUtils.toInt(text);
      }
      else if ("UserId".equals(localName))
      {
        // Integer.parseInt throws NumberFormatException on blank or non-numeric text, which ends
        // the parse.
        currentUser.setUserId(Integer.parseInt(text));
      }
      else if ("UserNick".equals(localName))
      {
        currentUser.setUserNick(text);
      }
      else if ("HeadPicPath".equals(localName))
      {
        currentUser.setHeadPic(ImageSource.parse(text));
      }
      else if ("Encrypt".equals(localName))
      {
        currentUser.setRemark(text);
      }
      else if ("Total".equals(localName))
      {
        total = Integer.parseInt(text);
      }
    }
  }

  @Override
  public void startDocument() throws SAXException {
    // A new list for each parse, so getUsers returns only the latest document's users.
    users = new ArrayList<RecommendFriend>();
  }

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    if ("GetUserMusicByBzno".equals(localName)) {
      currentUser = new RecommendFriend();
    }
    if (textBuffer == null)
      textBuffer = new StringBuilder();
    else
      textBuffer.delete(0, textBuffer.length());
  }

}
