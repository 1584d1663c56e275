/*
 * Static helpers that deserialize XML into an object of a given class with the Simple XML
 * Persister. Any exception is printed and null is returned instead, so callers must check the
 * result for null.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlParser {
	public static <T> T parseXml(Class<? extends T> persistClass, String value) {
		Object valueObj = null;
		Serializer serializer = new Persister();
		try {
			valueObj = serializer.read(persistClass, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (T) valueObj;
	}
	
	public static <T> T parseXml(Class<? extends T> persistClass, byte[] value) {
		// The bytes are decoded with the platform default charset before parsing.
		return parseXml(persistClass, new String(value));
	}

	/**
	 * The same as parseXml(Class, byte[]).
	 */
	public static <T> T parse(Class<? extends T> persistClass, byte[] value) {
		return parseXml(persistClass, value);
	}

}
