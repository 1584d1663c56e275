/*
 * SAX handler that reads UserLogin records into an ArrayList of ChorusDetail objects and a total
 * count. startDocument creates the list, each UserLogin start creates a ChorusDetail, and every
 * other start tag empties the shared buffer. Each closing field tag converts its trimmed text and
 * stores it in the current record, and TotalNum sets the total field. A record is appended and
 * released when its UserLogin element closes, and getUserLogins returns the list.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import org.apache.commons.lang3.StringEscapeUtils;

public class UserLoginParser extends DefaultHandler {
	private int total = -1;
	private ArrayList<ChorusDetail> userLogins;
	private StringBuilder textBuffer;
	private ChorusDetail currentUser;
	public ArrayList<ChorusDetail> getUserLogins() {
		return userLogins;
	}


	@Override
	public void startDocument() throws SAXException {
		userLogins = new ArrayList<ChorusDetail>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("UserLogin".equals(localName)) {
			currentUser = new ChorusDetail();
		} else if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			// Clearing on each non-record start tag means a field's end tag sees only its own
			// text.
			textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("UserLogin".equals(localName)) {
			// Clearing the reference means each UserLogin gets its own object from startElement.
			userLogins.add(currentUser);
			currentUser = null;
		} else {
			String value = textBuffer.toString().trim();
			if ("EncryptUserID".equals(localName)) {
				currentUser.setName(value);

			} else if ("IsFans".equals(localName)) {
				// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and
				// that exception propagates out of the parse; the other int fields work the same
				// way, and Exp uses parseInt with the same effect.
				currentUser.setType(Integer.valueOf(value));
			} else if ("TotalNum".equals(localName)) {
				total = Integer.valueOf(value);
			}  else if ("ReturnValue".equals(localName)) {
				currentUser.setSpeed(Integer.valueOf(value));
			} else if ("UserID".equals(localName)) {
				currentUser.setUserId(Integer.valueOf(value));
			}else if ("UserTitleName".equals(localName)) {
				currentUser.setAlbum(value);
			} else if ("UserName".equals(localName)) {
				// UserName, PwdQuestion, UserIntroduction and nomd5pwd append to what the record
				// already holds, so a repeated element within one UserLogin is concatenated; for
				// example, "ab" and then "cd" gives "abcd".
				String userName =  currentUser.getNick();
				if (userName == null) userName = "";
				userName = userName + value;
				currentUser.setNick(userName);
			} else if ("UserNickName".equals(localName)) {
				// The value goes through StringEscapeUtils.unescapeHtml4 twice; removing one call changes
				// the stored text.
				currentUser.setLyricPath(StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(value)));
			} else if ("UserSex".equals(localName)) {
				currentUser.setDuration(Integer.valueOf(value));
			} else if ("UserPopularity".equals(localName)) {
				currentUser.setQuality(Integer.valueOf(value));
			} else if ("CurrentRank".equals(localName)) {
				currentUser.setSampleRate(Integer.valueOf(value));
			} else if ("FansCount".equals(localName)) {
				currentUser.setStatus(Integer.valueOf(value));
			} else if ("ConsernCount".equals(localName)) {
				currentUser.setPriority(Integer.valueOf(value));
			} else if ("FlowersCount".equals(localName)) {
				currentUser.setSortOrder(Integer.valueOf(value));
			} else if ("ShitsCount".equals(localName)) {
				currentUser.setFlags(Integer.valueOf(value));
			} else if ("SongCount".equals(localName)) {
				currentUser.setVotes(Integer.valueOf(value));
			} else if ("IntegralCount".equals(localName)) {
				currentUser.setRating(Integer.valueOf(value));
			} else if ("BadgeCount".equals(localName)) {
				currentUser.setSequence(Integer.valueOf(value));
			} else if ("IsInitialPwd".equals(localName)) {
				currentUser.setVersion(Integer.valueOf(value));
			} else if ("IsHaveMiBao".equals(localName)) {
				currentUser.setState(Integer.valueOf(value));
			} else if ("PwdQuestion".equals(localName)) {
				String pwdQuestion= currentUser.getExtra();
				if (pwdQuestion == null) pwdQuestion = "";
				pwdQuestion = pwdQuestion + value;
				currentUser.setExtra(pwdQuestion);
			} else if ("IsUserRegister".equals(localName)) {
				currentUser.setCount(Integer.valueOf(value));
			} else if ("UserIntroduction".equals(localName)) {
				String desc = currentUser.getDescription();
				if (desc == null) desc = "";
				desc = desc + value;
				currentUser.setDescription(desc);
			} else if ("nomd5pwd".equals(localName)) {
				String pwd = currentUser.getRemark();
				if (pwd == null) pwd = "";
				pwd = pwd + value;
				currentUser.setRemark(pwd);
			} else if ("IsAttention".equals(localName)) {
				currentUser.setRank(Integer.valueOf(value)); 
			} 
			else if ("UserType".equals(localName)) {
				currentUser.setLevel(Integer.valueOf(value)); 
			} else if ("HeadPicPath200".equals(localName)) {
				// Image paths pass through ImageSource.parse before they are stored.
				currentUser.setThumbnail(ImageSource.parse(value));
			}else if ("ThemePicPath".equals(localName)) {
				currentUser.setPhoto(ImageSource.parse(value));
			} else if ("Exp".equals(localName)) {
				int totalExp = Integer.parseInt(value);
				currentUser.setHits(totalExp);
			} 
		}
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// Appends every chunk, because SAX may split one value across several calls.
		textBuffer.append(chars, start, length);
	}

}
