/*
 * Parses a recommendation document into a list of ResultInfo groups, each holding a list of items
 * of one of two kinds. A tagRecommendTopClass element opens a group, and its TopDataType child
 * sets currentDataType to choose whether later tagRecommendContent elements become CategoryInfo
 * items (0) or VideoInfo2 items (1); it also creates the matching list. Each item's closing tag
 * adds the item to that list, and the group's closing tag stores the list as the group's payload
 * and appends the group to topClasses. Field text is gathered in a shared buffer that is emptied
 * after each field element ends. TopDataType must come before the group's items, since the item
 * kind is chosen when each item starts.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CategoryInfo;
import com.pelmezo.ktvdarenlib.model.ResultInfo;
import com.pelmezo.ktvdarenlib.model.VideoInfo2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClassRecommendHandler extends DefaultHandler {

    /**
     * Returns the groups from the last parse; null until a tagSystemRecommendClass start or a
     * group end creates the list.
     */
    public List<ResultInfo> getTopClasses() {
        return topClasses;
    }
    
    private List<ResultInfo> topClasses = null;
    private ResultInfo currentTopClass;
    // 0: content items, 1: music items, -1: not yet known
    private int currentDataType;
    private CategoryInfo currentContent;
    private List<CategoryInfo> contentList;
    private VideoInfo2 currentMusic;
    private List<VideoInfo2> musicList;
    private StringBuilder textBuffer;

    @Override
    public void startDocument() throws SAXException {
        // All of the handler's state is reset here, so parsing a second document with the same
        // instance starts from nothing.
        topClasses = null;
        currentDataType = -1;
        currentTopClass = null;
        currentMusic = null;
        currentContent = null;
        musicList = null;
        contentList = null;
        textBuffer = null;
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if ("tagSystemRecommendClass".equals(localName)) {
            // Each tagSystemRecommendClass start replaces the list with an empty one.
            topClasses = new ArrayList<ResultInfo>();
            return;
        }
        if ("tagRecommendTopClass".equals(localName)) {
            currentTopClass = new ResultInfo();
            // The item kind stays unknown until this group's TopDataType element ends.
            currentDataType = -1;
            return;
        }
        if ("tagRecommendContent".equals(localName)) {
            // While currentDataType is still -1, no item object is created, and the kind-switched
            // field cases below skip the item as well.
            switch (currentDataType) {
            case 0:
                currentContent = new CategoryInfo();
                break;
            case 1:
                currentMusic = new VideoInfo2();
                break;
            }
            return;
        }
        // The buffer is created lazily on the first element other than the three structural tags,
        // so characters() before such an element finds no buffer and drops that text.
        if (textBuffer == null) {
            textBuffer = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("tagSystemRecommendClass".equals(localName)) {
            // Dropping the buffer makes characters() ignore any text after the root closes, until
            // another field element starts and creates a new buffer.
            textBuffer = null;
            return;
        }
        if ("tagRecommendTopClass".equals(localName)) {
            // The group's count receives the item kind (0, 1 or -1), not the number of items.
            currentTopClass.setCount(currentDataType);
            switch (currentDataType) {
            case 0:
                currentTopClass.setPayload(contentList);
                musicList = null;
                break;
            case 1:
                currentTopClass.setPayload(musicList);
                musicList = null;
                break;
            default:
                break;
            }
            // Creates the list when a group ends without a tagSystemRecommendClass start having
            // created it.
            if (topClasses == null) {
                topClasses = new ArrayList<ResultInfo>();
            }
            topClasses.add(currentTopClass);
            currentTopClass = null;
            return;
        }
        if ("tagRecommendContent".equals(localName)) {
            switch (currentDataType) {
            case 0:
                contentList.add(currentContent);
                currentContent = null;
                break;
            case 1:
                musicList.add(currentMusic);
                currentMusic = null;
                break;
            default:
                break;
            }
            return;
        }
        // The buffer is not emptied when an element starts, so whitespace between structural tags
        // collects here and trim() removes it. Emptying the buffer right after reading it gives
        // the next field a clean start.
        String text = textBuffer.toString().trim();
        textBuffer.delete(0, textBuffer.length());
        if ("TopClassid".equals(localName)) {
            currentTopClass.setCode(MiscUtils.toInt(text));
            return;
        }
        if ("TopDataType".equals(localName)) {
            // Text that doesn't parse as a number leaves the kind at -1, so this group's items get
            // neither a list nor an object.
            currentDataType = MiscUtils.toIntOrDefault(text, -1);
            // The new list replaces any list from an earlier group, so each group's payload holds
            // only its own items.
            switch (currentDataType) {
            case 0:
                contentList = new ArrayList<CategoryInfo>();
                break;
            case 1:
                musicList = new ArrayList<VideoInfo2>();
                break;
            default:
                break;
            }
            return;
        }
        if ("TopClassname".equals(localName)) {
            currentTopClass.setText(text);
            return;
        }
        if ("TopImage".equals(localName)) {
            currentTopClass.setStatus(ImageSource.parse(text));
            return;
        }
        if ("TopImgSize".equals(localName)) {
            // value is given as "<a>*<b>"
            int[] a = MiscUtils.splitToInts(text, "\\*");
            // When splitToInts returns exactly two numbers, the first goes to pageSize and the
            // second to pageIndex; split as the comment above describes, "200*150" gives 200 and
            // 150. Any other result leaves both fields unchanged.
            if (a != null && a.length == 2) {
                currentTopClass.setPageSize(a[0]);
                currentTopClass.setPageIndex(a[1]);
            }
            return;
        }
        if ("ShowType".equals(localName)) {
            // Falls back to 1 when the text isn't a number.
            currentTopClass.setTotal(MiscUtils.toIntOrDefault(text, 1));
            return;
        }
        if ("ClassDetailError".equals(localName)) {
            currentTopClass.setExtra(text);
            return;
        }
        // The same tag name feeds a different setter depending on the group's item kind; with kind
        // -1 it is ignored.
        if ("RecommendContentid".equals(localName)) {
            switch (currentDataType) {
            case 0:
                currentContent.setSequence(MiscUtils.toInt(text));
                break;
            case 1:
                currentMusic.setVideoId(MiscUtils.toInt(text));
                break;
            }
            return;
        }
        if ("RecommendContentname".equals(localName)) {
            switch (currentDataType) {
            case 0:
                currentContent.setLabel(text);
                break;
            case 1:
                currentMusic.setTitle(text);
                break;
            }
            return;
        }
        if ("HeadPicPath".equals(localName)) {
            switch (currentDataType) {
            case 0:
                currentContent.setIcon(ImageSource.parse(text));
                break;
            case 1:
                currentMusic.setThumbnail(ImageSource.parse(text));
                break;
            }
            return;
        }
        if ("DataType".equals(localName)) {
            switch (currentDataType) {
            case 0:
                currentContent.setFlag(MiscUtils.toInt(text));
                break;
            case 1:
                currentMusic.setFileSize(MiscUtils.toInt(text));
                break;
            }
            return;
        }
        // From here on the tags belong only to music items, so they write to currentMusic without
        // checking the kind.
        if ("MusicId".equals(localName)) {
            currentMusic.setDuration(MiscUtils.toInt(text));
            return;
        }
        if ("MusicName".equals(localName)) {
            currentMusic.setAuthor(text);
            return;
        }
        if ("ThemePicPath200".equals(localName)) {
            currentMusic.setSmallImage(ImageSource.parse(text));
            return;
        }
        if ("ThemePicPath".equals(localName)) {
            currentMusic.setLargeImage(ImageSource.parse(text));
            return;
        }
        if ("MusicBasicPath".equals(localName)) {
            currentMusic.setPreviewImage(ImageSource.parse(text));
            return;
        }
        if ("MusicSize".equals(localName)) {
            currentMusic.setViewCount(MiscUtils.toInt(text));
            return;
        }
        if ("MusicTime".equals(localName)) {
            currentMusic.setLikeCount(MiscUtils.toInt(text));
            return;
        }
        if ("MusicMessage".equals(localName)) {
            currentMusic.setDescription(text);
            return;
        }
        if ("RemarkCount".equals(localName)) {
            currentMusic.setRating(MiscUtils.toInt(text));
            return;
        }
        if ("ListenCount".equals(localName)) {
            currentMusic.setWidth(MiscUtils.toInt(text));
            return;
        }
        if ("FlowerCount".equals(localName)) {
            currentMusic.setHeight(MiscUtils.toInt(text));
            return;
        }
        if ("ShitCount".equals(localName)) {
            currentMusic.setBitrate(MiscUtils.toInt(text));
            return;
        }
        if ("ChorusID".equals(localName)) {
            currentMusic.setPosition(MiscUtils.toInt(text));
            return;
        }
        if ("ChorusUserID".equals(localName)) {
            currentMusic.setLength(MiscUtils.toInt(text));
            return;
        }
        if ("ChorusNick".equals(localName)) {
            currentMusic.setGenre(text);
            return;
        }
        if ("StartChorusUserHead100".equals(localName)) {
            currentMusic.setBanner(ImageSource.parse(text));
            return;
        }
        if ("StartChorusUserHead200".equals(localName)) {
            currentMusic.setDetailImage(ImageSource.parse(text));
            return;
        }
        if ("IsChorus".equals(localName)) {
            currentMusic.setFavorite(MiscUtils.toBoolean(text));
            return;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // The null check makes text before the first field element, or after the root closes, be
        // dropped rather than appended.
        if (textBuffer != null) {
            textBuffer.append(ch, start, length);
        }
    }

}
