/*
 * Represents a gift notice built on MessageShare, always with message type 4. It carries the gift
 * title, count and id, an optional present type and a preview text. getPreview uses the stored
 * detail text or, when that is empty, formats one from the sender's nickname and the gift title
 * and keeps it. getHint writes the gift keys only when every required field is set, and fromJson
 * reads them back.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.text.TextUtils;

import com.pelmezo.ktvdarenlib.model.ChatUser;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftMessage extends MessageShare
{
    public enum GiftType
    {
        FOR_MUSIC(1),
        FOR_PERSON(2);

        GiftType(int code)
        {
            this.code = code;
        }

        private int code;

        public int getCode()
        {
            return code;
        }
        /**
         * Searches the values in order and returns null for an unknown code, including 0 when
         * presenttype was absent.
         */
        public static GiftType fromCode(int code)
        {
            GiftType giftType = null;
            GiftType[] allTypes = GiftType.values();
            for (GiftType type : allTypes)
            {
                if (type.getCode() == code)
                {
                    giftType = type;
                    break;
                }
            }
            return giftType;
        }
    }
    private String giftTitle;
    private int giftCount;
    private int giftId;
    private String detailMessage;

    private GiftType presentType;

    public GiftMessage(int messageId, String from, String to, double distance, double time, String data, int order)
    {
        // The message type is fixed at 4 whatever the caller intends.
        super(messageId, 4, null, from, to, distance, time, data,
                order);
    }

    private String getPayload()
    {
        final String formatString = "礼物来啦！%s送了你%s,快去看看吧！";

        String name;
        String fromSummary = null;
        ChatUser from = getSender();
        if (from == null)
        {
            name = null;
        }
        else
        {
            name = from.getNickname();
        }
        // Without a sender or a nickname, a fixed placeholder name is used. A null giftTitle
        // prints as the text null through String.format.
        final String fromText = name == null ? "有人" : name;

        fromSummary = String.format(formatString, fromText, giftTitle);
        return fromSummary;
    }

    public void setGiftTitle(String giftTitle)
    {
        this.giftTitle = giftTitle;
    }

    public void setGiftCount(int giftCount)
    {
        this.giftCount = giftCount;
    }

    public String getValue()
    {
        return giftTitle;
    }

    public void setGiftId(int giftId)
    {
        this.giftId = giftId;
    }

    public int getIcon()
    {
        return giftId;
    }

    @Override
    public String getPreview()
    {
        // The formatted text is cached in detailMessage, so once it is set, later changes to the
        // sender or the title do not alter the preview.
        if (TextUtils.isEmpty(detailMessage))
        {
            detailMessage = getPayload();
        }

        return detailMessage;
    }

    @Override
    protected JSONObject getHint()
    {
        JSONObject json = null;
        json = super.getHint();
        if (json != null)
        {
            // A missing or empty title, a zero count or id, or a null detail text makes the whole
            // hint null, which also drops the sender. Calling getPreview first fills in
            // detailMessage.
            if (giftTitle != null && !"".equals(giftTitle) && giftCount != 0 && giftId != 0 &&
                    detailMessage != null)
            {
                try
                {
                    json.put("giftcount", giftCount);
                    json.put("giftid", giftId);
                    json.put("gifttitle", giftTitle);
                    // presenttype is written only when presentType is set.
                    if (presentType != null)
                    {
                        json.put("presenttype", presentType.getCode());
                    }
                    json.put("detailMsg", detailMessage);
                }
                catch (JSONException e)
                {
                    json = null;
                    e.printStackTrace();
                }
            }
            else
            {
                json = null;
            }
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json)
    {
        super.fromJson(json);
        if (json != null)
        {
            // Absent keys read as 0 or as an empty string. An empty detail text is recomputed by
            // getPreview, and a missing presenttype leaves presentType null.
            presentType = GiftType.fromCode(json.optInt("presenttype"));
            giftCount = json.optInt("giftcount");
            giftId = json.optInt("giftid");
            giftTitle = json.optString("gifttitle");
            detailMessage = json.optString("detailMsg");
        }
    }

    public void setPresentType(GiftType presentType)
    {
        this.presentType = presentType;
    }

    public void setDetailMessage(String detailMessage)
    {
        this.detailMessage = detailMessage;
    }
}
