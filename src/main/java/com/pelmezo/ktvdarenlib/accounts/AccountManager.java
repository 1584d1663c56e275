package com.pelmezo.ktvdarenlib.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.config.AppContextHolder;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.model.Room;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.UserAccountStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utilities for users to operate their KTVDaren accounts.<br/>
 * Save, Get, Modify user account information. Also works as a broadcaster for account operations.
 * 
 */
public class AccountManager {

    /**
     * Broadcast action sent by sendAccountChangedBroadcast.
     */
    public static final String CUR_ACCOUNT_CHANGED_ACTION = AccountManager.class.getName()
            + ".curAccountChanged";

    public static enum AccountState {
        /** A normal, logged in user. */
        NORMAL,
        /** An account whose session has expired. */
        EXPIRED,
        /** Account is in guest mode hence not associated with a user. */
        GUEST
    }

    /**
     * Cached current user; volatile because getState and other callers also read it.
     */
    private volatile UserInfoEntity currentUser;

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Method for migrating accounts created with a old method to a new one.<br/>
     * Need to be called at the beginning of the application lifecycle.
     * 
     * @param context
     */
    public static void migrateLegacyAccounts(Context context) {
        // "create_time" marks that migration has run, so this block runs once per install.
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains("create_time")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("create_time", System.currentTimeMillis());
            // Committed before migration, so a failure below is not retried on the next launch.
            editor.commit();

            /* migrate accounts to new storage schema */
            UserAccountStore oldStore = new UserAccountStore(context, "UserInfo", "AllUserInfo");
            List<Room> oldAccounts = oldStore.loadUsers();
            if (oldAccounts != null) {
                List<UserInfoEntity> newAccounts = new ArrayList<>();
                for (Room account : oldAccounts) {
                    if (account.isEnabled()) {
                        // Enabled accounts go to the front, and the first entry becomes the
                        // current uid.
                        newAccounts.add(0, new UserInfoEntity(account));
                    } else {
                        newAccounts.add(new UserInfoEntity(account));
                    }
                }
                // Throws if the old store returned an empty list.
                int selectedUid = newAccounts.get(0).getUserid();

                String jsonStr = JSON.toJSONString(newAccounts);
                Logger2.log("Accounts", "jsonStr = " + jsonStr);
                editor.putString("accounts", jsonStr);
                editor.putInt("cur_uid", selectedUid);
                editor.commit();
            }
        }
    }

    /**
     * Get a welcome message.
     * 
     * @param isNewUser
     *            Whether the current user is newly register.
     * @param usernick
     *            The user name to display.
     * @return a string of welcome message to the user.
     */
    public static String getGreeting(boolean isNewUser, String usernick) {
        return isNewUser ? String.format(AppContextHolder.appContext.getString(R.string.greeting_for_new_user),
                usernick) : String.format(
                AppContextHolder.appContext.getString(R.string.greeting_for_old_user), usernick);
    }

    /** Finds all accounts that are associated with this device. */
    public List<UserInfoEntity> getAccounts(Context context) {
        // No saved JSON gives an empty list, not null.
        String jsonStr = getPrefs(context).getString("accounts", null);
        if (jsonStr == null) {
            return new ArrayList<>(0);
        }
        return JSON.parseArray(jsonStr, UserInfoEntity.class);
    }

    /**
     * Gets the current user bound to the application.
     * 
     * @param context
     * @return the current user. Null if current user is a guest.
     */
    public synchronized UserInfoEntity getCurrentUser(Context context) {
        // Once cached, the current user is not reloaded from preferences; a saved uid of 0 leaves
        // it null, meaning guest.
        if (currentUser != null) {
            return currentUser;
        }
        int uid = getSavedUid(context);
        if (uid != 0) {
            currentUser = findAccount(context, uid);
            return currentUser;
        }
        return currentUser;
    }

    /**
     * Sets current user to another while not overwriting the previous account info.
     * 
     * @param uid
     */
    public synchronized void switchAccount(Context context, int uid) {
        // An unknown uid leaves both the current user and the saved uid unchanged.
        UserInfoEntity newUser = findAccount(context, uid);
        if (newUser != null) {
            currentUser = newUser;
            SharedPreferences prefs = getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("cur_uid", uid);
            editor.commit();
        }
    }

    /** Deletes an account from auto log in list. */
    public synchronized void removeAccount(Context context, int uid) {
        // The current account is never removed; the call does nothing for it.
        if (getCurrentUid(context) != uid) {
            List<UserInfoEntity> accounts = getAccounts(context);
            boolean deleted = false;
            Iterator<UserInfoEntity> it = accounts.iterator();
            while (it.hasNext()) {
                UserInfoEntity user = it.next();
                // Stops after the first match, so only one entry with that uid is removed.
                if (user.getUserid() == uid) {
                    it.remove();
                    deleted = true;
                    break;
                }
            }
            if (deleted) {
                /* write to local persistence */
                SharedPreferences prefs = getPrefs(context);
                SharedPreferences.Editor editor = prefs.edit();
                String jsonStr = JSON.toJSONString(accounts);
                Logger2.log("Accounts", "remove : " + jsonStr);
                editor.putString("accounts", jsonStr);
                editor.commit();
            }
        }
    }

    /**
     * Saves an user account to local storage and sets it as current user.<br/>
     * If the account is the same as one already stored, the old one will be replaced.
     * 
     * @param newAccount
     *            is the account to be saved. Can be null.
     */
    public synchronized void saveAccount(Context context, UserInfoEntity newAccount) {
        // A null account is ignored and the current user is not changed.
        if (newAccount == null) {
            return;
        }

        Logger2.logValue("Accounts", 3);

        /*
         * (1) Replace the old one only.
         */
        List<UserInfoEntity> oAllUserInfo = getAccounts(context);
        // An existing entry keeps its place; a new account goes to the front of the list.
        if (oAllUserInfo != null) {
            int tSize = oAllUserInfo.size();
            int pos = 0;
            for (; pos < tSize; pos++) {
                UserInfoEntity entityitem = oAllUserInfo.get(pos);
                if (entityitem.getUserid() == newAccount.getUserid()) {
                    oAllUserInfo.set(pos, newAccount);
                    break;
                }
            }

            // 没找到相同uid的user
            if (pos == tSize) {
                /* No saved account equals to the new one, add it. */
                oAllUserInfo.add(0, newAccount);
            }
        } else {
            oAllUserInfo = new ArrayList<UserInfoEntity>();
            oAllUserInfo.add(0, newAccount);
        }

        /* (2) Write to local persistence. */
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String jsonStr = JSON.toJSONString(oAllUserInfo);
        Logger2.log("Accounts", "addorreplace:" + jsonStr);
        editor.putString("accounts", jsonStr);
        // The saved account also becomes the current uid, both in preferences and in memory.
        editor.putInt("cur_uid", newAccount.getUserid());
        editor.commit();

        /* Current user equals to the new one. */
        currentUser = newAccount;
    }

    /**
     * Finds an account of specified user id.
     * 
     * @param uid
     *            to find.
     * @return the account. Null if not found.
     */
    public synchronized UserInfoEntity findAccount(Context context, int uid) {
        // uid 0 is treated as "no user" and never matches.
        List<UserInfoEntity> users = getAccounts(context);
        if (users != null && uid != 0) {
            for (UserInfoEntity user : users) {
                if (user.getUserid() == uid) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Saves the current user to local storage if possible.
     */
    public synchronized void saveCurrentUser(Context context) {
        if (currentUser != null) {
            saveAccount(context, currentUser);
        }
    }

    /**
     * Method for keeping track of KTV account info locally.
     * 
     * @param uid
     *            User ID
     * @param loginResult
     *            Login result
     * @param oAuthInfo
     *            A list of open auth info
     * @param userDetails
     *            Additional account details
     */
    public void updateAccount(Context context, int uid, LoginResultEntity loginResult,
            List<OAuthInfoEntity> oAuthInfo, ChorusDetail userDetails) {
        /* Performs data validation checks. */
        if ((loginResult == null || loginResult.userid == uid)
                && (oAuthInfo == null || oAuthInfo.size() <= 0 || oAuthInfo.get(0).userid == uid)
                && (userDetails == null || userDetails.getUserId() == uid)) {
            UserInfoEntity account = findAccount(context, uid);
            if (account == null) {
                // An unknown uid starts a blank record with userid 0 until login or profile data
                // fill it in.
                account = new UserInfoEntity();
            }
            if (loginResult != null) {
                account.setLoginInfo(loginResult);
            }
            if (oAuthInfo != null) {
                for (OAuthInfoEntity oAuthEntity : oAuthInfo) {
                    account.addOrReplaceOAuth(oAuthEntity);
                }
            }
            if (userDetails != null) {
                account.setUserProfile(userDetails);
            }

            // Saving also makes this account the current user.
            saveAccount(context, account);
        }
    }

    /**
     * Gets the state of the current user.
     * 
     * @return current user's state.
     */
    public synchronized AccountState getState() {
        if (currentUser == null) {
            return AccountState.GUEST;
        }
        // A logged-in user whose session fails the one-day margin check counts as EXPIRED.
        if (currentUser.isSessionInfoValid()) {
            return AccountState.NORMAL;
        }
        return AccountState.EXPIRED;
    }

    /**
     * Throws for a guest, since getCurrentUser then returns null; the refresh time is stored in
     * seconds.
     */
    public void refreshSession(Context context) {
        getCurrentUser(context).setSessionRefreshDate(System.currentTimeMillis() / 1000);
        saveCurrentUser(context);
    }

    /**
     * A refresh date of 0 makes isSessionInfoValid false in normal use, so getState reports
     * EXPIRED.
     */
    public void expireSession(Context context) {
        getCurrentUser(context).setSessionRefreshDate(0);
        saveCurrentUser(context);
    }

    /**
     * Returns the currently logged in user ID, or 0 for a guest.
     */
    public int getCurrentUid(Context context) {
        UserInfoEntity user = getCurrentUser(context);
        return user == null ? 0 : user.getUserid();
    }

    /** Gets the username of the current login user. */
    public String getCurrentUsername(Context context) {
        UserInfoEntity user = getCurrentUser(context);
        return user == null ? null : user.getUsername();
    }

    /** Gets the nick name of the current login user. */
    public String getCurrentNick(Context context) {
        UserInfoEntity user = getCurrentUser(context);
        return user == null ? null : user.getUsernick();
    }

    /** Gets the encrypted user ID of the current login user. */
    public String getCurrentEncryptUid(Context context) {
        UserInfoEntity user = getCurrentUser(context);
        return user == null ? null : user.getEncryptuserid();
    }

    private static SharedPreferences getPrefs(Context context) {
        // All account data lives in the private "Accounts" preferences file.
        return context.getSharedPreferences("Accounts", Context.MODE_PRIVATE);
    }

    private int getSavedUid(Context context) {
        return getPrefs(context).getInt("cur_uid", 0);
    }

    /**
     * Sends the previous uid in the "data" bundle under "old_user_id".
     */
    public static void sendAccountChangedBroadcast(int oldUid) {
        Bundle bundle = new Bundle();
        bundle.putInt("old_user_id", oldUid);
        Intent intent = new Intent(CUR_ACCOUNT_CHANGED_ACTION);
        if (bundle != null) {
            intent.putExtra("data", bundle);
        }
        AppContextHolder.appContext.sendBroadcast(intent);
    }

    /**
     * Holder class so the singleton is created on first use of getInstance.
     */
    static class SingletonHolder {
        static AccountManager INSTANCE = new AccountManager();
    }
}
