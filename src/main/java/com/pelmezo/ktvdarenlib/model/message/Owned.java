/*
 * Declares an object that can be given a ChatUser owner and can then report that owner's name and
 * avatar image source.
 */
package com.pelmezo.ktvdarenlib.model.message;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;

public interface Owned
{
    void setOwner(ChatUser owner);
    String getOwnerName();
    ImageSource getOwnerAvatar();
}
