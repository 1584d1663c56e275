/*
 * Stand-in for the Umeng feedback SDK's UserInfo: the contact and remark maps sent with feedback.
 */
package com.umeng.fb.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UserInfo {
    private Map<String, String> contact;
    private Map<String, String> remark;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }

    public Map<String, String> getRemark() {
        return remark;
    }

    public void setRemark(Map<String, String> remark) {
        this.remark = remark;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            if (contact != null) {
                json.put("contact", new JSONObject(contact));
            }
            if (remark != null) {
                json.put("remark", new JSONObject(remark));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static UserInfo fromJson(String text) {
        UserInfo info = new UserInfo();
        try {
            JSONObject json = new JSONObject(text);
            info.contact = toMap(json.optJSONObject("contact"));
            info.remark = toMap(json.optJSONObject("remark"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    private static Map<String, String> toMap(JSONObject json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
