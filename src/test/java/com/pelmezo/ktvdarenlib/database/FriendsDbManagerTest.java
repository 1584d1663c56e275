/*
 * Parses a friend-list reply with FriendListHandler and writes its records with FriendsDbManager
 * into the database of the signed-in user, who is saved in setUp as user 8. The rows are then read
 * back by id, by relation count and through LocalDataLoader, which runs a search on a worker
 * thread and posts the result to the main thread. Merging is the point: the two directions of a
 * pair become one row, and a later record for one direction changes only that direction.
 */
package com.pelmezo.ktvdarenlib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelmezo.ktvdaren.testing.AppTestRunner;
import com.pelmezo.ktvdarenlib.XMLHandler.FriendListHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.network.LocalServer;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The friend sync: a page of follow records from the server, parsed by FriendListHandler and
 * written by FriendsDbManager into the user's friends database, read back under SQLite.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendsDbManagerTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        UserInfoEntity user = new UserInfoEntity();
        user.setUserid(8);
        // Writing friends and the sync time depends on the current account, so one is saved before
        // each case.
        AccountManager.getInstance().saveAccount(context, user);
    }

    /** One follow record: adder follows target; the record is about the user userNo. */
    private static String record(int adder, int target, int userNo, String nick, int state, String time) {
        // Each record's head URL and signature are derived from userNo, so a row's avatar shows
        // which user it belongs to.
        return "<tagFriendInfo><AddUserID>" + adder + "</AddUserID><AttentionUserID>" + target
                + "</AttentionUserID><UserNo>" + userNo + "</UserNo><UserNick>" + nick + "</UserNick>"
                + "<UserHead>http://img.example/h/" + userNo + ".jpg</UserHead><signature>s" + userNo + "</signature>"
                + "<AttentionState>" + state + "</AttentionState><LastOpTime>" + time + "</LastOpTime></tagFriendInfo>";
    }

    private static FriendListHandler parse(String records) {
        // Every page carries the DB block, whose dbid is read back as the index and dbsize as the
        // timestamp.
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string><total>3</total><DB><dbid>2</dbid>"
                + "<yundburl>http://db.example/f.zip</yundburl><lastoptime>2015-01-01</lastoptime><dbsize>1024</dbsize></DB>"
                + records + "</string>";
        return new XmlParser<FriendListHandler>().parse(new FriendListHandler(), reply.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void syncedFollowRecordsAreMergedPerUserAndFoundBySearch() throws Exception {
        // User 9 follows 8 and user 8 follows 9, both about user 9, then 11 follows 8; so user 9
        // gets both flags and user 11 gets one.
        FriendListHandler page = parse(record(9, 8, 9, "\u5f20\u4f1f", 1, "2015-01-02")
                + record(8, 9, 9, "\u5f20\u4f1f", 1, "2015-01-03")
                + record(11, 8, 11, "\u674e\u56db", 1, "2015-01-04"));
        assertEquals(3, page.getTotal());
        assertEquals(2, page.getDbInfo().getIndex());
        assertEquals(1024L, page.getDbInfo().getTimestamp());
        FriendsDbManager.addFriends(context, page.getFriends());

        // both directions of user 9 make one row with both flags
        ChatUser zhang = FriendsDbManager.findFriend(context, "9");
        assertEquals("\u5f20\u4f1f", zhang.getNickname());
        // The full pinyin is not in the reply, so it is derived from the nickname.
        assertEquals("ZhangWei", zhang.getFullPinyin());
        assertEquals(1, zhang.getFans());
        assertEquals(1, zhang.getFollows());
        assertEquals("http://img.example/h/9.jpg", zhang.getAvatar().getFullUrl());
        // Only one stored friend falls under relation 3.
        assertEquals(1, FriendsDbManager.countFriendsByRelation(context, "3"));
        // An id that was never synced gives null.
        assertNull(FriendsDbManager.findFriend(context, "12"));
        // the sync resumes from the last record's time
        assertEquals("2015-01-04", AccountManager.getInstance().getCurrentUser(context).getDbUpdateTimeMyfriends());

        // the friends search screen: pinyin prefix and relations, on a worker, delivered on the main thread
        final List<ChatUser> found = new ArrayList<>();
        // The key names a local search, and its argument asks for pinyin starting with zh among
        // relation types 1 and 3.
        new LocalDataLoader<ChatUser>(context, "LocalService_SearchMyFriends", "SearchStr:zh FriendType:1,3")
                .execute(new LocalDataLoader.LoadListener<ChatUser>() {
                    public void onResultLoaded(ArrayList<ChatUser> results, Object... args) {
                    }

                    // Only the posted callback collects results, so the assertions see what
                    // reached the main thread.
                    public void onResultPosted(ArrayList<ChatUser> results, Object... args) {
                        found.addAll(results);
                    }
                });
        // Delivers main-thread work until the posted result arrives.
        LocalServer.deliverUntil(() -> !found.isEmpty());
        assertEquals(1, found.size());
        assertEquals("9", found.get(0).getCircleId());
        // With an empty search string, both friends match relation 1 or 3.
        assertEquals(2, FriendsDbManager.queryFriends(context, "", "1,3").size());

        // a later record of one direction keeps the other direction as stored
        FriendsDbManager.addFriends(context, parse(record(8, 9, 9, "\u5f20\u4f1f", 0, "2015-02-01")).getFriends());
        zhang = FriendsDbManager.findFriend(context, "9");
        // The 8-to-9 record with state 0 sets fans to 0, while follows, which came from the 9-to-8
        // record, stays 1.
        assertEquals(0, zhang.getFans());
        assertEquals(1, zhang.getFollows());
    }
}
