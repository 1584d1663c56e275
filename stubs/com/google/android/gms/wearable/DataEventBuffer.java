/*
 * Stand-in for Google Play services' DataEventBuffer: the events of one onDataChanged call. Its
 * events may be used only until release().
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent>, Result {
    private List<DataEvent> events;
    private final Status status;

    public DataEventBuffer(List<DataEvent> events, Status status) {
        this.events = new ArrayList<DataEvent>(events);
        this.status = status;
    }

    public int getCount() {
        return events.size();
    }

    public DataEvent get(int index) {
        return events.get(index);
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return events.iterator();
    }

    public void release() {
        events = new ArrayList<DataEvent>();
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
