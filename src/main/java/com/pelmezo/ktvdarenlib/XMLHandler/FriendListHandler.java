/*
 * Collects friend entries into a list of Profile, reads an optional total, and fills one
 * Attachment from a DB element. A shared text buffer is cleared when each leaf element opens and
 * read, trimmed, when it closes. The leaf's name decides which field of the open friend or
 * attachment receives the value.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.Attachment;
import com.pelmezo.ktvdarenlib.model.Profile;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FriendListHandler
  extends DefaultHandler
{
  private StringBuilder textBuffer;
  private ArrayList<Profile> friends;
  /**
   * The value stays -1 when no total element appears, which tells an absent count apart from a
   * zero count.
   */
  private int total=-1;
  private Profile currentFriend=null;
  /**
   * Only one Attachment is kept, and a later DB element replaces the earlier one.
   */
  private Attachment currentDbInfo=null;
  
  public ArrayList<Profile> getFriends()
  {
    return this.friends;
  }
  
  public Attachment getDbInfo() {
    return this.currentDbInfo;
  }

  public int getTotal()
  {
    return this.total;
  }
  
  public void startDocument()
    throws SAXException
  {
    // A new list is made per parse, so getFriends returns null before any parse.
    this.friends = new ArrayList();
  }
  
  public void endDocument()
    throws SAXException
  {
    super.endDocument();
    // The buffer is released here and created again by the next leaf element's startElement.
    this.textBuffer = null;
  }
  
  public void startElement(String uri, String elementName, String qName, Attributes attributes)
    throws SAXException
  {
    if ("tagFriendInfo".equals(elementName))
    {
      this.currentFriend = new Profile();
    }
    else if ("DB".equals(elementName))
    {
      this.currentDbInfo = new Attachment();
    }
    else if (this.textBuffer == null)
    {
      this.textBuffer = new StringBuilder();
    }
    else
    {
      // Emptying the buffer at each leaf start keeps text from earlier siblings out of this value.
      this.textBuffer.delete(0, this.textBuffer.length());
    }
  }
  
  public void endElement(String uri, String elementName, String qName)
    throws SAXException
  {
    if ("tagFriendInfo".equals(elementName))
    {
      this.friends.add(this.currentFriend);
      this.currentFriend = null;
    }
    else
    {
      // Every closing tag except tagFriendInfo reaches this branch, including DB and the root,
      // where no name matches and nothing is set.
      String textData = this.textBuffer.toString().trim();
      if ("total".equals(elementName)) {
        this.total = MiscUtils.toInt(textData);
      } else if ("AddUserID".equals(elementName)) {
        // The friend-field leaves need an open tagFriendInfo, because currentFriend is null
        // outside one.
        this.currentFriend.setTitle(textData);
      } else if ("AttentionUserID".equals(elementName)) {
        this.currentFriend.setSubtitle(textData);
      } else if ("UserNo".equals(elementName)) {
        this.currentFriend.setDescription(textData);
      } else if ("UserNick".equals(elementName)) {
        this.currentFriend.setLogo(textData);
      } else if ("UserHead".equals(elementName)) {
        this.currentFriend.setImage(ImageSource.parse(textData));
      } else if ("signature".equals(elementName)) {
        this.currentFriend.setEmail(textData);
      } else if ("AttentionState".equals(elementName)) {
        this.currentFriend.setLevel(MiscUtils.toInt(textData));
      } else if ("LastOpTime".equals(elementName)) {
        this.currentFriend.setWebsite(textData);
      } else if ("dbid".equals(elementName)) {
        // The DB leaves write to currentDbInfo, which exists only after a DB element has opened.
        this.currentDbInfo.setIndex(MiscUtils.toInt(textData));
      } else if ("yundburl".equals(elementName)) {
        this.currentDbInfo.setUrl(textData);
      } else if ("lastoptime".equals(elementName)) {
        this.currentDbInfo.setTitle(textData);
      } else if ("dbsize".equals(elementName)) {
        // dbsize is read as a long, unlike the int fields above.
        this.currentDbInfo.setTimestamp(MiscUtils.toLong(textData));
      }
    }
  }
  
  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    this.textBuffer.append(ch, start, length);
  }
}
