/*
 * Holds a target class and the raw reply bytes; each parse() call hands both to XmlParser.parseXml
 * and returns whatever it gives back.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

/**
 * Parses one reply into a root entity class with XmlParser; parse returns null when reading fails.
 */
public class RootEntityParser<T> {

	private final Class<? extends T> rootClass;
	private final byte[] data;

	public RootEntityParser(Class<? extends T> rootClass, byte[] data) {
		this.rootClass = rootClass;
		this.data = data;
	}

	public T parse() {
		return XmlParser.parseXml(rootClass, data);
	}
}
