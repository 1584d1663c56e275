/*
 * Carries a live-room gift event as a JSON message. fromJson and getHint map seven gift fields to
 * and from short lowercase keys, and refresh turns a received gift into an app-wide broadcast. The
 * sender's encrypted id is read from getText() and the send time from getDistance(). refresh
 * compares that send time against a server-adjusted millisecond clock to drop stale gifts from
 * other users.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.message.JsonMessage;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessage extends JsonMessage {

    private String fromNick;

    private String toNick;

    private int giftId;

    private int giftCount;
    
    private String toUid;

    private String giftTitle;
    
    private String giftImg;

    public GiftMessage(int action, int kind, String groupId, String userId, String title, double distance,
            double score, String image, int sendState) {
        super(action, kind, groupId, userId, title, distance, score, image, sendState);
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    public void setGiftTitle(String giftTitle) {
        this.giftTitle = giftTitle;
    }

    public void setGiftImg(String giftImg) {
        this.giftImg = giftImg;
    }

    public void setFromNick(String fromNick) {
        this.fromNick = fromNick;
    }

    public void setToNick(String toNick) {
        this.toNick = toNick;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    @Override
    public boolean refresh(Context context) {
        // Passes the local clock through ServerTimeSync for the IM host, so the age check below
        // uses its adjusted time rather than the raw device time.
        long now = ServerTimeSync.adjustTime("http://im.service.app.example", System.currentTimeMillis());
        String encryptUid = getText();
        UserInfoEntity user = AccountManager.getInstance().getCurrentUser(context);
        // With no signed-in user nothing is broadcast, yet refresh still returns true. In the
        // check below, now 100000 and getDistance() 75000 give a 25000 ms gap, so the gift is
        // shown. At 60000 the gap is 40000, and only the current user's own gift or one with no
        // sender id passes. The absolute value also admits timestamps up to 30 s ahead.
        if (user != null) {
            // Gifts sent by other users are only shown when they are at most 30 seconds old
            if (encryptUid == null || encryptUid.equals(user.getEncryptuserid()) || !(Math.abs(now - getDistance()) > 30000.0D)) {
                Intent intent = new Intent(BroadcastActions.gift);
                intent.putExtra("giftid", giftId);
                intent.putExtra("giftcount", giftCount);
                intent.putExtra("giftToUid", toUid);
                // Receivers get the room id from the message title, not from a gift field.
                intent.putExtra("roomid", getTitle());
                intent.putExtra("giftUrl", giftImg);
                context.sendBroadcast(intent);
            }
        }
        return true;
    }

    /**
     * Builds the payload with the same keys fromJson reads, and returns null if any put fails, so
     * callers never get a partial payload.
     */
    @Override
    protected JSONObject getHint() {
        JSONObject json = new JSONObject();
        try {
            json.put("fromnick", this.fromNick);
            json.put("tonick", this.toNick);
            json.put("giftid", this.giftId);
            json.put("giftcount", this.giftCount);
            json.put("gifttitle", this.giftTitle);
            json.put("giftimg", this.giftImg);
            json.put("touid", this.toUid);
        } catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Missing keys leave strings empty and the count and id at 0; a null object leaves every field
     * unchanged.
     */
    @Override
    protected void fromJson(JSONObject json) {
        if (json != null) {
            this.fromNick = json.optString("fromnick");
            this.toNick = json.optString("tonick");
            this.giftCount = json.optInt("giftcount");
            this.giftId = json.optInt("giftid");
            this.giftTitle = json.optString("gifttitle");
            this.giftImg = json.optString("giftimg");
            this.toUid = json.optString("touid");
        }
    }
}
