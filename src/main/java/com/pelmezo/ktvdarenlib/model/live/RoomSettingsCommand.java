/*
 * Carries one live-room settings change, chosen by settingType, through three forms: a JSON
 * payload (getHint and fromJson), an app broadcast (refresh) and a chat notice (getIcon). Only
 * types 1 to 6 are acted on; any other type gives no broadcast, a null payload and a null notice.
 * Each type uses exactly one of the value fields. The JSON keys, intent extras and notice text are
 * chosen per type in separate switches, which must be kept in step when a type is added.
 */
package com.pelmezo.ktvdarenlib.model.live;

import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomSettingsCommand extends SocialMessage {

    // 1 title, 2 bulletin, 3 image, 4 mic mode, 5 message frequency, 6 password
    private int settingType;

    private String roomTitle;

    private String bulletin;

    private String roomImg;

    private int micMode;

    private int msgFrequent;

    /**
     * Holds a code, not a secret: getIcon maps 0, 1 and 2 to notices that the password was
     * removed, set or changed.
     */
    private int password;

    public RoomSettingsCommand(int action, int kind, String groupId, String userId, String title, double distance,
                               double score, String image, int sendState) {
        super(action, kind, groupId, userId, title, distance, score, image, sendState);
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

    public void setRoomTitle(String roomtitle) {
        this.roomTitle = roomtitle;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public void setRoomImg(String roomImg) {
        this.roomImg = roomImg;
    }

    public void setMicMode(int micMode) {
        this.micMode = micMode;
    }

    public void setMsgFrequent(int msgFrequent) {
        this.msgFrequent = msgFrequent;
    }

    public void setPassword(int password) {
        this.password = password;
    }

    @Override
    public boolean refresh(Context context) {
        // Every broadcast carries the message title as the room id. refresh returns true even when
        // the type is out of range and nothing is sent.
        if (this.settingType >= 1 && this.settingType <= 6) {
            Intent intent = new Intent(BroadcastActions.settings);
            intent.putExtra("settingType", this.settingType);
            switch (this.settingType) {
            case 1:
                intent.putExtra("roomtitle", this.roomTitle);
                break;
            case 2:
                intent.putExtra("bulletin", this.bulletin);
                break;
            // Intent extra keys differ from the JSON keys, for example roomimg here versus pic in
            // the payload, so receivers must use these names.
            case 3:
                intent.putExtra("roomimg", this.roomImg);
                break;
            case 4:
                intent.putExtra("micmode", this.micMode);
                break;
            case 5:
                intent.putExtra("msggrequent", this.msgFrequent);
                break;
            case 6:
                intent.putExtra("password", this.password);
                break;
            }
            intent.putExtra("roomid", getTitle());
            context.sendBroadcast(intent);
        }
        return true;
    }

    @Override
    public boolean getValue() {
        return false;
    }

    @Override
    protected JSONObject getHint() {
        // Starting from null means an out-of-range type produces no payload at all; a failed put
        // returns the object holding what was written so far.
        JSONObject json = null;
        if (this.settingType >= 1 && this.settingType <= 6) {
            json = new JSONObject();
            try {
                json.put("type", this.settingType);
                switch (this.settingType) {
                case 1:
                    json.put("title", this.roomTitle);
                    break;
                case 2:
                    json.put("bulletin", this.bulletin);
                    break;
                case 3:
                    json.put("pic", this.roomImg);
                    break;
                case 4:
                    json.put("mode", this.micMode);
                    break;
                case 5:
                    json.put("frequent", this.msgFrequent);
                    break;
                case 6:
                    json.put("password", this.password);
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    protected void fromJson(JSONObject json) {
        if (json != null) {
            this.settingType = json.optInt("type");
            // Only the field for the parsed type is overwritten; the others keep earlier values. A
            // missing or unknown type, which reads as 0 when absent, leaves every value field
            // untouched.
            switch (this.settingType) {
            case 1:
                this.roomTitle = json.optString("title");
                break;
            case 2:
                this.bulletin = json.optString("bulletin");
                break;
            case 3:
                this.roomImg = json.optString("pic");
                break;
            case 4:
                this.micMode = json.optInt("mode");
                break;
            case 5:
                this.msgFrequent = json.optInt("frequent");
                break;
            case 6:
                this.password = json.optInt("password");
                break;
            }
        }
    }

    /**
     * Builds the chat notice for this change as a new message via MessageFactory3, reusing this
     * message's title, text, subtitle, distance, score and send state.
     */
    @Override
    public ChatMessage2 getIcon() {
        ChatMessage2 message;
        if (this.settingType >= 1 && this.settingType <= 6) {
            String text = null;
            switch (this.settingType) {
            case 1:
                // A null room title drops the colon and name, leaving only the fixed sentence.
                text = "管理员修改了房间名称" + ((this.roomTitle == null) ? "" : ("：" + this.roomTitle));
                break;
            case 2:
                text = "管理员修改了房间公告";
                break;
            case 3:
                text = "管理员修改了房间主题图片";
                break;
            case 4:
                // Mic modes other than 1 to 3 leave text null, so no notice is made.
                switch (this.micMode) {
                case 1:
                    text = "管理员允许所有人排麦";
                    break;
                case 2:
                    text = "管理员仅允许Ta关注的人排麦";
                    break;
                case 3:
                    text = "管理员禁止了普通观众排麦";
                    break;
                }
                break;
            case 5:
                // Zero or a negative interval reads as the limit being lifted; a value of 10, for
                // example, produces a notice of one message every 10 seconds.
                if (this.msgFrequent <= 0) {
                    text = "管理员取消了发言频率限制";
                } else {
                    text = "管理员限制了发言频率为" + this.msgFrequent + "秒一次";
                }
                break;
            case 6:
                // Password codes outside 0 to 2 likewise leave text null and suppress the notice.
                switch (this.password) {
                case 0:
                    text = "管理员取消了房间密码";
                    break;
                case 1:
                    text = "管理员设置了房间密码";
                    break;
                case 2:
                    text = "管理员修改了房间密码";
                    break;
                }
                break;
            }
            if (text == null) {
                message = null;
            } else {
                message = MessageFactory3.create(5, 0, 2, getTitle(), getText(), getSubtitle(), getDistance(),
                        getScore(), text, getSendState());
            }
        } else {
            message = null;
        }
        return message;
    }

    @Override
    public boolean isLiveRoom() {
        return true;
    }
}
