/*
 * Parses user-badge entries into UserBadge objects. Unlike handlers that read text at end tags,
 * this one writes fields from characters. Each start tag records the element name and empties the
 * text buffer. Each characters call appends to the buffer and writes the text so far to the field
 * that matches that name. endElement adds the badge when its wrapper closes, and startDocument
 * gives each parse a fresh list.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.UserBadge;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用户勋章解析类
 */
public class UserBadgeXmlHandler extends DefaultHandler {

	private String currentTag = "";
    private UserBadge currentBadge=null;
    private StringBuilder currentText = new StringBuilder();

	private ArrayList<UserBadge> badges=null;

	public ArrayList<UserBadge> getBadges() {
		return badges;
	}

	@Override
	public void startDocument() throws SAXException {
		badges = new ArrayList<>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		currentTag = localName;
		// Emptying the buffer at each start tag keeps one leaf's text separate from the next.
		currentText.setLength(0);
        if(currentTag.equals("tagUserBadgeInfo")) {
            currentBadge = new UserBadge();
        }
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
        if("tagUserBadgeInfo".equals(localName)) {
            badges.add(currentBadge);
        }
		// Blanking the tag name makes the whitespace between elements match no field, so it cannot
		// overwrite the value of the leaf that just closed.
		currentTag = "";
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// A value split across several characters() calls is accumulated, so each call
		// stores the text seen so far for the current element.
		currentText.append(ch, start, length);
		String tempVal = currentText.toString();
        if (currentTag.equals("BadgeID"))
            currentBadge.id = Integer.valueOf(tempVal);

        if (currentTag.equals("BadgeName"))
            currentBadge.name = tempVal;

        if (currentTag.equals("BadgeIntroduce"))
            currentBadge.description = tempVal;

        // The photo URL is stored in both imageUrl and photo.
        if (currentTag.equals("BadgePhotoUrl"))
            {
            currentBadge.imageUrl = tempVal;
            currentBadge.photo = tempVal;
        }

        if (currentTag.equals("BadgeCount"))
            currentBadge.count = tempVal;

        if (currentTag.equals("BadgeObject"))
            currentBadge.owner = tempVal;

        if (currentTag.equals("BadgeRarity"))
            currentBadge.rarity = Integer.valueOf(tempVal);

        if (currentTag.equals("AddTime"))
            currentBadge.awardTime = tempVal;

        if (currentTag.equals("BadgeGetWays"))
            currentBadge.condition = tempVal;
	}
}
