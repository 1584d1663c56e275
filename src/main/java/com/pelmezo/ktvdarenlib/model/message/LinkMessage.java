/*
 * A personal-notice session entry with a fixed display name and no avatar or cover. It never needs
 * refreshing and reports itself loaded, so the list draws it without any network work.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;

public class LinkMessage extends ChatMessage {

	LinkMessage(final int msgId, final int msgType, final double value) {
		// The null avatar goes through the no-op setAvatarUrl below and is dropped.
		super(msgId, msgType, null, value);
	}

	LinkMessage(final int msgId, final int msgType, final String senderCode,
                final String title, final double timestamp, final int version, final double value) {
		// senderCode is ignored; the name passed on, and so the name shown, is always this fixed
		// text.
		super(msgId, msgType, "个人通知", title, timestamp,
                version, null, value);
	}

	@Override
    public boolean isLoaded() {
		return true;
	}

    @Override
    public void setAvatarUrl(String link) {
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
		// Returns true so callers treat the refresh as done.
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
