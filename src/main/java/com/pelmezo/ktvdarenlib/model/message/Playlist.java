/*
 * A group-chat entry in the conversation list. refresh pulls the group's info and members from the
 * chat client, derives a display name and up to nine member avatar paths, and saves the entry; the
 * paths and a version counter are stored as this entry's JSON content. Each change to the paths
 * bumps the version. The cover bitmap composed from those avatars is cached under a key that
 * includes the version, so loadCachedCover finds the current cover and can fall back one version
 * while a new one is composed.
 */
package com.pelmezo.ktvdarenlib.model.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ChatKey;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Playlist extends ChatMessage {
    /**
     * Avatar paths as ImageSource strings; null means no avatars are known.
     */
    private String[] paths;
    /**
     * Set only by loadCachedCover. It is true only when the current version's cover was found or
     * when there is nothing to show.
     */
    private boolean coverLoaded;
    private String title;
    /**
     * Starts at 0, counts path changes, and forms part of the cover cache key.
     */
    private int version;

    protected Playlist(int id, int sender, String time, double longitude) {
        super(id, sender, time, longitude);
    }

    protected Playlist(int id, int sender, String time, String content, double longitude, int status, String eventId, double latitude) {
        super(id, sender, time, content, longitude, status, eventId, latitude);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The group's number, which the entry keeps as its title.
     */
    @Override
    public String getTargetId() {
        return getTitle();
    }

    public String[] getPaths() {
        return paths;
    }

    /**
     * Compares array contents, so an equal array leaves the version unchanged and returns false.
     * For example, replacing {a,b} with a fresh {a,b} does nothing, while {a,b,c} moves the
     * version from 1 to 2.
     */
    public boolean updatePaths(String[] paths){
        if (Arrays.equals(paths, this.paths)) return false;
        else {
            this.paths = paths;
            version ++;
            return true;
        }
    }

    public int getVersion(){
        return version;
    }

    /**
     * Writes version and paths, with the paths joined by commas. A null or empty array gives an
     * empty paths string: with zero entries limit is -1, so neither the loop nor the final append
     * runs. Returns null if the JSON cannot be built.
     */
    @Override
    public String toJson() {
        String[] paths = this.paths;
        String data;
        JSONObject json = new JSONObject();
        try {
            json.put("version", version);
            StringBuilder builder = new StringBuilder();
            if (paths != null) {
                int limit = paths.length - 1;
                int index = 0;
                while (index < limit) {
                    builder.append(paths[index]).append(',');
                    ++ index;
                }
                if (index == limit) builder.append(paths[index]);
            }
            json.put("paths", builder.toString());
            data = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    public void fromJson(String value) {
        // Resets first, so a null, empty or malformed value leaves no paths and version 0. If the
        // version parses but paths is missing, only the version is kept.
        this.paths = null;
        this.version = 0;
        if (value == null || "".equals(value)) return;

        try {
            JSONObject json = new JSONObject(value);
            this.version = json.getInt("version");
            value = json.getString("paths");
            if (value != null && !"".equals(value)){
                // Splits on every comma, so the round trip with toJson holds only for paths that
                // contain no commas.
                paths = value.split(",");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins at most the first three entries and always ends with ..., whatever the count: [A,B]
     * gives A,B... and [A,B,C,D] gives A,B,C.... Null or empty input gives an empty string.
     */
    public static String summarizePaths(ArrayList<String> paths){
        String value = "";
        if (paths == null || paths.size() <= 0) return value;

        int limit = Math.min(paths.size(), 3);
        int index = 0;
        StringBuilder builder = new StringBuilder();
        while (index < limit - 1) {
            String s = paths.get(index);
            builder.append(s).append(',');
            ++index;
        }
        if (index == limit - 1) builder.append(paths.get(index)).append("...");
        value = builder.toString();
        return value;
    }

    @Override
    public boolean refresh(Context context) {
        MessageGroup[] result = new MessageGroup[1];
        // A non-zero return code means the fetch failed, and the entry is left as it was.
        int ret = ImClient.getInstance().fetchGroupInfo(getTitle(), result, false);
        if (ret != 0) return false;
        MessageGroup group = result[0];
        if (group == null) return false;
        // Layout type 2 is handled as a family entry: this entry's paths and version are cleared,
        // and the FamilyMessage's result decides the return value.
        if (group.getLayoutType() == 2){
            FamilyMessage fmsg = FamilyMessage.fromMessage(this);
            fromJson((String)null);
            return fmsg.applyResult(context, group);
        }
        String name = group.getTitle();
        if (name != null && !"".equals(name)) setName(name);
        else setName((String)null);
        List<UserSummary> users = group.getItems();
        // An empty member list still counts as a successful refresh, but it returns before the
        // database save below.
        if (users == null || users.size() == 0){
            //检查完毕仍为空
            updatePaths((String[])null);
            return true;
        }
        ImClient im = ImClient.getInstance();
        ChatKey key = im.getSession();
        // Initialises the client only when there is no session yet; without a session no member
        // can be looked up.
        if (key == null && im.init(context)){
            key = im.getSession();
        }
        if (key == null){
            // 无法获取会话
            return false;
        }

        int owner = key.getId();
        String myId = key.getName();
        int len = users.size();
        UserSummary user;
        ArrayList<String> params = new ArrayList<>();
        Object o;
        ArrayList<String> names = new ArrayList<>();
        // The loop stops once nine avatars are collected. Every loaded member, the current user
        // included, adds a nickname, but the current user's avatar is skipped, and only avatars
        // with a folder become paths.
        for (int i = 0; i < len && params.size() < 9; i ++){
            user = users.get(i);
            ChatUser chatUser = UserService.loadUserInfo(context, owner, user.getId());

            if (chatUser != null) {
                names.add(chatUser.getNickname());
                if (myId.equals(user.getId())) continue;
                o = chatUser.getAvatar();
                if (o != null && ((ImageSource) o).hasFolder()) {
                    o = ((ImageSource) o).toString();
                    params.add((String) o);
                }
            }
        }
        // 如果群组没有名称, 则用群员名称生成显示
        if (getName() == null) {
            // The collected nicknames pass through summarizePaths, so the generated name is at
            // most three nicknames followed by ..., e.g. A,B,C....
            String title = summarizePaths(names);
            if (!"".equals(title)) {
                setName(title);
            }
        }

        len = params.size();
        // updatePaths bumps the version only if the avatar set changed, which in turn changes the
        // cover cache key.
        if (len > 0) {
            int i = 0;
            String[] paths = new String[len];
            while (i < len) {
                paths[i] = params.get(i);
                ++i;
            }
            // 更新显示内容
            updatePaths(paths);
        } else updatePaths((String[]) null);

        // 更新数据库
        IMDatabaseHelper.saveContact(
                context, getType(), getTitle(), null, getName(), toJson(), getSubtitle(), getTime());
        return true;
    }

    @Override
    public Bitmap loadCachedCover(Context context) {
        // Reset on every call so that isCoverLoaded reflects only this lookup.
        this.coverLoaded = false;
        if (!hasPaths()) {
            this.coverLoaded = true;
            return null;
        }
        int version = getVersion();
        String key = buildCacheKey(context, version);
        Bitmap bitmap = NetworkManager.getInstance().getBitmap(key, 0, 0);
        if (null != bitmap) {
            this.coverLoaded = true;
            return bitmap;
        }
        // 当前版本覆盖图没缓存, 则回退一个版本再查询
        if (version > 1) {
            // The previous version's cover is returned for display, but coverLoaded stays false,
            // so callers can still tell that the current cover is missing.
            key = buildCacheKey(context, version - 1);
            bitmap = NetworkManager.getInstance().getBitmap(key, 0, 0);
            if (null != bitmap) {
                return bitmap;
            }
        }
        return null;
    }

    private boolean hasPaths() {
        String[] paths = getPaths();
        return (null != paths && paths.length > 0);
    }

    private String buildCacheKey(Context context, int version) {
        String title = getTitle();
        // Without a group number there is no key. With type 3, number 1001, account u1 and version
        // 2 the key is g_3_1001_u1_2; when no user is logged in, the account part is empty.
        if (null == title || "".equals(title)) return null;
        UserInfoEntity currentUser = AccountManager.getInstance().getCurrentUser(context);
        String account = (null != currentUser ? currentUser.getUsername() : "");
        String key = "g_" + getType() + "_" + title + "_" + account + "_" + version;
        return key;
    }

    @Override
    public boolean composeCover(Context context) {
        // Loads each member avatar from the bitmap cache or fetches it, draws them into one grid
        // bitmap, and caches that bitmap under the current version's key, which is the key
        // loadCachedCover looks up first. Returns false when there are no paths or none of them
        // parse to an image source with a folder.
        String[] paths = getPaths();
        if (paths ==  null || paths.length == 0) {
            return false;
        }
        int version = getVersion();
        String cacheKey = buildCacheKey(context, version);
        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String path : paths){
            ImageSource source = ImageSource.parse(path);
            if (source != null && source.hasFolder()){
                String url = source.getFullUrl();
                Bitmap img = NetworkManager.getInstance().getBitmap(url, 0, 0);
                if (img == null){
                    img = NetworkManager.getInstance().fetchBitmap(url, 0, 0, true, true);
                }
                bitmaps.add(img);
            }
        }
        int len = bitmaps.size();
        if (len == 0) {
            return false;
        }
        Bitmap[] imgArray = new Bitmap[len];
        for (int i = 0; i < len;i ++){
            imgArray[i] = bitmaps.get(i);
        }
        Bitmap output = BitmapUtils.createGridBitmap(
                imgArray, 200, 0.05f, 0.20f, 0, Color.WHITE);
        NetworkManager.getInstance().putBitmap(cacheKey, output);
        return true;
    }

    @Override
    public boolean isCoverLoaded() {
        return coverLoaded;
    }

    @Override
    public boolean isExpired() {
        // The entry is expired when the name or the paths are missing, or when the last update is
        // more than 24 hours (86,400,000 ms) old.
        String title = getName();
        return title == null || "".equals(title) ||
                getPaths() == null ||
                System.currentTimeMillis() - getUpdateTime() > 24 * 3600 * 1000L;
    }
}
