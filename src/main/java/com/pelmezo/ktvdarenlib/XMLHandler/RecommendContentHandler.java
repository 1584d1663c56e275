/*
 * Parses a recommendation list with SAX into CategoryInfo items, one per tagRecommendContent
 * element, plus the Total count. Container tags create the list or the current item, while any
 * other start tag only makes sure the text buffer exists. Each leaf's end tag reads the buffer,
 * clears it and stores the value into the current item by element name.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CategoryInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecommendContentHandler extends DefaultHandler {

    private List<CategoryInfo> recommends;
    private CategoryInfo currentRecommend;
    private StringBuilder textBuffer;
    /**
     * Stays -1 unless a Total element is parsed.
     */
    private int total = -1;

    public List<CategoryInfo> getRecommends() {
        return recommends;
    }

    public int getTotal() {
        return total;
    }
    
    @Override
    public void startDocument() throws SAXException {
        // Resets all state so the same handler can parse another document.
        recommends = null;
        total = -1;
        currentRecommend = null;
        textBuffer = null;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagDetailClass".equals(localName)) {
            // A new tagDetailClass replaces any list built so far.
            recommends = new ArrayList<CategoryInfo>();
        } else if ("tagRecommendContent".equals(localName)) {
            currentRecommend = new CategoryInfo();
        } else {
            if (textBuffer == null)
                textBuffer = new StringBuilder();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("tagDetailClass".equals(localName)) {
            // Dropping the buffer means text after tagDetailClass closes is ignored until the next
            // leaf element starts.
            textBuffer = null;
        } else if ("tagRecommendContent".equals(localName)) {
            // Items found without an enclosing tagDetailClass still get a list.
            if (recommends == null) recommends = new ArrayList<CategoryInfo>();
            recommends.add(currentRecommend);
            currentRecommend = null;
        } else {
            
            String text = textBuffer.toString().trim();
            
            // Cleared at the end tag rather than the start, so whitespace between tags is
            // prepended to the next leaf's text and removed by the trim above.
            textBuffer.delete(0, textBuffer.length());

            if ("Total".equals(localName))
            {
                total = MiscUtils.toInt(text);
            }
            else if ("RecommendContentid".equals(localName))
            {
                // Item fields need a current item, so these leaves must sit inside
                // tagRecommendContent.
                currentRecommend.setSequence(MiscUtils.toInt(text));
            }
            else if ("RecommendContentname".equals(localName))
            {
                currentRecommend.setLabel(text);
            }
            else if ("HeadPicPath".equals(localName))
            {
                currentRecommend.setIcon(ImageSource.parse(text));
            }
            else if ("DataType".equals(localName))
            {
                currentRecommend.setFlag(MiscUtils.toInt(text));
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text before the first ordinary start tag arrives before the buffer exists and is ignored.
        if (textBuffer != null)
            textBuffer.append(ch, start, length);
    }

}
