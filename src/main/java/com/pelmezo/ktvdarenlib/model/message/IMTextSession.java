/*
 * A one-to-one chat session row whose picture is an avatar URL held in its own field instead of
 * the parent's cover JSON. needsRefresh asks for an update when the name or avatar is empty or the
 * cache time is more than a day behind the clock. refresh then loads the peer's profile through
 * UserService under the current ImClient session, copies nickname and avatar, and saves the
 * contact row. loadBitmap fetches the avatar through NetworkManager and sets the flag that
 * isLoaded reports.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelmezo.ktvdarenlib.chat.ChatKey;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

public class IMTextSession extends ChatMessage {

	/**
	 * Code of the other user; refresh loads nothing while it is null or empty.
	 */
	private String userKey;
	/**
	 * Set by loadBitmap: true after a null URL or a successful fetch, false when the fetch returns
	 * no bitmap.
	 */
	private boolean loaded;
	private String imageUrl;

	IMTextSession(int msgId, int msgType, String imageUrl, double value) {
		// The parent constructor calls the overridden setAvatarUrl, so imageUrl is filled before
		// this body runs; the value survives because the field has no initializer.
		super(msgId, msgType, imageUrl, value);
	}

	IMTextSession(int msgId, int msgType, String name, String title,
                  double timestamp, int version, String imageUrl, double value) {
		super(msgId, msgType, name, title, timestamp, version, imageUrl, value);
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String code) {
		userKey = code;
	}

	/**
	 * The user on the other side of the chat, by code.
	 */
	@Override
	public String getTargetId() {
		return getUserKey();
	}

	public String getTargetUserId() {
		return getUserKey();
	}

	public String getUserId() {
		return getUserKey();
	}

	public String getTargetName() {
		return getName();
	}

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

	@Override
    public String getAvatarUrl() {
		return getImageUrl();
	}

    @Override
    public void setAvatarUrl(String link) {
        setImageUrl(link);
    }

	@Override
    public boolean isLoaded() {
		return loaded;
	}

	@Override
	public boolean needsRefresh() {
		final String name = getName();
		// An empty name or avatar means the row was never filled, so it refreshes whatever its
		// age.
		if (name == null || "".equals(name))
			return true;
		final String imageUrl = getImageUrl();
		if (imageUrl == null || "".equals(imageUrl))
			return true;
		// 1000 * 60 * 60 * 24 is 86,400,000 ms; a cache time of 0 is always past that, so such a
		// row refreshes every time.
		if (System.currentTimeMillis() - (long) getCacheTime() > 1000 * 60 * 60 * 24)
			return true;
		return false;
	}

	@Override
    public boolean refresh(Context context) {
		boolean updated = false;
		ImClient client = ImClient.getInstance();
		ChatKey key = client.getSession();
		// Without a session, init is tried once and the session read again; if there is still
		// none, nothing is loaded and false is returned.
		if (key == null) {
			if (client.init(context)) {
				key = client.getSession();
			}
		}
		if (key != null) {
			final int userno = key.getId();
			final String code = getUserKey();
			if (code != null && !"".equals(code)) {
				final ChatUser user = UserService.loadUserInfo(context,
						userno, code);

				if (user != null) {
                    ImageSource source = user.getAvatar();
					// A profile without an avatar keeps the previous URL but still updates the
					// name.
					if (source != null) {
						setImageUrl(source.toString());
					}
					setName(user.getNickname());
					// The saved row uses the values just set, so these getters must run after the
					// two setters above.
					IMDatabaseHelper.saveContact(context, getType(), null, code,
                            getName(), getAvatarUrl(), getSubtitle(),
                            getTime());
					updated = true;
				}
			}
		}
		return updated;
	}

	@Override
	public Bitmap loadBitmap(Context context) {
		loaded = false;
		final String url = getImageUrl();
		Bitmap bitmap = null;
		// A null URL counts as loaded with no bitmap, so callers stop waiting for one; an empty
		// string is still passed on to the fetch.
		if (url == null) {
			loaded = true;
		} else {
			NetworkManager client = NetworkManager.getInstance();
			bitmap = client.getBitmap(url, 0, 0);
			if (bitmap != null) {
				loaded = true;
			}
		}
		return bitmap;
	}

	@Override
	public boolean hasCachedBitmap(Context context) {
		final String url = getImageUrl();
		// Only URLs that ImageSource parses with a folder part are checked against the cache.
		if (url == null || "".equals(url)) {
			return false;
		}
		ImageSource source = ImageSource.parse(url);
		if (source == null || !source.hasFolder()) {
			return false;
		}
		NetworkManager client = NetworkManager.getInstance();
		// Reports only whether a bitmap came back for the full URL; the bitmap itself is
		// discarded.
		return client.fetchBitmap(source.getFullUrl(), 0, 0, true, true) != null;
	}

}
