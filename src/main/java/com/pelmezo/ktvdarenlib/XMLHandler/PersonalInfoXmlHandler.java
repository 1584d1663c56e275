/*
 * Parses personal system-info entries into DatedItem objects that are appended to a list the
 * caller passes in, and records a total count. A wrapper element sets the searchStarted and
 * searchEnded flags as it opens and closes. Each item element starts a new DatedItem; the leaf
 * elements inside it are mapped onto that item by name when they close, and the item is appended
 * when its element closes. The text buffer is created lazily and cleared at each leaf start tag.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.DatedItem;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PersonalInfoXmlHandler extends DefaultHandler {

	private StringBuilder text;

	private List<DatedItem> infos;
	private DatedItem currentInfo;
	private int total=-1;
	/**
	 * startDocument is empty and neither flag is ever reset, so both stay true across later parses
	 * with the same instance.
	 */
	private boolean searchStarted; 
	private boolean searchEnded;

	public boolean isSearchEnded() {
		return searchEnded;
	}

	public boolean isSearchStarted() {
		return searchStarted;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Items are appended straight into holder. With a null holder the entries are still parsed but
	 * never stored.
	 */
	public PersonalInfoXmlHandler(List<DatedItem> holder) {
		super();
		this.infos = holder;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		text=null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("tagSearchPersonalInfo".equals(localName)) {
			searchStarted=true;
		} else if ("tagPersonalSystemInfo".equals(localName)) {
			currentInfo = new DatedItem();
		} else if (text == null) {
			text = new StringBuilder();
		} else {
			// Wrapper and item start tags leave the buffer alone; only leaf start tags clear it,
			// and only leaf end tags read it.
			text.delete(0, text.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("tagSearchPersonalInfo".equals(localName)) {
			searchEnded=true;
		} else if ("tagPersonalSystemInfo".equals(localName)) {
			if (infos != null) {
				infos.add(currentInfo);
			}
			currentInfo = null;
		} else {
			String val=text.toString().trim();

			if ("PersonalSystemInfoTotal".equals(localName)) {
				// Integer.valueOf parses the trimmed text; empty or non-numeric text throws
				// NumberFormatException out of the handler.
				total=Integer.valueOf(val);
			}else if ("PersonalTitleID".equals(localName)) {
				currentInfo.setLevel(MiscUtils.toInt(val));
			} else if ("PersonalSystemInfoUserID".equals(localName)) {
				currentInfo.setSortIndex(MiscUtils.toInt(val));
			} else if ("PersonalSystemInfoUserTitle".equals(localName)) {
				currentInfo.setTitle(val);
			} else if ("UserTitleImg".equals(localName)) {
				currentInfo.setSubtitle(val);
			} else if ("NewsContent".equals(localName)) {
				currentInfo.setAuthor(val);
			} else if ("AddTime".equals(localName)) {
				currentInfo.setSummary(val);
			} else if ("FullDate".equals(localName)) {
				currentInfo.setTimestamp(val);
			} else if ("ChildrenViewStyle".equals(localName)) {
				currentInfo.setFlag(MiscUtils.toInt(val));
			} else if ("PersonalSystemInfoUserNick".equals(localName)) {
				currentInfo.setSource(val);
			} else if ("HeadPicPath".equals(localName)) {
				currentInfo.setIcon(ImageSource.parse(val));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text can arrive before any leaf start tag has created the buffer, for example whitespace
		// after the wrapper tag, so it is created here as well.
		if (text == null) {
			text = new StringBuilder();
		}
		text.append(ch, start, length);
	}
}
