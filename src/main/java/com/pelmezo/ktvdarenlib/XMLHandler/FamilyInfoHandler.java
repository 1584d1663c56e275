/*
 * Parses a SAX stream of families, each with a nested member list, into FamilyProfile objects that
 * carry their FamilyGroupItem members. Containers nest as tagfamilyinfo, then tagfamilyuserinfos,
 * then tagfamilyuser, and each end event hands the finished child to its parent, so the closing
 * order of the XML drives the assembly. Leaf text is gathered in one shared buffer, cleared at
 * each leaf start, and routed by element name alone to the current family, the current member or
 * the document-wide Total count.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.family.FamilyGroupItem;
import com.pelmezo.ktvdarenlib.model.family.FamilyProfile;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyInfoHandler extends DefaultHandler {

    private ArrayList<FamilyProfile> familyInfos;

    private ArrayList<FamilyGroupItem> userList;

    private FamilyProfile currentFamily;

    private FamilyGroupItem currentUser;

    private StringBuilder textBuffer;

    /**
     * Stays 0 when no Total element appears.
     */
    private int total = 0;

    public ArrayList<FamilyProfile> getFamilyInfos() {
        return familyInfos;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void startDocument() throws SAXException {
        familyInfos = new ArrayList<FamilyProfile>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagfamilyinfo".equals(localName)) {
            currentFamily = new FamilyProfile();
        } else if ("tagfamilyuserinfos".equals(localName)) {
            userList = new ArrayList<FamilyGroupItem>();
        } else if ("tagfamilyuser".equals(localName)) {
            currentUser = new FamilyGroupItem();
        } else {
            if (textBuffer == null) {
                this.textBuffer = new StringBuilder();
            } else {
                textBuffer.delete(0, textBuffer.length());
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("tagfamilyinfo".equals(localName)) {
            familyInfos.add(currentFamily);
            currentFamily = null;
        } else if ("tagfamilyuserinfos".equals(localName)) {
            // The member list is attached by reference and then dropped, so the next
            // tagfamilyuserinfos starts a new list instead of adding to this family's.
            currentFamily.setMembers(userList);
            userList = null;
        } else if ("tagfamilyuser".equals(localName)) {
            // Requires an open tagfamilyuserinfos, since userList is null outside one.
            userList.add(currentUser);
            currentUser = null;
        } else {
            final String text = textBuffer.toString().trim();
            // Element names are matched case-sensitively, so Total, UserNick and UserHead must
            // keep their capitals.
            if ("Total".equals(localName)) {
                this.total = MiscUtils.toInt(text);
            } else if ("gid".equals(localName)) {
                // Routing looks at the element name only, not its parent: gid, title, intro,
                // usercount and familyhead always go to the current family, and userid, UserNick,
                // signature and UserHead to the current member, at whatever level they appear.
                currentFamily.setName(text);
            } else if ("title".equals(localName)) {
                currentFamily.setNotice(text);
            } else if ("intro".equals(localName)) {
                currentFamily.setIntro(text);
            } else if ("usercount".equals(localName)) {
                currentFamily.setLevel(MiscUtils.toInt(text));
            } else if ("familyhead".equals(localName)) {
                currentFamily.setAvatar(ImageSource.parse(text));
            } else if ("userid".equals(localName)) {
                currentUser.setName(text);
            } else if ("UserNick".equals(localName)) {
                currentUser.setDescription(text);
            } else if ("signature".equals(localName)) {
                currentUser.setCode(text);
            } else if ("UserHead".equals(localName)) {
                currentUser.setIcon(ImageSource.parse(text));
            }

        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
    }

}
