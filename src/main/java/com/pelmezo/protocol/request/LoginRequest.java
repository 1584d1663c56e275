/*
 * Builds a login request made of a LOGIN: line followed by ID, NickName, PicURL and LocalPath
 * lines, ended by a blank line. The reply is a 4-byte count header followed by that many 4-byte
 * items. Each item is turned into an Integer by parseResponse. The received list is kept only by
 * the base class.
 */
package com.pelmezo.protocol.request;

import com.pelmezo.util.ByteUtils;

import java.util.List;
import java.util.Locale;

/**
 * login to the STB.
 *
 */
public class LoginRequest extends ProtocolRequest<Integer> {

    @Override
    protected Integer parseItem(byte[] t) {
        return parseResponse(t);
    }

    @Override
    protected void onItemsReceived(List<Integer> items) {
        //do nothing
    }

    private String nickname;
    private String userId;
    private String picUrl;
    private String localPath;

    public LoginRequest(String nickname, String userId, String picUrl, String localPath) {
        this.nickname = nickname;
        this.userId = userId;
        this.picUrl = picUrl;
        this.localPath = localPath;
    }

    @Override
    public String buildRequest() {
        // A null field is written as the text "null".
        return String.format(Locale.getDefault(), "LOGIN:\r\n" +
                "ID:%s\r\n" +
                "NickName:%s\r\n" +
                "PicURL:%s\r\n" +
                "LocalPath:%s\r\n"
                + "\r\n", userId, nickname, picUrl, localPath);
    }

    @Override
    protected int getItemSize() {
        return 4;
    }

    @Override
    protected int getItemCount() {
        return getCount();
    }

    protected Integer parseResponse(byte[] bytes) {
        // Any array not exactly 4 bytes long gives 0 rather than failing.
        return (bytes != null && bytes.length == 4) ? Integer.valueOf(ByteUtils.bytesToInt(bytes)) : Integer.valueOf(0);
    }
}
