/*
 * Resolves a live room through the IM client and stores it as a contact entry. Its serialized form
 * is just the raw result URL string, not JSON.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.Playlist;

public class RoomLookupCommand extends Playlist {

    private String resultUrl;

    public RoomLookupCommand(int kind, int mode, String keyword, double distance) {
        super(kind, mode, keyword, distance);
    }

    public RoomLookupCommand(int kind, int mode, String title, String paths, double distance, int version,
            String cover, double score) {
        super(kind, mode, title, paths, distance, version, cover, score);
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }

    /**
     * Returns the stored result URL, which may be null.
     */
    public String getResultUrl() {
        return this.resultUrl;
    }

    /**
     * Stores the whole incoming value as the result URL without parsing, and toJson returns it
     * unchanged, so the two round-trip any string, including null.
     */
    @Override
    public void fromJson(String value) {
        setResultUrl(value);
    }

    @Override
    public String toJson() {
        return getResultUrl();
    }

    @Override
    public boolean refresh(Context context) {
        boolean result = false;
        MessageGroup[] group = new MessageGroup[1];
        // The current title is used as the group key. The fetched group is written into the
        // one-element array, and only a return code of 0 counts as success.
        int rc = ImClient.getInstance()
                .fetchGroupInfo(getTitle(), group, false);
        if (rc == 0) {
            MessageGroup g = group[0];
            if (g != null) {
                String title = g.getTitle();
                if (title == null || "".equals(title)) {
                    // From here on getTitle() returns the fetched room title or null, so
                    // saveContact stores that name instead of the key used for the lookup.
                    setTitle((String) null);
                } else {
                    setTitle(title);
                }
                IMDatabaseHelper.saveContact(context, getType(), getTitle(), null, getName(), toJson(), getSubtitle(), getTime());
                result = true;
            }
        }        
        return result;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public boolean isExpired() {
        return false;
    }

}
