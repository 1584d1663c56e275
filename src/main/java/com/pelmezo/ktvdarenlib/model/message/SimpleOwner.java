/*
 * A fixed owner that only carries a display name: setOwner ignores its argument and there is never
 * an avatar.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;

public class SimpleOwner implements Owned {

    private final String ownerName;

    public SimpleOwner(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public void setOwner(ChatUser owner) {}

    @Override
	public String getOwnerName() {
		return ownerName;
	}

	@Override
	public ImageSource getOwnerAvatar() {
		return null;
	}

}
