/*
 * Represents a family conversation entry, built on Playlist. The title holds the family number,
 * and the JSON form is only the family head image URL. refresh asks ImClient for the group.
 * applyResult then names the entry from the group title or, failing that, from up to three member
 * nicknames. It also fetches the family head over HTTP to pick up the image URL and saves the
 * entry to the IM database when something changed. The cover methods load that URL through
 * NetworkManager, and isExpired reports when the name or URL is missing or the entry is more than
 * a day old.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pelmezo.ktvdarenlib.XMLHandler.FamilyHeadHandler;
import com.pelmezo.ktvdarenlib.chat.ChatKey;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.family.FamilyMemberEntity;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class FamilyMessage extends Playlist
{
    FamilyMessage(int messageId, int type, String format, double distance)
    {
        super(messageId, type, format, distance);
    }

    public FamilyMessage(int messageId, int type, String from, String to,
            double distance, int order, String data, double time)
    {
        super(messageId, type, from, to, distance, order, data, time);
    }

    /**
     * Copies a Playlist into a type-6 family entry through the long constructor, in its argument
     * order. getContent fills the to slot, getTime fills distance, getUpdatedAt fills time, and
     * from and data are null. The title is copied across, and a null input returns null.
     */
    public static FamilyMessage fromMessage(Playlist message)
    {
        FamilyMessage result = null;
        if (message != null)
        {
            result = new FamilyMessage(message.getId(), 6, null,
                    message.getContent(), message.getTime(), message.getOrder(), null,
                    message.getUpdatedAt());
            result.setTitle(message.getTitle());
        }   
        return result;
    }

    private String headImageUrl;
    @Override
    public String toJson()
    {
        // The serialized form is only the head image URL, which may be null.
        return getHeadImageUrl();
    }

    @Override
    public void fromJson(String json)
    {
        if (json != null)
        {
            // A non-null value that does not start with http is ignored and keeps the current URL.
            // Only a null value clears it.
            if (json.startsWith("http"))
            {
                setHeadImageUrl(json);
            }
        }
        else
        {
            setHeadImageUrl(null);
        }
    }

    public void setHeadImageUrl(String headImageUrl)
    {
        this.headImageUrl = headImageUrl;
    }

    public String getHeadImageUrl()
    {
        return headImageUrl;
    }

    @Override
    public boolean refresh(Context context)
    {
        boolean getName = false;
        MessageGroup[] group = new MessageGroup[1];
        // fetchGroupInfo fills the one-element array. A non-zero error code or an empty slot makes
        // refresh return false without changing the entry.
        int errorCode = ImClient.getInstance().fetchGroupInfo(getTitle(), group, false);
        if (errorCode == 0 && group != null && group.length >= 1)
        {
            final MessageGroup g = group[0];
            if (g != null)
            {
                getName = applyResult(context, g);
            }
        }
        return getName;
    }

    boolean applyResult(Context context, MessageGroup g)
    {
        boolean getName = false;
        if (g != null)
        {
            boolean nameChanged;
            final String title = g.getTitle();
            // A null or empty group title clears the name, which lets the member-based name below
            // be tried.
            if (title != null && !"".equals(title))
            {
                setName(title);
                nameChanged = true;
            }
            else
            {
                setName((String) null);
                nameChanged = false;
            }

        
            if (getName() == null)
            {
                final List<UserSummary> itemList = g.getItems();
                if (itemList != null && itemList.size() > 0)
                {
                    ImClient imClient = ImClient.getInstance();
                    ChatKey comKey = imClient.getSession();
                    // A missing session triggers init once. If there is still no session, the
                    // method returns false before the head fetch and the database save.
                    if (comKey == null)
                    {
                        if (imClient.init(context))
                        {
                            comKey = imClient.getSession();
                        }
                    }
                    if (comKey == null)
                    {
                        return getName;
                    }

                    final int myUserId = comKey.getId();
                    final int memberCount = itemList.size();
                    ArrayList<String> pNames = new ArrayList<String>();

                    // build a name from at most three member nicknames
                    int i = 0;
                    // The loop stops after three names or at the end of the list, and members
                    // whose info fails to load are skipped. For example, with five members where
                    // the second fails to load, the names come from the first, third and fourth.
                    while (i < memberCount && pNames.size() < 3)
                    {
                        UserSummary orderItem = itemList.get(i);
                        String pId = orderItem.getId();
                        ChatUser chatUser = UserService.loadUserInfo(context, myUserId, pId);
                        if (chatUser != null)
                        {
                            String pName = chatUser.getNickname();
                            pNames.add(pName);
                        }
                        ++i;
                    }
                    final String name = summarizePaths(pNames);
                    // If the combined name is empty, the name stays null and no change is
                    // recorded.
                    if (!"".equals(name))
                    {
                        setName(name);
                        nameChanged = true;
                    }
                }
            }
        
            // The family head is looked up by family number. A non-null remark is passed to
            // fromJson, so it replaces the image URL only when it starts with http, but it still
            // counts as a change for saving.
            final byte[] xmlResult = HttpHelper.get(ServerUrls.serviceV2Url + "FamilyService.aspx", new String[][]{{"op",
                    "getfamilyhead"}, {"famid", getTitle()}});
            if (xmlResult != null)
            {
                XmlParser<FamilyHeadHandler> parser = new XmlParser<FamilyHeadHandler>();
                FamilyHeadHandler h = new FamilyHeadHandler();
                parser.parse(h, xmlResult);
                if (h != null)
                {
                    FamilyMemberEntity head = h.getHead();
                    if (head != null)
                    {
                        String remark = head.getRemark();
                        if (remark != null)
                        {
                            fromJson(remark);
                            getName = true;
                        }
                    }
                }
            }

            // The database row is written only when a name was set or a head remark arrived.
            if (getName || nameChanged)
            {
                IMDatabaseHelper.saveContactFull(context, getId(), getType(), getTitle(), null, getName(), toJson(), getContent(), getTime(), getOrder());
            }
            // From here on, the method reports true whenever a group was given, whether or not
            // anything was saved.
            getName = true;
        }
        return getName;
    }

    private boolean headLoaded;
    @Override
    public Bitmap loadCachedCover(Context context)
    {
        Bitmap bitmap = null; 
        // headLoaded is reset on each call. An empty URL counts as loaded because there is nothing
        // to fetch; otherwise it follows whether the cache returned a bitmap.
        headLoaded = false;
        if (TextUtils.isEmpty(headImageUrl))
        {
            headLoaded = true;
        }
        else
        {
            bitmap = NetworkManager.getInstance().getBitmap(headImageUrl, 
                    0, 0);
            if (bitmap != null)
            {
                headLoaded = true;
            }
            else
            {
                headLoaded = false;
            }
        }
        return bitmap;
    }

    @Override
    public boolean composeCover(Context context)
    {
        // Success means that a non-null bitmap came back for the current head URL.
        return NetworkManager.getInstance().fetchBitmap(headImageUrl, 
                0, 0, true, true) != null;
    }

    @Override
    public boolean isCoverLoaded()
    {
        return headLoaded;
    }
    
    @Override
    public boolean isExpired()
    {
        // getUpdatedAt is compared in milliseconds against the current time. For example, an entry
        // updated 25 hours ago exceeds DAY_IN_MILLIS and is expired even when both the name and
        // the URL are set.
        final long expiredInterval = DateUtils.DAY_IN_MILLIS;
        final String name = getName();
        if (name == null || "".equals(name) || headImageUrl == null || System.currentTimeMillis()
                - (long) getUpdatedAt() > expiredInterval)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public String getDisplayName()
    {
        final String name = getName();
        // With no name, the display is the fixed label alone; otherwise it is the label, a colon
        // and the name.
        return (name == null ? "家族" : ("家族:" + name));
    }

    /**
     * The family's number, which the entry keeps as its title (the session's group).
     */
    public String getFamilyId()
    {
        return getTitle();
    }

    public String getFamilyName()
    {
        return getName();
    }

    /*
     * The conversation screen's extras for this entry, in the order it takes them: the session id,
     * the session type, the title and the family number.
     */

    public int getConversationType()
    {
        return getId();
    }

    public int getConversationId()
    {
        return getType();
    }

    public String getConversationName()
    {
        return getTitle();
    }

    public String getConversationAvatar()
    {
        return getFamilyId();
    }
}
