/*
 * Deserializes an XML string into a root type with the Simple XML Persister and exposes that
 * root's entity list and total. Two flags record whether any input was given and whether reading
 * it succeeded.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.model.IRootEntity;

import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlListParser<T, TRoot extends IRootEntity<T>> {

    public XmlListParser(Class<TRoot> rootClz, String provider) {
        if (!TextUtils.isEmpty(provider)) {
            provided = true;
            Serializer serializer = new Persister();
            try {
                // On any exception the fields keep their initial state: parsed false, total -1 and
                // entities null.
                TRoot root = serializer.read(rootClz, provider);
                entities = root.getEntities();
                total = root.getTotal();
                parsed = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public XmlListParser(Class<TRoot> rootClz, byte[] data) {
        // The bytes are decoded with the platform's default charset before parsing.
        this(rootClz, new String(data));
    }

    public List<T> getEntities() {
        return entities;
    }

    public int getTotal() {
        return total;
    }

    public boolean isProvided() {
        return provided;
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Java runs field initializers before the constructor body, so these defaults are in place
     * before the constructor sets them.
     */
    private boolean provided = false;
    private boolean parsed = false;
    private int total = -1;
    private List<T> entities;

}
