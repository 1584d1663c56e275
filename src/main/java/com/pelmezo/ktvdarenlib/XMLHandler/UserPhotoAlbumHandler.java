/*
 * Parses a user's mixed feed into AlbumHolder items in document order: each tagAlbums becomes a
 * type-0 holder around a PhotoInfo, and each tagPhotoInfo becomes a type-1 holder around a
 * UserPhotoAlbumEntity. The start tag of an item sets parseMode and creates the target objects.
 * Leaf end tags read the shared text buffer, empty it, and route the value into the album or
 * photo. AlbumCount, PhotoCount and Total are kept separately, and getTotalCount and getPhotoTotal
 * combine them. The wrapping tagUserPhotoAlbum element is skipped at both its start and its end.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserPhotoAlbumHandler extends DefaultHandler {
    private ArrayList<AlbumHolder> items;
    private PhotoInfo currentAlbum = null;
    private UserPhotoAlbumEntity currentPhoto = null;
    private AlbumHolder currentItem;
    /**
     * These three counts default to 0, so a count element that is never sent reads as zero in the
     * getters.
     */
    int photoCount = 0;
    int albumCount = 0;
    int total = 0;
    /**
     * 0 routes leaf values to currentAlbum and 1 routes them to currentPhoto; the value stays set
     * after an item closes.
     */
    private int parseMode;
    /**
     * Reused across albums and emptied at each tagAlbums start.
     */
    private List<String> photoUrls;
    /**
     * endDocument sets this to null; startElement creates a new one at the next leaf element.
     */
    private StringBuilder textBuffer = new StringBuilder();

    public ArrayList<AlbumHolder> getItems() {
        return items;
    }

    @Override
    public void startDocument() throws SAXException {
        items = new ArrayList<AlbumHolder>();
    }

    // falls back to the reported total when neither count was sent
    public int getTotalCount() {
        // OR-ing the two counts gives zero only when both are zero; for example, photoCount 3 and
        // albumCount 2 give 5, while 0 and 0 with total 7 give 7.
        return (photoCount | albumCount) == 0 ? total : photoCount + albumCount;
    }

    public int getPhotoTotal() {
        // A Total of 0 defers to photoCount; for example, total 0 and photoCount 4 return 4, and
        // total 9 returns 9 whatever photoCount is.
        return total == 0 ? photoCount : total;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // The root wrapper carries no data of its own, so it neither creates objects nor touches
        // parseMode.
        if (!"tagUserPhotoAlbum".equals(localName)) {
            if ("tagAlbums".equals(localName)) {
                parseMode = 0;
                currentItem = new AlbumHolder();
                currentAlbum = new PhotoInfo();
                if (photoUrls == null) {
                    photoUrls = new ArrayList<String>();
                } else {
                    photoUrls.clear();
                }
            } else if ("tagPhotoInfo".equals(localName)) {
                parseMode = 1;
                currentItem = new AlbumHolder();
                currentPhoto = new UserPhotoAlbumEntity();
            } else if (textBuffer == null) {
                textBuffer = new StringBuilder();
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (!"tagUserPhotoAlbum".equals(localName)) {
            if (localName.equals("tagAlbums")) {
                currentItem.setType(0);
                currentItem.setPhotoInfo(currentAlbum);
                // Each holder carries exactly one payload, matching its type: a type-0 holder has
                // only the PhotoInfo, and a type-1 holder (below) has only the entity.
                currentItem.setAlbum(null);
                int len = photoUrls.size();
                if (len > 0) {
                    // The URLs are copied into an array, so the later clear leaves it unchanged;
                    // no URLs gives null rather than an empty array.
                    String[] pics = new String[len];
                    for (int j = 0; j < len; j++) {
                        pics[j] = photoUrls.get(j);
                    }
                    currentAlbum.setUrls(pics);
                } else {
                    currentAlbum.setUrls((String[])null);
                }
                // Nulling the current object makes the null checks in the switch ignore any leaf
                // values that arrive between items.
                currentAlbum = null;
                items.add(currentItem);
                currentItem = null;
            } else if (localName.equals("tagPhotoInfo")) {
                currentItem.setType(1);
                currentItem.setAlbum(currentPhoto);
                currentItem.setPhotoInfo((PhotoInfo) null);
                currentPhoto = null;
                items.add(currentItem);
                currentItem = null;
            } else {
                // The buffer is emptied only at leaf end tags, so it also gathers whitespace from
                // around container tags; the trim strips that before use.
                String currElemValue = textBuffer.toString().trim();
                textBuffer.delete(0, textBuffer.length());
                // The count elements are recognised in either mode and even outside an item.
                if ("AlbumCount".equals(localName)) {
                    albumCount = MiscUtils.toInt(currElemValue);
                } else if ("PhotoCount".equals(localName)) {
                    photoCount = MiscUtils.toInt(currElemValue);
                } else if ("Total".equals(localName)) {
                    total = MiscUtils.toInt(currElemValue);
                } else {
                    switch (parseMode) {
                        case 0:
                            if (currentAlbum != null) {
                                if ("AlbumId".equals(localName)) {
                                    currentAlbum.setHeight(MiscUtils.toInt(currElemValue));
                                } else if ("albumrownum".equals(localName)) {
                                    currentAlbum.setWidth(MiscUtils.toInt(currElemValue));
                                } else if ("UserID".equals(localName)) {
                                    currentAlbum.setSize(MiscUtils.toInt(currElemValue));
                                } else if ("AlbumName".equals(localName)) {
                                    // AlbumName and the other album text fields replace any
                                    // earlier value, while PhotoName below appends to it.
                                    currentAlbum.setThumbUrl(currElemValue);
                                } else if ("AlbumDesc".equals(localName)) {
                                    currentAlbum.setOriginUrl(currElemValue);
                                } else if ("AlbumType".equals(localName)) {
                                    currentAlbum.setLikes(MiscUtils.toInt(currElemValue));
                                } else if ("PictureCount".equals(localName)) {
                                    currentAlbum.setComments(MiscUtils.toInt(currElemValue));
                                } else if ("VisibleType".equals(localName)) {
                                    currentAlbum.setViews(MiscUtils.toInt(currElemValue));
                                } else if ("Question".equals(localName)) {
                                    currentAlbum.setTitle(currElemValue);
                                } else if ("Answer".equals(localName)) {
                                    currentAlbum.setDescription(currElemValue);
                                } else if (localName.startsWith("AlbumPhotoUrl")) {
                                    // Any element whose name starts with AlbumPhotoUrl adds one
                                    // URL, in the order it appears.
                                    photoUrls.add(currElemValue);
                                }
                            }
                            break;
                        case 1:
                            if (currentPhoto != null) {
                                if ("PhotoID".equals(localName)) {
                                    currentPhoto.setAlbumId(MiscUtils.toInt(currElemValue));
                                } else if ("UserID".equals(localName)) {
                                    currentPhoto.setPhotoCount(MiscUtils.toInt(currElemValue));
                                } else if ("photorownum".equals(localName)) {
                                    currentPhoto.setSortOrder(MiscUtils.toInt(currElemValue));
                                } else if ("PhotoName".equals(localName)) {
                                    String name = currentPhoto.getAlbumName();
                                    // A repeated PhotoName inside one photo extends the stored
                                    // name, with null treated as empty.
                                    currentPhoto.setAlbumName( (name == null ? "" : name) + currElemValue);
                                } else if ("ThemePicPath200".equals(localName)) {
                                    // Both picture paths are stored through ImageSource.parse: the
                                    // 200 path goes to the cover and the 1280 path to the thumb.
                                    currentPhoto.setCoverPath(ImageSource.parse(currElemValue));
                                } else if ("ThemePicPath1280".equals(localName)) {
                                    currentPhoto.setThumbPath(ImageSource.parse(currElemValue));
                                }
                            }
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void characters(char[] chars, int offset, int length)
            throws SAXException {
        // All text chunks, including whitespace between tags, are appended here; the buffer is
        // emptied only in endElement.
        textBuffer.append(chars, offset, length);
    }
}
