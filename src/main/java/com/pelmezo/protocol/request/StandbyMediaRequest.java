/*
 * Requests the standby media list with a single command line plus a blank line. Each 78-byte reply
 * item is parsed into a MediaRecord, which for that length decodes a duration, two labels, a
 * description and a position.
 */
package com.pelmezo.protocol.request;

import com.pelmezo.protocol.response.MediaRecord;

import java.util.List;

/**
 * retrieve the standby media list.
 *
 */
public class StandbyMediaRequest extends ProtocolRequest<MediaRecord>{

    @Override
    protected MediaRecord parseItem(byte[] t) {
        return parseResponse(t);
    }

    @Override
    protected void onItemsReceived(List<MediaRecord> items) {
        //do nothing
    }

    @Override
    public String buildRequest() {
        return String.format("GetStandby_TVMedias\r\n" + "\r\n");
    }

    @Override
    protected int getItemSize() {
        return 78;
    }

    protected MediaRecord parseResponse(byte[] data) {
        return new MediaRecord(data);
    }
}
