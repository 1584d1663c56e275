/*
 * Reads an upload-location response into one AddressInfo object. The wrapper element creates the
 * object, and four leaf elements fill its street, province, city and postcode fields. The text
 * buffer is cleared at each start tag. If the wrapper appears more than once, a later one replaces
 * the earlier object, and getUploadPath returns null when it never appears.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.AddressInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UploadPathXmlHandler extends DefaultHandler {

	private StringBuilder text;

	private String currentTag = "";
	
	private AddressInfo path=null;

	@Override
	public void startElement(String uri, String localName, String name,
                             Attributes attributes) throws SAXException {
		currentTag = localName;
		if ("tagGetFileToUpYunPath".equals(localName)) {
			// Replacing the object here means getUploadPath returns only the last wrapper's
			// values.
			path = new AddressInfo();
		}

		if (text == null) {
			text = new StringBuilder();
		} else {
			text.delete(0, text.length());
		}
	}

	public AddressInfo getUploadPath() {
		return path;
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Leaf elements that close before the wrapper opens are ignored, because path is still
		// null.
		if(path!=null){
			String val = text.toString().trim();
			if ("FileUploadToUpYunPath".equals(localName)) {
				path.setStreet(val);
			}else if("FileSpace".equals(localName)) {
				path.setProvince(val);
			}else if("FileKey".equals(localName)) {
				path.setCity(val);
			}else if("HostAddress".equals(localName)) {
				path.setPostcode(val);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
	}
}
