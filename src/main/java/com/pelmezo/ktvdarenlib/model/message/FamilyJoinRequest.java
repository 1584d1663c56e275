/*
 * Holds a request to join a family. It keeps the same three family fields as an invitation and
 * uses the same JSON keys. Only the preview wording differs. The sender that made the request
 * comes from UserMessage.
 */
package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyJoinRequest extends UserMessage
{
    private String number;
    private String name;
    private int memberCount = 0;

    public FamilyJoinRequest(int messageId, int type, String from, String to, String source, double distance, double time, String data, int order)
    {
        super(messageId, type, from, to, source, distance, time, data, order);
    }

    public String getValue()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getIcon()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getPayload()
    {
        return memberCount;
    }

    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
    }

    @Override
    protected JSONObject getHint()
    {
        JSONObject json = null;
        // When the parent has no sender it yields null, and the family fields are then not written
        // at all. A failed put also discards the whole object.
        json = super.getHint();
        if (json != null)
        {
            try
            {
                json.put("fNo", number);
                json.put("fName", name);
                json.put("fMember", memberCount);
            }
            catch (JSONException e)
            {
                json = null;
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json)
    {
        // UserMessage.fromJson is null-tolerant, so it runs before this class's own null check.
        super.fromJson(json);
        if (json != null)
        {
            number = json.optString("fNo", null);
            name = json.optString("fName", null);
            // An absent fMember reads as 0, and an absent name or number reads as null.
            memberCount = json.optInt("fMember", 0);
        }
    }

    @Override
    public String getPreview()
    {
        // The preview joins the sender name, a fixed label and the quoted family name, with an
        // empty name when none is set.
        final String content = getSenderName() + "申请加入\"" + (name == null ? "" : name) +
                "\"";
        return content;
    }
}
