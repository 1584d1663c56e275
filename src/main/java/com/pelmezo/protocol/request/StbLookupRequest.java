/*
 * Asks the STB for its lookup entry by sending one line that carries the given IP. Each 36-byte
 * reply item is parsed into a LookupResult holding version numbers, an enabled flag, an ID string
 * and a status.
 */
package com.pelmezo.protocol.request;

import com.pelmezo.protocol.response.LookupResult;

import java.util.List;

/**
 * get lookup info from STB.
 *
 */
public class StbLookupRequest extends ProtocolRequest<LookupResult> {

    @Override
    protected LookupResult parseItem(byte[] t) {
        return parseResponse(t);
    }

    @Override
    protected void onItemsReceived(List<LookupResult> items) {
        //do nothing
    }

    private String stbIp;

    public StbLookupRequest(String stbIp) {
        this.stbIp = stbIp;
    }

    @Override
    public String buildRequest() {
        // A null IP is sent as the text "null".
        return String.format("Lookup_KTVMapping STB_IP:%s\r\n\r\n", stbIp);
    }

    @Override
    protected int getItemSize() {
        return 36;
    }

    protected LookupResult parseResponse(byte[] data) {
        return new LookupResult(data);
    }

}
