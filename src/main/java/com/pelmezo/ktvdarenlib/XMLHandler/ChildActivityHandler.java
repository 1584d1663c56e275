/*
 * Turns an activity-list response into SongMeta objects. There is no text buffer: startElement
 * records the element name in currentTag, and characters handles text directly, although one
 * element's text may arrive in several calls. Most string fields are appended chunk by chunk,
 * numeric fields are parsed from each chunk, and a tagChildActivity end tag trims four fields and
 * adds the record. endElement clears currentTag, so text between elements is ignored.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.SongMeta;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChildActivityHandler extends DefaultHandler {
  private SongMeta activity;
  private List<SongMeta> activities;
  private int total = -1;
  /**
   * Empty between elements; it is not restored to the parent's name after a child closes, so a
   * parent's text after a child is dropped.
   */
  private String currentTag = "";
  
  public List<SongMeta> getActivities() {
    return activities;
  }

  public int getTotal() {
    return total;
  }

  @Override
  public void startDocument() throws SAXException {
    activities = new ArrayList<SongMeta>();
  }

  @Override
  public void endDocument() throws SAXException {
    super.endDocument();
  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName,
      Attributes attributes) throws SAXException {
    currentTag = localName;
    if ("tagChildActivity".equals(currentTag)) {
      activity = new SongMeta();
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) 
      throws SAXException {
    if ("tagChildActivity".equals(localName)) {
      // Only the four fields built with appendChunk are trimmed; ActivityDesc, RecommendImg and
      // PictureBasicPath text keeps its whitespace.
      activity.setPath(trimmed(activity.getPath()));
      activity.setTitle(trimmed(activity.getTitle()));
      activity.setLyrics(trimmed(activity.getLyrics()));
      activity.setAlbum(trimmed(activity.getAlbum()));
      activities.add(activity);
    }
    currentTag = "";
  }

  /**
   * A null prev marks the first chunk, so chunks "ab" then "cd" produce "abcd" with no leading
   * null text.
   */
  private static String appendChunk(String prev, String chunk) {
    return prev == null ? chunk : prev + chunk;
  }

  /**
   * Null is passed through, so a field whose element never appeared stays null rather than
   * becoming empty.
   */
  private static String trimmed(String s) {
    return s == null ? null : s.trim();
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    String valueStr = new String(ch, start, length);

    if ("ActivityId".equals(currentTag)) {
      // parseInt needs the chunk to be the digits alone, with no surrounding whitespace.
      activity.setId(Integer.parseInt(valueStr));
    } else if ("ActivityTabs".equals(currentTag)) {
      activity.setPath(appendChunk(activity.getPath(), valueStr));
    } else if ("ActivityName".equals(currentTag)) {
      activity.setTitle(appendChunk(activity.getTitle(), valueStr));
    } else if ("RuleUrl".equals(currentTag)) {
      activity.setLyrics(appendChunk(activity.getLyrics(), valueStr));
    } else if ("ActivityImage".equals(currentTag)) {
      activity.setAlbum(appendChunk(activity.getAlbum(), valueStr));
    } else if ("ActivityImageSize".equals(currentTag)) {
      // size is given as "width*height"
      String[] sizeStrs = valueStr.trim().split("\\*");
      // For example, "640*320" splits into "640" and "320", which become the disc number 640 and
      // the track number 320.
      activity.setDiscNo(Integer.parseInt(sizeStrs[0]));
      activity.setTrackNo(Integer.parseInt(sizeStrs[1]));
    } else if ("RuleImage".equals(currentTag)) {
      activity.setGenre(valueStr.trim());
    } else if ("RuleImageSize".equals(currentTag)) {
      String[] sizeStrs = valueStr.trim().split("\\*");
      activity.setDuration(Integer.parseInt(sizeStrs[0]));
      activity.setYear(Integer.parseInt(sizeStrs[1]));
    } else if ("BeginTime".equals(currentTag)) {
      activity.setFormat(valueStr);
    } else if ("EndTime".equals(currentTag)) {
      activity.setBitrate(valueStr);
    } else if ("IsTimeDown".equals(currentTag)) {
      // Favorite is true only when the trimmed IsTimeDown text is exactly "0"; any other value
      // gives false.
      activity.setFavorite(valueStr.trim().equals("0"));
    } else if ("ActivityDesc".equals(currentTag)) {
    	// Unlike appendChunk, this replaces null with an empty string before appending.
    	String desc = activity.getArtist();
    	desc = desc == null ? "" : desc;
    	desc += valueStr;
    	activity.setArtist(desc);
    } else if ("Total".equals(currentTag)) {
      // Total needs no open activity, so it may appear outside any tagChildActivity element.
      total = Integer.parseInt(valueStr);
    } else if ("RecommendImg".equals(currentTag)) {
      String desc = activity.getCover();
      desc = desc == null ? "" : desc;
      desc += valueStr;
      activity.setCover(desc);
    } else if ("PictureBasicPath".equals(currentTag)) {
      String desc = activity.getUrl();
      desc = desc == null ? "" : desc;
      desc += valueStr;
      activity.setUrl(desc);
    }
  }
}
