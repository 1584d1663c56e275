/*
 * Runs a named local query off the main thread and hands its result list to a listener twice:
 * first on the worker thread, then again on the main thread. A caller builds the loader with a
 * method name and a parameter string, then calls execute, which stores the listener and passes a
 * LoadTask to BackgroundExecutor. The task calls queryData, which picks a branch by method name.
 * That branch pulls typed values out of the parameter string with parseArg and reads from friend,
 * location, singer or per-user chat stores. The result is kept in the shared results field, which
 * both callbacks read.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.BackgroundExecutor;

import java.util.ArrayList;

public class LocalDataLoader<T> {
    private String method;
    /**
     * Space-separated "Key:value" pairs read by parseArg; a value ends at the first space, so no
     * value can itself contain a space.
     */
    private String params;
    /**
     * Extra values handed back to both listener callbacks; the query itself never reads them.
     */
    private Object[] args;
    private static final String tag = LocalDataLoader.class.getSimpleName();
    private Context context;

    /**
     * Written by the worker thread in LoadTask.run and read later by the main-thread callback,
     * which sees whatever the field holds when that callback runs.
     */
    ArrayList<T> results;
    LoadListener<T> listener;
    /**
     * Bound to the main looper when the loader is created, so onResultPosted runs on the main
     * thread whichever thread built the loader.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public LocalDataLoader(Context context, String method, String params, Object... args) {
        this.context = context;
        this.method = method;
        this.params = params;
        this.args = args;
    }

    /**
     * Each call replaces this loader's listener and starts a new task with the same method and
     * params; the returned task carries the cancelled flag that is checked when it starts.
     */
    public LoadTask execute(LoadListener<T> listener) {
        this.listener = listener;
        LoadTask task = new LoadTask(args);

        BackgroundExecutor.execute(task);
        return task;
    }

    /**
     * Returns null when either string is null or empty. The pattern is a literal prefix,
     * then '%', then 'd' for an int or 's' for a string.
     */
    public static Object parseArg(String paramt, String matchParam) {
        Object returnValue = null;
        if (matchParam == null || matchParam.equals("") || paramt == null || paramt.equals("")) {
            Log.d(tag, "match false！");
            return null;
        }
        int index = matchParam.indexOf('%');
        String preParamt = matchParam.substring(0, index);

        // The prefix may appear anywhere in paramt; indexOf uses its first occurrence.
        if (index >= 0 && paramt.indexOf(preParamt) >= 0) {
            char methodType = matchParam.charAt(index + 1);
            // A trailing space is appended so the last pair in the string also ends in a space.
            // Example: paramt "SearchStr:abc SessionId:5" with pattern "SessionId:%d" gives prefix
            // "SessionId:", remainder "5 ", value "5", returned as Integer 5.
            String startedParam = paramt + " ";
            if (methodType == 'd') {
                String paramtStr = startedParam.substring(startedParam.indexOf(preParamt) + preParamt.length());
                String strValue = paramtStr.substring(0, paramtStr.indexOf(' ')).trim();
                // parseInt throws NumberFormatException when the value is not a plain integer, as
                // in "SessionId:x".
                returnValue = Integer.parseInt(strValue);

            } else if (methodType == 's') {
                String paramtStr = startedParam.substring(startedParam.indexOf(preParamt) + preParamt.length());
                returnValue = paramtStr.substring(0, paramtStr.indexOf(' ')).trim();
            } else {
                Log.d(tag, "match false！！");
            }
        } else {
            Log.d(tag, "match false！！！");
        }
        return returnValue;
    }

    private ArrayList<T> queryData(String method, String params) {
        // A null or blank method returns null before any branch is tried.
        if (method == null || ("".equals(method.trim()) && method != null)) {
            return null;
        }
        // Each branch returns null without querying when context is null; the cast to ArrayList<T>
        // is unchecked, so T must match the element type the helper returns.
        if ("Friends_Service_SearchFriends".equals(method)) { //搜索好友
            String searchStr = (String) parseArg(params, "SearchStr:%s");
            Log.d(tag, "searchStr = " + searchStr);
            if (null != context) {
                return (ArrayList<T>) FriendsListHelper.searchFriends(context, searchStr);
            }
        } else if ("LocalService_SearchLocations".equals(method)) { //搜索地区
            String searchStr = (String) parseArg(params, "SearchStr:%s");
            Log.d(tag, "searchStr = " + searchStr);
            if (null != context) {
                return (ArrayList<T>) LocationListHelper.loadLocationListFor(context, searchStr);
            }
        } else if ("LocalService_SearchSingerInfo".equals(method)) { // 搜索歌手信息
            String searchStr = (String) parseArg(params, "SearchStr:%s");
            // Unboxing to int throws if SingerType is missing, because parseArg then returns null.
            int singerType = (Integer) parseArg(params, "SingerType:%d");
            Log.d(tag, "searchStr = " + searchStr + "  singerType = " + singerType);
            if (null != context) {
                return (ArrayList<T>) SingerInfoHelper.getSingersByType(context, searchStr, singerType);
            }
        } else if ("LocalService_SearchSingerInfo_Types".equals(method)) { //搜索歌手
            String searchStr = (String) parseArg(params, "SearchStr:%s");
            String condition = (String) parseArg(params, "Condition:%s");
            // Each "[NULL]" in the parsed condition becomes a space, which parseArg cannot return
            // itself because a value ends at the first space; "Condition:a[NULL]b" yields "a b".
            if (condition != null && !condition.equals("") && condition.contains("[NULL]")) {
                condition = condition.replace("[NULL]", " ");
            }
            // SingerType is read as a string here, unlike the int read in the branch above.
            String singerType = (String) parseArg(params, "SingerType:%s");
            Log.d(tag, "paramt = " + params + "searchStr = " + searchStr + "  condition = " + condition + "  singerType = " + singerType);
            if (null != context) {
                return (ArrayList<T>) SingerInfoHelper.getSingersFiltered(context, searchStr, condition, singerType);
            }
        } else if ("LocalService_SearchMyFriends".equals(method)) { //搜索我的好友
            String searchStr = (String) parseArg(params, "SearchStr:%s");
            String friendType = (String) parseArg(params, "FriendType:%s");
            Log.d(tag, "searchStr = " + searchStr);
            if (null != context) {
                return (ArrayList<T>) FriendsDbManager.queryFriends(context, searchStr, friendType);
            }
        } else if ("LocalService_IM_SearchSessionMsg".equals(method)) { //聊天室 搜索
            String key = (String) parseArg(params, "SearchStr:%s");
            int sessionId = (Integer) parseArg(params, "SessionId:%d");
            // Every numeric key in this branch must be present, or unboxing null throws before
            // the database is opened.
            int offsetId = (int) parseArg(params, "BegintId:%d");
            // A Forward value above 0 means true; 0 or a negative number means false.
            boolean direction = (int) parseArg(params, "Forward:%d") > 0;
            int size = (int) parseArg(params, "PageSize:%d");
            if (null != context) {
                // With no current user there is no chat database name, so the branch returns null
                // without opening anything.
                String dbName = this.getImDbName(context);
                if (dbName == null) {
                    Log.d(tag, "用户IM数据库 dbName = NULL");
                    return null;
                }
                ChatDao channSwichCall = new ChatDao(context, dbName);
                return (ArrayList<T>) channSwichCall.getMessages(context, sessionId, key, offsetId, direction, size);
            }
        } else if ("LocalService_IM_DeleteConversation".equals(method)) { //聊天室 删除
            int sessionId = (Integer) parseArg(params, "SessionId:%d");
            if (null != context) {
                String dbName = this.getImDbName(context);
                if (dbName == null) {
                    Log.d(tag, "用户IM数据库 dbName = NULL");
                    return null;
                }
                ChatDao channSwichCall = new ChatDao(context, dbName);
                channSwichCall.deleteSessionMessages(context, sessionId);
                // A delete always returns null, so the result alone does not tell a listener
                // whether it succeeded.
                return null;
            }
        } else if ("LocalService_IM_SearchAssignMsg".equals(method)) {//聊天室 指定 查询
            String key = (String) parseArg(params, "SearchStr:%s");
            int sessionId = (Integer) parseArg(params, "SessionId:%d");
            int messageType = (int) parseArg(params, "MsgType:%d");
            String userId = (String) parseArg(params, "UserId:%s");
            boolean isTargetUser = (int) parseArg(params, "IsTargetUser:%d") > 0;
            int offsetId = (int) parseArg(params, "BegintId:%d");
            boolean direction = (int) parseArg(params, "Forward:%d") > 0;
            int size = (int) parseArg(params, "PageSize:%d");
            if (null != context) {
                String dbName = this.getImDbName(context);
                if (dbName == null) {
                    Log.d(tag, "用户IM数据库 dbName = NULL");
                    return null;
                }
                ChatDao channSwichCall = new ChatDao(context, dbName);
                return (ArrayList<T>) channSwichCall.getMessages(context, sessionId, messageType, userId, isTargetUser, key, offsetId, direction, size);
            }
        } else if ("LocalService_IM_BetweenIds_Msg".equals(method)) { //聊天室  指定 消息ID
            int sessionId = (Integer) parseArg(params, "SessionId:%d");
            // TargetId and EdgeId become the start and end of the message id range passed to
            // getMessagesInRange.
            int start_id = (Integer) parseArg(params, "TargetId:%d");
            int end_id = (Integer) parseArg(params, "EdgeId:%d");
            if (null != context) {
                String dbName = this.getImDbName(context);
                if (dbName == null) {
                    Log.d(tag, "用户IM数据库 dbName = NULL");
                    return null;
                }
                ChatDao channSwichCall = new ChatDao(context, dbName);
                return (ArrayList<T>) channSwichCall.getMessagesInRange(context, sessionId, start_id, end_id);
            }
        }
        return null;
    }

    /**
     * Performs one query and reports it; as an inner class it reads the loader's method, params,
     * listener and results at the moment it runs.
     */
    public class LoadTask implements Runnable {
        boolean cancelled = false;
        Object[] args = null;

        public LoadTask(Object... args) {
            this.args = args;
            // An empty args array becomes null, so listeners get null rather than a zero-length
            // array when no extras were given.
            if (null != args && args.length == 0) {
                this.args = null;
            }
        }

        public void run() {
            // The flag is checked once, before querying; setting it afterwards stops neither the
            // query nor the posted callback.
            if (!cancelled) {
                results = queryData(method, params);
                if (listener != null) {
                    // This runs on whatever thread BackgroundExecutor uses, before the main-thread
                    // post is queued.
                    listener.onResultLoaded(results, args);
                }
                // The posted callback reads listener and results when it runs, not when it is
                // posted.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResultPosted(results, args);
                        }
                    }
                });
                // Logs the method, the params and the result size, or "null" when no list came
                // back.
                System.out.println(new StringBuilder().append("请求本地数据 成功  method = ").append(method).append("   parmat = ").append(params).append("   list.size").append((null == results ? "null" : results.size())).toString());
            }
        }
    }

    public interface LoadListener<T> {
        /**
         * Notice: This will called at BACKGROUND THREAD!
         */
        public void onResultLoaded(ArrayList<T> results, Object... args);

        /**
         * Notice: This will called at MAIN THREAD!
         */
        public void onResultPosted(ArrayList<T> results, Object... args);
    }

    /**
     * Returns null when AccountManager has no current user; otherwise returns the chat database
     * name stored on that user.
     */
    private static String getImDbName(Context context) {
        UserInfoEntity us = AccountManager.getInstance().getCurrentUser(context);
        if (us == null) {
            return null;
        } else {
            return us.getIMDbName();
        }
    }


}
