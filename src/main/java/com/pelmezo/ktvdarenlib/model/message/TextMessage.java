/*
 * A system-message session entry with a fixed display name and no picture. It never asks for a
 * refresh, and refresh reports success without doing anything.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;

public class TextMessage extends ChatMessage {

    TextMessage(final int msgId, final int msgType, final double value) {
        // The null avatar goes through the no-op setAvatarUrl below and is dropped.
        super(msgId, msgType, null, value);
    }

    TextMessage(final int msgId, final int msgType, final String senderCode,
                final String title, final double timestamp, final int version, final double value) {
        // senderCode is ignored; the name passed on, and so the name shown, is always this fixed
        // text.
        super(msgId, msgType, "系统消息", title, timestamp,
                version, null, value);
    }

    @Override
    public boolean isLoaded() {
        // Always false, since no picture is ever loaded for this entry.
        return false;
    }

    @Override
    public void setAvatarUrl(String avatarUrl) {
    }

    @Override
    public String getAvatarUrl() {
        return null;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public boolean refresh(Context context) {
        return true;
    }

    @Override
    public Bitmap loadBitmap(Context context) {
        return null;
    }

    @Override
    public boolean hasCachedBitmap(Context context) {
        return false;
    }

}
