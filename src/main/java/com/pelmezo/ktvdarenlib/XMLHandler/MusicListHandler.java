/*
 * Builds a list of SongDetail from repeated ophis elements and reads an overall total. Each leaf's
 * trimmed text is stored by local name on the current item. Numeric fields are parsed with
 * Integer.valueOf and replaced by 0 on NumberFormatException, so blank or malformed numbers do not
 * stop the parse. Leaf values are ignored until the first ophis has opened.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.SongDetail;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析点歌台中的列表的信息
 */
public class MusicListHandler
  extends DefaultHandler
{
  private StringBuilder textBuffer;
  private SongDetail currentItem = null;
  private ArrayList<SongDetail> items = null;
  /**
   * The value stays -1 when no total element is present and becomes 0 when its text is not a
   * number.
   */
  private int total = -1;
  
  public ArrayList<SongDetail> getItems()
  {
    return this.items;
  }
  
  public int getTotal()
  {
    return this.total;
  }
  
  public void startDocument()
    throws org.xml.sax.SAXException
  {
    this.items = new ArrayList();
  }
  
  public void endDocument()
    throws SAXException
  {
    super.endDocument();
    this.textBuffer = null;
  }
  
  public void startElement(String uri, String localName, String qName, Attributes attributes)
    throws SAXException
  {
    if ("ophis".equals(localName)) {
      // A new SongDetail is made per ophis. The buffer is not cleared here, but the first leaf
      // inside clears it.
      this.currentItem = new SongDetail();
    } else if (this.textBuffer == null) {
      this.textBuffer = new StringBuilder();
    } else {
      this.textBuffer.delete(0, this.textBuffer.length());
    }
  }
  
  public void endElement(String uri, String localName, String qName)
    throws SAXException
  {
    if ("ophis".equals(localName))
    {
      // currentItem is not reset after being added, so leaf elements that close before the next
      // ophis still write into this item in the list.
      this.items.add(this.currentItem);
    }
    else
    {
      String item = this.textBuffer.toString().trim();
      if ("total".equals(localName)) {
        try
        {
          this.total = Integer.valueOf(item).intValue();
        }
        catch (NumberFormatException e)
        {
          this.total = 0;
        }
      } else if (this.currentItem != null) {
        if ("userno".equals(localName)) {
          try
          {
            this.currentItem.setSongId(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setSongId(0);
          }
        } else if ("usernick".equals(localName)) {
          this.currentItem.setName(item);
        } else if ("chorususerno".equals(localName)) {
          try
          {
            this.currentItem.setSort(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setSort(0);
          }
        } else if ("chorususernick".equals(localName)) {
          this.currentItem.setGenre(item);
        } else if ("musicid".equals(localName)) {
          try
          {
            this.currentItem.setTrackNo(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setTrackNo(0);
          }
        } else if ("musicname".equals(localName)) {
          this.currentItem.setArtist(item);
        } else if ("collectionid".equals(localName)) {
          try
          {
            this.currentItem.setCategory(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setCategory(0);
          }
        } else if ("musicpath".equals(localName)) {
          this.currentItem.setFileName(item);
        } else if ("musicbasicpath".equals(localName)) {
          this.currentItem.setFolder(item);
        } else if ("userhead".equals(localName)) {
          this.currentItem.setCoverName(item);
        } else if ("headbasicpath".equals(localName)) {
          this.currentItem.setCoverPath(item);
        } else if ("MusicSize".equals(localName)) {
          try
          {
            this.currentItem.setDuration(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            // A parsed value goes to setDuration as an int. The fallback is passed as the long
            // literal 0L.
            this.currentItem.setDuration(0L);
          }
        } else if ("MusicTime".equals(localName)) {
          try
          {
            this.currentItem.setTimestamp(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setTimestamp(0L);
          }
        } else if ("ListenCount".equals(localName)) {
          try
          {
            this.currentItem.setVersion(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setVersion(0);
          }
        } else if ("FlowerCount".equals(localName)) {
          try
          {
            this.currentItem.setRank(Integer.valueOf(item).intValue());
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setRank(0);
          }
        } else if ("IsChorus".equals(localName)) {
          try
          {
            // Only the exact value 1 sets explicit to 1. For example, "1" gives 1, "0" or "2"
            // leave explicit unchanged, and "x" sets it to 0.
            if(Integer.valueOf(item).intValue() == 1) {
              this.currentItem.setExplicit(1);
            }
          }
          catch (NumberFormatException e)
          {
            this.currentItem.setExplicit(0);
          }
        } else if ("chorusheadbasicpath".equals(localName)) {
          this.currentItem.setPhotoFolder(item);
        } else if ("chorushead".equals(localName)) {
          this.currentItem.setPhotoName(item);
        } else if ("themebasicpath".equals(localName)) {
          this.currentItem.setNote(item);
        } else if ("themepic".equals(localName)) {
          this.currentItem.setRemark(item);
        } else if ("BzPath".equals(localName)) {
          this.currentItem.setTag(item);
        } else if ("lyricversion".equals(localName)) {
          // The one-element arrays act as output slots. After the call, lyricType[0] is read back
          // as the rating, and the second array is not kept.
          int[] lyricType = new int[1];
          AccompanyTrack.parseFirstLyricTag(item, lyricType, new int[1]);
          this.currentItem.setRating(lyricType[0]);
        } else if ("MusicMessage".equals(localName)) {
          this.currentItem.setCaption(item);
        }
      }
    }
  }
  
  public void characters(char[] ch, int start, int length)
    throws SAXException
  {
    // Text chunks for one element are joined here before endElement reads them.
    this.textBuffer.append(ch, start, length);
  }
}
