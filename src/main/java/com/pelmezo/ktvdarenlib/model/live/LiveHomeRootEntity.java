/*
 * Simple XML root that wraps a page of RoomInfo records with a total count and hands them out
 * through the IRootEntity interface.
 */
package com.pelmezo.ktvdarenlib.model.live;

import com.pelmezo.ktvdarenlib.model.IRootEntity;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ClassConvertOfRoomInfo", strict = false)
public class LiveHomeRootEntity implements IRootEntity<LiveHomeEntity> {
    @Element(required = false)
    private int total;

    /**
     * Read from a matches wrapper element; when it is absent the list stays null, not empty.
     */
    @ElementList(name = "matches", required = false)
    private List<LiveHomeEntity> entities;

    @Override
    public List<LiveHomeEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<LiveHomeEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
