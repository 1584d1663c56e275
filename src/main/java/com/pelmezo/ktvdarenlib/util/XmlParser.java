/*
 * Wraps the JDK SAX parser so that a caller passes a handler and the reply bytes and gets the same
 * handler back, filled by the callbacks it received. The class has no fields, and each call builds
 * its own factory and parser, so calls from different threads share nothing.
 */
package com.pelmezo.ktvdarenlib.util;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Runs a SAX handler over an XML reply of the V2 services and hands the handler back, so that the
 * caller reads the parsed entity from it. The encoding comes from the XML declaration (UTF-8 when
 * there is none). A reply that is not well-formed leaves the handler with what it read before the
 * fault; null data leaves it untouched.
 */
public class XmlParser<T extends DefaultHandler> {

	public T parse(T handler, byte[] data) {
		// With nothing to parse or nothing to fill, the handler comes back as given, null
		// included.
		if (handler == null || data == null) {
			return handler;
		}
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handlers compare localName, which the parser fills only when namespace-aware.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			// The InputSource has no encoding set, so the parser takes the encoding from the XML
			// itself.
			parser.parse(new InputSource(new ByteArrayInputStream(data)), handler);
		} catch (Exception e) {
			// Parser setup errors and parse errors both end here, and the handler is returned as
			// after a full parse.
			e.printStackTrace();
		}
		return handler;
	}
}
