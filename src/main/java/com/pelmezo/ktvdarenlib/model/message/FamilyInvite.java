/*
 * Holds a family invitation as a UserMessage. Besides the inherited sender, it carries the family
 * number, the family name and the member count. getHint adds these under the keys fNo, fName and
 * fMember, and fromJson reads the same keys back, so the key names in the two methods must stay in
 * step.
 */
package com.pelmezo.ktvdarenlib.model.message;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyInvite extends UserMessage
{
    private String number;
    private String name;
    private int memberCount = 0;

    public FamilyInvite(int messageId, int type, String from, String to, String source, double distance, double time, String data, int order)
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
        // The parent returns null when there is no sender, and the family keys are added only to a
        // non-null object, so an invite without a sender serializes to null.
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
        // The parent is called before the null check because it does its own null check.
        super.fromJson(json);
        if (json != null)
        {
            number = json.optString("fNo", null);
            name = json.optString("fName", null);
            // Missing keys fall back to a null number, a null name and a zero count.
            memberCount = json.optInt("fMember", 0);
        }
    }

    @Override
    public String getPreview()
    {
        // A null name gives an empty pair of quotes, and a missing sender gives an empty sender
        // name rather than null.
        final String content = getSenderName() + "邀请你加入\"" + (name == null ? "" : name) +
                "\"";
        return content;
    }
}
