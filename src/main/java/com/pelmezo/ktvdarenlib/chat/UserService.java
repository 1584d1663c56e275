/*
 * Static helpers that call the HTTP user, attention and encryption services and keep contact data
 * in the local IM database. User lookups check IMDatabaseHelper first and fall back to
 * getUserInfoByIds, saving what the server returns. AvatarLoadTask builds on the same lookups to
 * find an owner's avatar off the main thread before passing the url to the shared image loader.
 * The ByCode attention methods first turn an encrypted code into a user number through
 * decryptValue, with 0 meaning failure throughout, and drafts are stored per signed-in account in
 * SharedPreferences.
 */
package com.pelmezo.ktvdarenlib.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdarenlib.XMLHandler.DecryptResultParser;
import com.pelmezo.ktvdarenlib.XMLHandler.EncStrParser;
import com.pelmezo.ktvdarenlib.XMLHandler.FriendInfoHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.Owned;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.network.NetworkManager;
import com.pelmezo.ktvdarenlib.response.FamilyListResponse;
import com.pelmezo.ktvdarenlib.util.JsonMapper;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

public class UserService {
	/**
	 * Returns null when the request fails or the reported total is 0 or less; otherwise returns
	 * the family list parsed from the JSON reply.
	 */
	public static List<FamilyStatistics> getFamilyUsers(int uid, int type, int p, int size) {
		List<FamilyStatistics> list = null;
		byte[] content = HttpHelper.get("http://s.karaoke-app.example/familyuser", new String[][]{{"uid", "" + uid}, {"type", "" + type}, {"p", "" + p}, {"size", "" + size}});
		if (content != null) {
			JsonMapper mapper = new JsonMapper();
			FamilyListResponse resp = new FamilyListResponse();
			// new String(content) decodes the bytes with the platform default charset.
			mapper.parse(resp, new String(content));
			if (resp.getTotal() > 0) {
				list = resp.getFamilies();
			}
		}
		return list;
	}
	
	public static ChatUser getUserInfoByIds(int userno, String ids) {
		ChatUser user = null;
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "IMService.aspx",
				new String[][]{{"op", "getuserinfobyids"}, {"ids", ids}, {"userno", Integer.toString(userno)}});
		if (result != null) {
			XmlParser<FriendInfoHandler> parser = new XmlParser<FriendInfoHandler>();
			FriendInfoHandler handler = parser.parse(new FriendInfoHandler(), result);
			
			// This may be null when the reply holds no user.
			user = handler.getFriendInfo();
		}
		
		return user;
	}
	
	@Deprecated
	public static ChatUser loadUserInfo(Context ctx, int userno, String mobile) {
		return loadUserInfoWithCache(ctx, userno, mobile, false);
	}
	
	/**
	 * With usable false, the cached contact is returned as it is, even when null or unusable; with
	 * usable true, only a usable contact is returned.
	 */
	public static ChatUser getCachedUser(Context apContext, String userCode, boolean usable) {
		ChatUser user = IMDatabaseHelper.getContact(apContext, userCode);
		if (usable && (user == null || !user.isUsable())) {
			user = null;
		}
		return user;
	}
	
	/**
	 * Unless forceUpdate is set, a usable cached contact is returned with no request; otherwise
	 * the server is asked, and any user it returns is saved before it is returned.
	 */
	public static ChatUser loadUserInfoWithCache(Context ctx, int userno, String mobile, boolean forceUpdate) {
		ChatUser user = null, cachedUser = null;
		
		if (!forceUpdate) {
			// an unusable cached user is still returned if the request fails
			cachedUser = IMDatabaseHelper.getContact(ctx, mobile);
			if (cachedUser != null && cachedUser.isUsable()) {
				user = cachedUser;
				return user;
			}
		}
		
		// A userno of 0 is replaced by the signed-in account's id, and stays 0 when no one is
		// signed in.
		if (userno == 0) {
			UserInfoEntity uInfo = AccountManager.getInstance().getCurrentUser(ctx);
			if (uInfo != null)
				userno = uInfo.getUserid();
		}
		user = getUserInfoByIds(userno, mobile);
		if (user != null) {
			user.setCircleId(mobile);
			IMDatabaseHelper.saveUserContact(ctx, user);
		} else {
			// On failure the cached contact is returned whether usable or not; it is null when
			// forceUpdate skipped the cache.
			user = cachedUser;
		}
		return user;
	}
	
	/**
	 * Uses the song's own avatar when one is set; otherwise it looks up the owner by owner name,
	 * which may go to the network, and stores the user it finds as the owner.
	 */
	public static ImageSource resolveSongSource(Context ctx, Owned song) {
		ImageSource avatar = song.getOwnerAvatar();
		if (avatar == null) {
			String mobile = song.getOwnerName();
			if (mobile != null && !"".equals(mobile)) {
				ChatUser user = loadUserInfo(ctx, 0, mobile);
				if (user != null) {
					song.setOwner(user);
					avatar = user.getAvatar();
				}
			}
		}
		return avatar;
	}
	
	@SuppressLint("NewApi")
	public static boolean processFirstEntry(Context ctx, String mobile, int type) {
		boolean handled = false;
		ArrayList<ChatMessage> contacts = IMDatabaseHelper.getContactsByType(ctx, type, mobile);
		if (contacts != null && contacts.size() != 0) {
			ChatMessage contact = contacts.get(0);
			if (contact != null) {
				handled = contact.handle(ctx);
			}
		}
		return handled;
	}
	
	/**
	 * Finds an owner's avatar url in the background, then requests the image; the ImageContainer
	 * is kept so that cancelling the task also cancels the image request.
	 */
	public static class AvatarLoadTask extends AsyncTask<Object, Object, Object> {

		private Context ctx;
		private Owned target;
		private ImageLoader.ImageListener listener;
		private ImageLoader.ImageContainer request;
		private String url;
		
		public AvatarLoadTask(Context ctx, Owned target, ImageLoader.ImageListener listener) {
			this.ctx = ctx;
			this.target = target;
			this.listener = listener;
		}
		
		@Override
		protected void onCancelled(Object result) {
			if (request != null) {
				request.cancelRequest();
			}
		}
		
		/**
		 * Starts the load on the parallel pool of AsyncTask, or requests the image at once when the
		 * avatar is known.
		 */
		@SuppressLint("NewApi")
		public void executeParallel(Object... params) {

			// A missing target is reported as an error at once, and the task is never started.
			if (target == null) {
				notifyFailure();
				return;
			}
			ImageSource avatar = target.getOwnerAvatar();
			if (avatar != null) {
				// A known avatar skips the background step entirely, so neither doInBackground nor
				// onPostExecute runs in this case.
				request = NetworkManager.getInstance().getImageLoader().get(avatar.getFullUrl(), listener);
			} else {
				// The listener gets an error callback before the background lookup starts, and
				// onPostExecute may still hand it a result afterwards.
				notifyFailure();
				// fall back to default behavior
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			}
		}
		
		protected Object doInBackground(Object... params) {
			// Looks first in the local contact cache only; if that gives no avatar,
			// resolveSongSource tries again and may also make the network lookup.
			ImageSource avatar = target.getOwnerAvatar();
			if (avatar == null) {
				String mobile = target.getOwnerName();
				if (mobile == null || "".equals(mobile)) {
					return null;
				}
				ChatUser user = IMDatabaseHelper.getContact(ctx, mobile);
				if (user != null) {
					target.setOwner(user);
					avatar = user.getAvatar();
				}
			}
			if (avatar == null) {
				avatar = resolveSongSource(ctx, target);
			}
			
			// A null url is reported to the listener in onPostExecute instead of being loaded.
			url = avatar == null ? null : avatar.getFullUrl();
			return null;
		}
		
		private void notifyFailure() {
			if (listener != null) {
				listener.onErrorResponse(null);
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// A task cancelled after the background step starts no image request.
			if (!isCancelled()) {
				if (url == null) {
					notifyFailure();
				} else {
					request = NetworkManager.getInstance().getImageLoader().get(url, listener);
				}
			}
		}
	}
	
	public static int deleteAttention(int userno, int muserno) {
		// Returns the code from the service reply, or 0 when the request or parse gives no result.
		int attentionId = 0;
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "AttentionService.aspx",
			new String[][]{{"op", "deleteattention"}, {"CurrentUserID", Integer.toString(userno)}, 
				{"AttentionUserID", Integer.toString(muserno)}, {"GroupID", "0"}});
		
		if (result != null) {
			XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
			ResultStrHandler handler = parser.parse(new ResultStrHandler(), result);
			
			CodeName res = handler.getResult();
			if (res != null) {
				attentionId = res.getCode();
			}
		}
		return attentionId;
	}
	
	public static int deleteAttentionByCode(int userNo, String code) {
		int uno;
		
		// A code that cannot be decrypted to a nonzero number returns 0 here, and no delete
		// request is sent.
		uno = decryptValue(code);
		if (uno == 0) {
			return 0;
		}
		return deleteAttention(userNo, uno);
	}
	
	public static int addAttention(int addFriendUserID, int attendUserID) {
		int friendId = 0;
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "AttentionService.aspx",
			new String[][]{{"op", "insertattention"}, {"AddUserID", Integer.toString(addFriendUserID)}, 
				{"AttentionUserID", Integer.toString(attendUserID)}, {"GroupID", "0"}});
		if (result != null) {
			XmlParser<ResultStrHandler> parser = new XmlParser<ResultStrHandler>();
			ResultStrHandler handler = parser.parse(new ResultStrHandler(), result);
			
			CodeName res = handler.getResult();
			if (res != null) {
				friendId = res.getCode();
			}
		}
		return friendId;
	}
	
	public static int addAttentionByCode(int userNo, String encryptedFriendId) {
		int uno;
		// As with deletion, a failed decrypt returns 0 before any insert request is made.
		uno = decryptValue(encryptedFriendId);
		if (uno == 0) {
			return 0;
		}
		return addAttention(userNo, uno);
	}
	
	public static String getEncryptUserId(Context ctx, int userId) {
		String encryptId = null;
		UserInfoEntity user = AccountManager.getInstance().findAccount(ctx, userId);
		if (user != null) {
			encryptId = user.getEncryptuserid();
		}
		return encryptId;
	}
	
	/**
	 * Returns the service's encrypted string for the number, or null when the request fails or the
	 * string is empty.
	 */
	public static String encryptValue(int userno) {
		String code = null;
				
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "AgreementService.aspx",
			new String[][]{{"op", "getencrypt"}, {"val", Integer.toString(userno)}});
		if (result != null) {
			XmlParser<EncStrParser> parser = new XmlParser<EncStrParser>();
			EncStrParser handler = parser.parse(new EncStrParser(), result);
			
			code = handler.getEncryptedString();
			if (code == null || "".equals(code)) {
				code = null;
			}
		}
		
		return code;
	}
	
	/**
	 * Sends the code to the decrypt operation and parses the returned text as an int; a failed
	 * request, empty text or non-numeric text all give 0.
	 */
	public static int decryptValue(String code) {
		int uno = 0;
		
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "AgreementService.aspx",
			new String[][]{{"op", "getdecrypt"}, {"val", code}});
		if (result != null) {
			XmlParser<DecryptResultParser> parser = new XmlParser<DecryptResultParser>();
			DecryptResultParser handler = new DecryptResultParser();
			parser.parse(handler, result);
			
			String textualId = handler.getDecryptedText();
			if (textualId != null && !"".equals(textualId)) {
				try {
					uno = Integer.parseInt(textualId);
				} catch (NumberFormatException e) {
				}
			}
		}
		
		return uno;
	}
	

	@TargetApi(11)
	public static void cleanupCache() {
		AsyncTask<Void, Void, Void> task = new CacheCleanupTask();
		try {
			// executeOnExecutor exists only from API 11, so older versions use plain execute; any
			// exception from starting the task is only printed.
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
			} else {
				task.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveDraft(Context ctx, int uid, CharSequence content) {
		int currentUid = AccountManager.getInstance().getCurrentUid(ctx);
		if (currentUid != 0) {
			// Each signed-in account has its own preferences file, with one key per uid; with no
			// signed-in account (current uid 0), nothing is saved.
			SharedPreferences prefs = ctx.getSharedPreferences("im_draft" + currentUid, 0);
			SharedPreferences.Editor editor = prefs.edit();
			if (TextUtils.isEmpty(content)) {
				// Putting null removes the key, so loadDraft then returns null for an empty draft.
				editor.putString("draft" + uid, null);
			} else {
				editor.putString("draft" + uid, content.toString());
			}
			// commit writes to storage synchronously on the calling thread.
			editor.commit();
		}
	}
	
	public static CharSequence loadDraft(Context ctx, int uid) {
		String content = null;
		
		int currentUid = AccountManager.getInstance().getCurrentUid(ctx);
		if (currentUid != 0) {
			SharedPreferences prefs = ctx.getSharedPreferences("im_draft" + currentUid, 0);
			// Returns null when no account is signed in or when no draft is stored for uid.
			content = prefs.getString("draft" + uid, null);

		}
		
		return content;
	}
}
