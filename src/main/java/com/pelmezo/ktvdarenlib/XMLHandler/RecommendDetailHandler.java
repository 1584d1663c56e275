/*
 * Parses recommended songs with SAX into VideoInfo2 items, one per tagRecommendContent element,
 * plus the Total count. tagDetailClass creates the list and tagRecommendContent the current item,
 * while each leaf end tag reads and clears the shared buffer and stores the value by element name.
 * A remarkcontent block also collects remark names and contents into two parallel lists, which are
 * paired by position into the item's languages and aliases when the block ends.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecommendDetailHandler extends DefaultHandler {

    private List<VideoInfo2> recommends;
    private VideoInfo2 currentRecommend;
    private StringBuilder textBuffer;
    /**
     * Remark names and contents for the current remarkcontent block, paired by index when it
     * closes; they are cleared at each block start rather than at startDocument.
     */
    private List<String> remarkNames;
    private List<String> remarkContents;
    
    /**
     * Stays -1 unless a Total element is parsed.
     */
    private int total = -1;

    public List<VideoInfo2> getRecommends() {
        return recommends;
    }

    public int getTotal() {
        return total;
    }
    
    @Override
    public void startDocument() throws SAXException {
        // Resets the list, count, item and buffer so the handler can be reused; the remark lists
        // are emptied at the next remarkcontent start instead.
        recommends = null;
        total = -1;
        currentRecommend = null;
        textBuffer = null;
    }
    
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // The next parse recreates the buffer at its first leaf start tag.
        textBuffer = null;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagDetailClass".equals(localName)) {
            // A new tagDetailClass replaces any list built so far.
            recommends = new ArrayList<VideoInfo2>();
        } else if ("tagRecommendContent".equals(localName)) {
            currentRecommend = new VideoInfo2();
        } else if ("remarkcontent".equals(localName)) {
            // Each remarkcontent block starts with empty lists, so remarks never carry over from
            // one item to the next.
            if (remarkContents == null) {
                remarkContents = new ArrayList<String>();
            } else {
                remarkContents.clear();
            }
            if (remarkNames == null) {
                remarkNames = new ArrayList<String>();
            } else {
                remarkNames.clear();
            }
        } else {
            if (textBuffer == null)
                textBuffer = new StringBuilder();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("tagDetailClass".equals(localName)) {
            // Dropping the buffer here means text after tagDetailClass closes is ignored until the
            // next leaf element starts.
            textBuffer = null;
        } else if ("tagRecommendContent".equals(localName)) {
            // Items found without an enclosing tagDetailClass still get a list.
            if (recommends == null) recommends = new ArrayList<VideoInfo2>();
            recommends.add(currentRecommend);
            currentRecommend = null;
        } else if ("remarkcontent".equals(localName)) {
            String languages[] = null, remarks[] = null;
            // If either list is missing or empty, the item gets null languages and aliases and a
            // sortOrder of 0, and this end tag does nothing more.
            if (remarkContents == null || remarkNames == null
                    || remarkContents.size() == 0 || remarkNames.size() == 0) {
                currentRecommend.setAliases((String[]) null);
                currentRecommend.setLanguages((String[]) null);
                currentRecommend.setSortOrder(0);
                return;
            }
            // The smaller size is used, so unpaired trailing entries of the longer list are
            // dropped.
            int count = Math.min(remarkContents.size(), remarkNames.size());
            // Example: 3 names and 2 contents give count 2, so languages hold names 0 and 1,
            // aliases hold contents 0 and 1, and sortOrder is 2.
            languages = new String[count];
            remarks = new String[count];
            for (int i = 0; i < count; i ++) {
                languages[i] = remarkNames.get(i);
                remarks[i] = remarkContents.get(i);
            }
            // The arrays stay index-aligned: aliases[i] is the content for the name in
            // languages[i].
            currentRecommend.setAliases(remarks);
            currentRecommend.setLanguages(languages);
            currentRecommend.setSortOrder(count);
        } else {
            
            String text = textBuffer.toString().trim();
            
            // Cleared at the end tag, so whitespace between tags reaches the next leaf's text and
            // is removed by the trim.
            textBuffer.delete(0, textBuffer.length());

            if ("Total".equals(localName))
            {
                total = MiscUtils.toInt(text);
            }
            else if ("RecommendContentid".equals(localName))
            {
                // Item fields need a current item, so these leaves must sit inside
                // tagRecommendContent; numbers go through MiscUtils.toInt and image paths through
                // ImageSource.parse.
                currentRecommend.setVideoId(MiscUtils.toInt(text));
            }
            else if ("RecommendContentname".equals(localName))
            {
                currentRecommend.setTitle(text);
            }
            else if ("HeadPicPath".equals(localName))
            {
                currentRecommend.setThumbnail(ImageSource.parse(text));
            }
            else if ("DataType".equals(localName))
            {
                currentRecommend.setFileSize(MiscUtils.toInt(text));
            }
            else if ("MusicId".equals(localName))
            {
                currentRecommend.setDuration(MiscUtils.toInt(text));
            }
            else if ("MusicName".equals(localName))
            {
                currentRecommend.setAuthor(text);
            }
            else if ("ThemePicPath200".equals(localName))
            {
                currentRecommend.setSmallImage(ImageSource.parse(text));
            }
            else if ("ThemePicPath".equals(localName))
            {
                currentRecommend.setLargeImage(ImageSource.parse(text));
            }
            else if ("MusicBasicPath".equals(localName))
            {
                currentRecommend.setPreviewImage(ImageSource.parse(text));
            }
            else if ("MusicSize".equals(localName))
            {
                currentRecommend.setViewCount(MiscUtils.toInt(text));
            }
            else if ("MusicTime".equals(localName))
            {
                currentRecommend.setLikeCount(MiscUtils.toInt(text));
            }
            else if ("MusicMessage".equals(localName))
            {
                currentRecommend.setDescription(text);
            }
            else if ("RemarkCount".equals(localName))
            {
                currentRecommend.setRating(MiscUtils.toInt(text));
            }
            else if ("ListenCount".equals(localName))
            {
                currentRecommend.setWidth(MiscUtils.toInt(text));
            }
            else if ("FlowerCount".equals(localName))
            {
                currentRecommend.setHeight(MiscUtils.toInt(text));
            }
            else if ("ShitCount".equals(localName))
            {
                currentRecommend.setBitrate(MiscUtils.toInt(text));
            }
            else if ("ChorusID".equals(localName))
            {
                currentRecommend.setPosition(MiscUtils.toInt(text));
            }
            else if ("ChorusUserID".equals(localName))
            {
                currentRecommend.setLength(MiscUtils.toInt(text));
            }
            else if ("ChorusNick".equals(localName))
            {
                currentRecommend.setGenre(text);
            }
            else if ("StartChorusUserHead100".equals(localName))
            {
                currentRecommend.setBanner(ImageSource.parse(text));
            }
            else if ("StartChorusUserHead200".equals(localName))
            {
                currentRecommend.setDetailImage(ImageSource.parse(text));
            }
            else if ("IsChorus".equals(localName))
            {
                currentRecommend.setFavorite(MiscUtils.toBoolean(text));
            }
            else if ("MusicTail".equals(localName))
            {
                currentRecommend.setSource(text);
            }
            else if ("ShareCount".equals(localName))
            {
                currentRecommend.setCategory(MiscUtils.toInt(text));
            }
            else if ("UpLoadDate".equals(localName))
            {
                currentRecommend.setUrl(text);
            }
            else if ("NewsReMarkerName".equals(localName))
            {
                // Needs the remark lists, which exist only once a remarkcontent block has started;
                // names and contents are matched by their order of appearance.
                remarkNames.add(text);
            }
            else if ("NewsReMarkeContent".endsWith(localName))
            {
                remarkContents.add(text);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text seen before the buffer is first created is dropped.
        if (textBuffer != null)
            textBuffer.append(ch, start, length);
    }

}
