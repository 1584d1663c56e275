/*
 * Receives callbacks from the MiPush SDK and forwards each one as an Android Message to the
 * registrar returned by KtvDarenApplication: command results go as CMD_MSG and pushed messages as
 * PUSH_MSG, while LocationBroadcaster sends LOCATION_MSG. PushHandler.handleMessage dispatches on
 * those codes. After a successful register it sets the current user's id as an alias and
 * subscribes to the all-users topic. For a pushed message it opens MainActivity with extras built
 * by PushIntentBuilder, unless it should be suppressed while the app is in front. Area topic
 * changes are held in isLocated until isRegistered is also set, so location and registration may
 * arrive in either order.
 */
package com.pelmezo.ktvdaren.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.MainActivity;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是消息接受的广播类 包括接受服务端返回的内容，比如 对应的注册消息等 接受小米推送服务器端发送的消息包括透传，和推送消息
 */
public class MiMessageReceiver extends PushMessageReceiver {
	private static final String PKG_NAME = "com.pelmezo.ktvdaren";
	/**
	 * Used both as the log tag and as the action of the notification Intent.
	 */
	public static final String PUSH_EVENT = PKG_NAME+".mipush";
	/**
	 * The what codes that handleMessage checks; their values must stay distinct.
	 */
	public static final int CMD_MSG = 1;
	public static final int PUSH_MSG = 2;
	public static final int LOCATION_MSG = 3;
	public static final String LOCATION_TOPICS = "bd_location_svc";
	/**
	 * Latest values seen by the callbacks; each callback overwrites only the fields its command or
	 * message carries.
	 */
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mAlias;
	private String mTopic;
	private String mStartTime;
	private String mEndTime;
	private Context mContext;
	public static PushHandler miHandler = null;

	/**
	 * 校验调用结果。
	 */
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v(PUSH_EVENT, "onCommandResult is called. " + message.toString());

		mContext = context;

		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();

		// With null arguments these fields stay unchanged, but the result code is still recorded
		// and the message is still forwarded.
		if (arguments != null) {
			// The argument count must match exactly: one for register, alias and topic commands,
			// two (start and end) for accept-time.
			if ("register".equals(command) && arguments.size() == 1) {
				mRegId = arguments.get(0);
			} else if (("set-alias".equals(command) || "unset-alias"
					.equals(command)) && arguments.size() == 1) {
				mAlias = arguments.get(0);
			} else if ((MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command) || MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC
					.equals(command)) && arguments.size() == 1) {
				mTopic = arguments.get(0);
			} else if ("accept-time".equals(command) && arguments.size() == 2) {
				mStartTime = arguments.get(0);
				mEndTime = arguments.get(1);
			}
		}
		mResultCode = message.getResultCode();
		mReason = message.getReason();

		// The original command message travels as obj; handleCommandResult reads the command and
		// result code from it.
		Message msg = Message.obtain();
		msg.what = CMD_MSG;
		msg.obj = message;
		KtvDarenApplication.getPushRegistrar().sendMessage(msg);
	}

	/**
	 * 接收服务器的推送消息， 主要有两种消息 通知栏消息 透传消息
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		Log.v(PUSH_EVENT, "onReceiveMessage is called. " + message.toString());
		mContext = context;
		mMessage = message.getContent();
		// A topic takes precedence over an alias; if both are empty, neither field changes.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}

		Message msg = Message.obtain();
		msg.what = MiMessageReceiver.PUSH_MSG;
		msg.obj = message;
		KtvDarenApplication.getPushRegistrar().sendMessage(msg);
	}

	/**
	 * 这里写推送消息的intent构建逻辑
	 */
	private static class PushIntentBuilder {
		/**
		 * 解析推送内容的JSON，按type构建跳转Intent，无法识别时返回null
		 */
		private static Intent parseIntent(String jsonStr) {
			Intent intent = new Intent();
			try {
				JSONObject json = new JSONObject(jsonStr);
				String type = json.optString("type");

				// optString yields "" for a missing type, so a message with no type produces no
				// Intent.
				if (TextUtils.isEmpty(type))
					return null;

				intent.putExtra("type", type);

				// A non-numeric type such as "abc" makes parseInt throw NumberFormatException,
				// which the JSONException catch below does not handle.
				switch (Integer.parseInt(type)) {
				case 0:
					String title = json.optString("title");
					String url = json.optString("url");
					intent.putExtra("title", title);
					intent.putExtra("url", url);
					break;
				case 1:
					String activityid = json.optString("activityid");
					intent.putExtra("activityid", activityid);
					break;
				case 2:
					String userid = json.optString("userid");
					String nickname = json.optString("nickname");
					intent.putExtra("userid", userid);
					intent.putExtra("nickname", nickname);
					break;
				case 3:
					String musicid = json.optString("musicid");
					intent.putExtra("musicid", musicid);
					break;
				case 4:
					String storeid = json.optString("storeid");
					intent.putExtra("storeid", storeid);
					break;
				// These types carry only the type extra. Type 8 and any unlisted value fall to
				// default and yield null.
				case 5:
				case 6:
				case 7:
				case 10:
				case 11:
					break;
				case 9:
					String versionid = json.optString("versionid");
					intent.putExtra("versionid", versionid);
					break;
				default:
					return null;
				}

			} catch (JSONException e) {
				Log.d(PUSH_EVENT, "推送消息解析出错");
				e.printStackTrace();
				return null;
			}
			return intent;
		}

		public static Intent buildNotificationIntent(MiPushMessage message) {
			// The content is wrapped in braces, so it must be an object body without braces. For
			// example, "type":"1","activityid":"42" becomes an Intent with type "1" and activityid
			// "42".
			String jsonStr = "{" + message.getContent() + "}";
			Intent intent = parseIntent(jsonStr);
			// Display extras are added only when parsing succeeded; on null, handleNotification
			// starts nothing.
			if (intent != null) {
				intent.putExtra("msgTitle", message.getTitle());
				intent.putExtra("msgDigest", message.getDescription());
				intent.putExtra("notifyType", message.getNotifyType());
				intent.putExtra("isNotified", message.isNotified());
			}

			return intent;
		}

	}
	
	/**
	 * PushHandler 这里是消息处理的 把后台传过来的消息 转化为可操作的状态消息
	 * 	     			总的来说 把返回的状态设置到调用的地方				
	 *                  这里还负责对应回调以及通知的发出
	 */
	public static class PushHandler extends Handler {
		/**
		 * isLocated is set by LOCATION_MSG and cleared once topics are updated; isRegistered is
		 * only ever set to true here.
		 */
		private boolean isLocated = false;
		private boolean isRegistered = false;
		private Context context;
		private static PushHandler instance = null;
		String oldArea;
		String newArea;

		private PushHandler(Context context) {
			this.context = context;
		}

		/**
		 * Lazily created singleton; the context from the first call is kept and later contexts are
		 * ignored.
		 */
		public static PushHandler getInstance(Context context) {
			if (instance == null) {
				instance = new PushHandler(context);
			}
			return instance;
		}

		@Override
		public void handleMessage(Message msg) {
			// The three checks are independent, and updateAreaTopics runs after every message. A
			// register result arriving after a location therefore applies the pending area change.
			if (msg.what == PUSH_MSG) {
				MiPushMessage message = (MiPushMessage) msg.obj;
				if (message != null) {
					// Notification消息在此处处理
					handleNotification(message);
				}
			}

			if (msg.what == CMD_MSG) {
				handleCommandResult((MiPushCommandMessage) msg.obj);
			}

			if (msg.what == LOCATION_MSG) {
				isLocated = true;
				Bundle bundle = msg.getData();
				// Only the latest pair is kept; a second LOCATION_MSG before registration replaces
				// the first.
				oldArea = bundle.getString("oldArea");
				newArea = bundle.getString("newArea");
			}

			/* 自动订阅区域。 */
			updateAreaTopics();
		}

		private void updateAreaTopics() {
			Log.d(PUSH_EVENT, "isRegister = " + isRegistered + ", isLocated = "
					+ isLocated);

			// Example: oldArea "A " and newArea "B" trim to "A" and "B", so "A" is unsubscribed
			// and "B" subscribed. If both trim to "B", only the subscribe runs.
			if (isRegistered && isLocated) {
				String oldAreaTrim = oldArea;
				if (oldAreaTrim != null) {
					oldAreaTrim = oldAreaTrim.trim();
				}

				String newAreaTrim = newArea;
				if (newAreaTrim != null) {
					newAreaTrim = newArea.trim();
				}

				if (oldAreaTrim != null && oldAreaTrim.length() != 0) {
					if (!oldAreaTrim.equals(newAreaTrim)) {
						unsubscribeTopic(oldAreaTrim, null);
					}
				}

				if (newAreaTrim != null) {
					if (0 != newAreaTrim.length()) {
						subscribeTopic(newAreaTrim, null);
					}
				}

				// Cleared so later messages do not reapply the same change; oldArea and newArea
				// keep their values.
				isLocated = false;
			}
		}

		/**
		 * 这里处理notification消息
		 * @param message
		 */
		private void handleNotification(MiPushMessage message) {
			Map<String, String> extra = message.getExtra();
			// Suppressed only when extra notify_foreground is exactly "0" and the app is on top; a
			// missing extra or any other value proceeds.
			if (null != extra
					&& "0".equals(extra.get("notify_foreground"))
					&& isPackageOnTop(PKG_NAME)) {
				Log.d(PUSH_EVENT, "不处理Notification消息");
			} else {
				Intent intent = PushIntentBuilder.buildNotificationIntent(message);
				Log.d(PUSH_EVENT, "处理Notification消息");
				if (intent != null) {
					Log.d(PUSH_EVENT, "移动练歌房Notification跳转");
					// The explicit class routes the Intent to MainActivity; NEW_TASK is required
					// when context is not an Activity.
					intent.setAction(PUSH_EVENT);
					intent.setClass(context, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		}

		public void setAccount(String account, String category) {
			// Passes account and category straight through as the two registerPush arguments; the
			// register result later arrives via onCommandResult as CMD_MSG.
			MiPushClient.registerPush(KtvDarenApplication.application, account, category);
		}

		public void unsetAlias(String account, String category) {
			MiPushClient.unsetAlias(KtvDarenApplication.application, account,
					category);
		}

		public void subscribeTopic(String topic, String category) {
			MiPushClient.subscribe(KtvDarenApplication.application, topic, category);
		}

		public void unsubscribeTopic(String topic, String category) {
			MiPushClient.unsubscribe(KtvDarenApplication.application, topic, category);
		}

		public void setAlias(String alias, String category) {
			MiPushClient.setAlias(KtvDarenApplication.application, alias, category);
		}

		public void setAcceptTime(int stH, int stM, int edH, int edM,
				String category) {
			MiPushClient.setAcceptTime(KtvDarenApplication.application, stH, stM, edH,
					edM, category);
		}

		/**
		 * Both checks query the SDK's current list on each call.
		 */
		public boolean hasTopic(String topic) {
			return MiPushClient.getAllTopic(KtvDarenApplication.application)
					.contains(topic);
		}

		public boolean hasAlias(String aliasId) {
			return MiPushClient.getAllAlias(KtvDarenApplication.application)
					.contains(aliasId);
		}

		/**
		 * Sets the flag without calling updateAreaTopics, so a pending area change waits for the
		 * next handled message.
		 */
		public void markRegistered() {
			isRegistered = true;
		}

		/**
		 * 处理命令结果，注册成功后统一设置别名和订阅号
		 * 
		 * @param message
		 */
		private void handleCommandResult(MiPushCommandMessage message) {
			String command = message.getCommand();
			long resultCode = message.getResultCode();

			// On success the alias is the user id as a decimal string, e.g. 1024 gives "1024". It
			// is set only if not already present, and the "所有用户" topic is likewise subscribed only
			// once.
			if ("register".equals(command)) {
				if (resultCode == ErrorCode.SUCCESS) {
					// 注册成功设置标识
					isRegistered = true;

					// Topics are read here only to log them.
					List<String> topics = MiPushClient.getAllTopic(KtvDarenApplication.application);
					
					if (topics != null) {
						for(int n=0;n < topics.size();n++){
							Log.d("Topics", topics.get(n));
						}
					}
					
					UserInfoEntity uinfo = AccountManager.getInstance()
							.getCurrentUser(KtvDarenApplication.application);
					if (uinfo != null) {
						int userid = uinfo.getUserid();
						Log.d(PUSH_EVENT, "开始设置别名和订阅号");					
						if (!KtvDarenApplication.getPushRegistrar().hasAlias(userid + "")) {
							setAlias(userid + "", null);
						}else{
							Log.d(PUSH_EVENT, userid+"该别名已经被设置");
						}
					}
					
					if (!KtvDarenApplication.getPushRegistrar().hasTopic("所有用户")) {
						subscribeTopic("所有用户", null);
					}else{
						Log.d(PUSH_EVENT,"所有用户该订阅已经被设置");
					}
				} else {
					Log.d(PUSH_EVENT, "注册失败");
				}
			}

			// 设置别名返回的结果
			if ("set-alias".equals(command)) {
				if (resultCode == ErrorCode.SUCCESS) {
					Log.d(PUSH_EVENT, "设置别名成功");
				} else {
					Log.d(PUSH_EVENT, "设置别名失败");
				}
			}

			// 设置订阅号返回的结果
			if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
				if (resultCode == ErrorCode.SUCCESS) {
					Log.d(PUSH_EVENT, "设置订阅号成功");
				} else {
					Log.d(PUSH_EVENT, "设置订阅号失败");
				}
			}

			// 设置取消别名返回的结果
			if ("unset-alias".equals(command)) {
				if (resultCode == ErrorCode.SUCCESS) {
					Log.d(PUSH_EVENT, "撤销别名成功");
				} else {
					Log.d(PUSH_EVENT, "撤销别名失败");
				}
			}

			// These branches only log: unlisted result codes print nothing beyond the message and
			// registration id.
			if (message != null) {
				Log.v(PUSH_EVENT, message.toString());
				Log.v(PUSH_EVENT, "" + MiPushClient.getRegId(KtvDarenApplication.application));
				if (resultCode == 70000002L) {
					Log.v(PUSH_EVENT, "push连接的认证失败");
				} else if (resultCode == 70000004L) {
					Log.v(PUSH_EVENT, "push内部状态错误，遇到此类错误请联系开发人员");
				} else if (resultCode == 70000003L) {
					Log.v(PUSH_EVENT, "客户端的发给PUSH通道的消息格式不合法");
				} else if (resultCode == 70000001L) {
					Log.v(PUSH_EVENT, "由于网络原因导致的push连接失败");
				} else if (resultCode == ErrorCode.SUCCESS) {
					Log.v(PUSH_EVENT, "接入push成功");
				}
			}
		}

		/**
		 * 检查应用是否在前台运行。
		 */
		private boolean isPackageOnTop(String pkgName) {
			// Looks only at the first entry from getRunningTasks, which Android orders most recent
			// first. It returns true if that task's top or base activity belongs to pkgName, and
			// false when the list is empty.
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			Iterator<ActivityManager.RunningTaskInfo> iter = am.getRunningTasks(Integer.MAX_VALUE)
					.iterator();
			if (iter.hasNext()) {
				ActivityManager.RunningTaskInfo info = iter.next();
				return info.topActivity.getPackageName().equals(pkgName)
						|| info.baseActivity.getPackageName().equals(pkgName);
			}
			else{
				return false;
			}
		}
	}
}
