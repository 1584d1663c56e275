/*
 * Runs an IM client on a background handler thread. It logs in, polls for new messages, filters
 * them, stores them in batches, and broadcasts unread-count, chat-list and notification updates.
 * Intents reaching onStart become handler messages. What 1 logs in and, on success, starts the
 * self-repeating what 2 poll and what 3 refresh; on failure it retries after
 * ImHelper.retryDelay(retryCount). The poll delay comes from ImHelper.sleepInterval, based on the
 * static idleCount, noUnread and uiForeground values. Bound clients add ChatFilter entries through
 * LocalBinder, and each polled message must pass every registered filter before it is stored.
 */
package com.pelmezo.ktvdaren.im;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pelmezo.ktvdarenlib.chat.ChatKey;
import com.pelmezo.ktvdarenlib.chat.ChatUpdater;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.chat.MessageFilter;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.util.ServerTimeSync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class IMService extends Service {
    public static final String TAG = IMService.class.getSimpleName();

    public static final String ACTION_NEW_LOGIN = IMService.class.getName()+".newLogin";
    public static final String ACTION_IM_PULL_INTERVAL = IMService.class.getName()+".imPullInterval";
    public static final String ACTION_SYS_PULL_INTERVAL = IMService.class.getName()+".sysPullInterval";
    public static final String ACTION_UPDATE_CHAT_INFO = IMService.class.getName()+".updateChatInfo";
    public static final String ACTION_STOP_SERVICE = IMService.class.getName()+".stopService";
    public static final String ACTION_TIMED_SLEEP = IMService.class.getName()+".timedSleep";
    public static final String ACTION_UI_FOREGROUND = IMService.class.getName()+".uiForeground";
    
    public static final String ACTION_CHATS_UPDATE = IMService.class.getName() + ".chatsUpdate";
    public static final String ACTION_UNREAD_COUNT_UPDATE = IMService.class.getName() + ".unreadMsgCountUpdate";
    public static final String ACTION_NOTIFICATIONS_UPDATE = IMService.class.getName() + ".notificationsUpdate";

	@Override
    public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("IMServiceThread");
		thread.start();
		
		looper = thread.getLooper();
		handler = new ServiceHandler(this, looper);
		
		// The LegacyMsgFilter is registered under its own key, so it filters every poll unless a
		// client removes it, for example through removeListener(null).
		listeners.put(defaultListener.getKey(), defaultListener);
		retryCount = 0;
	}

    @Override
    public void onStart(Intent intent, int startId) {
		if (intent != null) {
			String intentAction = intent.getAction();
			Message message = handler.obtainMessage();
			if (ACTION_NEW_LOGIN.equals(intentAction)) {
				message.what = 1;
			} else if (ACTION_SYS_PULL_INTERVAL.equals(intentAction)) {
				message.what = 4;
				// The interval is in milliseconds, with 600000 (ten minutes) used when no extra is
				// given.
				message.arg1 = intent.getIntExtra("interval", 600000);
			} else if (ACTION_STOP_SERVICE.equals(intentAction)) {
				message.what = -1;
			} else if (ACTION_UPDATE_CHAT_INFO.equals(intentAction)) {
				message.what = 5;
				// A missing target id becomes "", and the chatForm and chatId defaults (-1 and 0)
				// make what 5 skip the request.
				message.obj = intent.getStringExtra("chatTargetId");
				if (message.obj == null) {
					message.obj = "";
				}
				message.arg1 = intent.getIntExtra("chatForm", -1);
				message.arg2 = intent.getIntExtra("chatId", 0);
			} else if (ACTION_TIMED_SLEEP.equals(intentAction)) {
				// sleepUntil is set even for a delay of 0 or less, but then it already lies in the
				// past and no message is posted. For example, a delay of 5000 blocks the handler
				// thread for about five seconds.
				long delay = intent.getLongExtra("sleepTimeOut", 0);
				if (delay <= 0) {
					message = null;
				} else {
					message.what = 6;
				}
				sleepUntil = delay + SystemClock.elapsedRealtime();
			} else if (ACTION_UI_FOREGROUND.equals(intentAction)) {
				boolean uiForeground = intent.getBooleanExtra("isIMUIForeground", false);
				message.what = 7;
				message.arg1 = (uiForeground ? 1 : 0);
			}
			
			if (message != null)
			handler.sendMessage(message);
		}
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		onStart(intent, startId);
		return START_STICKY;
	}
	
    @Override
    public void onDestroy() {
		super.onDestroy();
		looper.quit();
	}
	
    @Override
    public IBinder onBind(Intent intent) {
		// Returns the LocalBinder so in-process clients can register chat filters.
		return binder;
	}
	
	/**
	 * Each filter has a key and decides whether a polled message is kept.
	 */
	public interface ChatFilter {
		public String getKey();
        public boolean accept(ChatMessage2 message);
	}
	
	public class LocalBinder extends Binder {
		/**
		 * A listener with a null key is ignored, and a second listener with the same key replaces
		 * the first.
		 */
		public void addListener(ChatFilter listener) {
			String key = listener.getKey();
            if (key != null) {
            	listeners.put(key, listener);
            }
		}
		
		public void removeListener(String key) {
			// A null key clears every filter, including the default one.
			if (key == null) {
				listeners.clear();
			} else {
				listeners.remove(key);
			}
		}
		
		public ChatFilter getListener(String key) {
			if (key == null) return null;
			
			return listeners.get(key);
		}
	}
	
	private static final class ServiceHandler extends Handler {
		final IMService service;
		public ServiceHandler(IMService service, Looper looper) {
			super(looper);
			this.service = service;
		}

        @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				removeCallbacksAndMessages(null);
				service.stopSelf();
				break;
			case 1:
                Log.d(TAG,"IM:login");
				// Pending poll and refresh messages are removed first, so a new login does not
				// start a second copy of either loop.
				removeMessages(2);
				removeMessages(3);
                ServerTimeSync.sync("http://im.service.example");
                idleCount = 0;
                noUnread = false;
                uiForeground = false;
                ImHelper.resetCachedLimit();
				// On success the retry count resets, the unread count is broadcast, and the poll
				// and refresh loops start at once.
				if (ImClient.getInstance().init(service)) {
					retryCount = 0;
					int messageCount = IMDatabaseHelper.getUnreadTotal(service);
					Intent spamIntent = new Intent(ACTION_UNREAD_COUNT_UPDATE);
					ImHelper.setMode(messageCount);
					service.sendBroadcast(spamIntent);
					sendEmptyMessage(2);
					sendEmptyMessage(3);
				} else {
					retryCount += 1;
					sendEmptyMessageDelayed(1, ImHelper.retryDelay(retryCount));
				}
				break;
			case 2:
				ChatKey chat = ImClient.getInstance().getSession();
				// With no session, the poll loop stops and login is retried.
				if (chat == null) {
					removeMessages(2);
					sendEmptyMessage(1);
				} else {
					List<ChatMessage2> messages = new ArrayList<ChatMessage2>();
					ImClient.getInstance().pollMessages(service, messages);
					final boolean noUnreadOld = noUnread;
					// When the unread state changes from none to some, idleCount resets so polling
					// speeds up again.
					noUnread = (ImHelper.getCachedLimit(service) <= 0);
					if (noUnreadOld && !noUnread) {
						idleCount = 0; // has unread, reset limit count
					}
					// 轮询
					if (messages.size() == 0) {
						// idleCount counts polls in a row that returned nothing, before filtering,
						// and it feeds the sleep interval.
						idleCount += 1;
					} else {
						idleCount = 0;
					}
					long sleepDelay = ImHelper.sleepInterval(noUnread, uiForeground, idleCount);
					// The next poll is scheduled before the messages are processed. It uses a copy
					// because the handler recycles msg after handleMessage returns.
					sendMessageDelayed(Message.obtain(msg), sleepDelay);
					// filters
					Iterator<ChatMessage2> iterator = messages.iterator();
					while (iterator.hasNext()) {
						ChatMessage2 item = iterator.next();
						if (!service.passesFilters(item)) {
							iterator.remove();
						}
					}
					
					// messages are stored in batches, pausing between batches
					int totalSize = messages.size();
					if (messages.size() > 0) {
						final int BATCH_SIZE = 50;
						int pos = 0;
						ArrayList<ChatMessage2> messagesSeg = new ArrayList<ChatMessage2>();
						do {
							messagesSeg.clear();
							for (; pos < totalSize && messagesSeg.size() < BATCH_SIZE; ++pos) {
								messagesSeg.add(messages.get(pos));
							}
							int[][] arsp = new int[1][];
							final boolean success = ChatUpdater.updateChat(
									service,
                                    chat.getId(),
									chat.getName(),
									chat.getPath(),
									messagesSeg,
									arsp,
									defaultSource);
							if (success) {
								int messageCount = IMDatabaseHelper.getUnreadTotal(service);
								Intent spamIntent = new Intent(ACTION_UNREAD_COUNT_UPDATE);
								ImHelper.setMode(messageCount);
								service.sendBroadcast(spamIntent);
                                int[] chatIds = arsp[0];
								Intent intent = new Intent(ACTION_CHATS_UPDATE);
								intent.putExtra("sendBy", "IMMessageHandler:process received msg finished, chat updating needed");
								if (chatIds != null) {
									intent.putExtra("chatIds", chatIds);
								}
								service.sendBroadcast(intent, null);
							}
							if (pos != totalSize) {
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						} while (true);
					}
				}
				break;
			case 3:
				// The refresh reschedules itself before the registration check, so it keeps
				// running every sysPullInterval even when the client is not registered.
				sendMessageDelayed(Message.obtain(msg), sysPullInterval);
				if (ImClient.getInstance().isRegistered(service)) {
					int messageCount = IMDatabaseHelper.getUnreadTotal(service);
					Intent spamIntent = new Intent(ACTION_UNREAD_COUNT_UPDATE);
					ImHelper.setMode(messageCount);
					service.sendBroadcast(spamIntent);
					// for chat list update
					{
						Intent intent = new Intent(ACTION_CHATS_UPDATE);
						service.sendBroadcast(intent);
					}
					// for notification update
					{
						Intent intent = new Intent(ACTION_NOTIFICATIONS_UPDATE);
						service.sendBroadcast(intent);
					}
				}
				break;
			case 4:
				// An interval of 0 falls back to ten minutes. The new value applies from the next
				// what 3 reschedule.
				sysPullInterval = msg.arg1 == 0 ? (10 * 60 * 1000) : msg.arg1;
				break;
			case 5:
				int chatForm = msg.arg1;
				int chatId = msg.arg2;
				String chatTargetId = (String)msg.obj;
				// The update runs only when all three values were supplied. A chat-list broadcast
				// for that single chat goes out only if processFirstEntry reports true.
				if (chatId != 0
						&& !"".equals(chatTargetId)
						&& chatForm != -1) {
					if (UserService.processFirstEntry(service, chatTargetId, chatForm)) {
						Intent intent = new Intent(ACTION_CHATS_UPDATE);
						intent.putExtra("sendBy", "ImService:Update chat info requested");
						intent.putExtra("chatIds", new int[] { chatId });
						service.sendBroadcast(intent);
					}
				}
				break;
			case 6:
				// Blocks the handler thread in one-second steps until sleepUntil, so polling and
				// every other message wait behind it.
				if (SystemClock.elapsedRealtime() < sleepUntil) {
					while (SystemClock.elapsedRealtime() < sleepUntil) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			case 7:
				final boolean uiForegroundOld = uiForeground;
				uiForeground = (msg.arg1 == 1);
				// Coming to the foreground cancels the pending delayed poll and polls at once with
				// a reset idle count. Going to the background only resets the count.
				if (uiForeground && !uiForegroundOld) {
					removeMessages(2);
					idleCount = 0;
					sendEmptyMessage(2);
				} else if (!uiForeground && uiForegroundOld) {
					idleCount = 0;
				}
				break;
			}
		}
	}
	
	/**
	 * Written from onStart on the main thread and read on the handler thread.
	 */
	private static volatile long sleepUntil;
	
	private volatile Looper looper;
    private volatile ServiceHandler handler;
	private LocalBinder binder = new LocalBinder();
	private final ConcurrentHashMap<String, ChatFilter> listeners = new ConcurrentHashMap<String, IMService.ChatFilter>();
	private final ChatFilter defaultListener = new LegacyMsgFilter(this);
	
	/**
	 * These counters are static, so they are shared across service instances, and they are reset
	 * by what 1.
	 */
	private static int idleCount;
	private static boolean noUnread = false;
	private static boolean uiForeground = false;
	private static int retryCount = 0;
	
	private static long sysPullInterval = 10 * 60 * 1000;

	private static MessageFilter defaultSource = new ServerCommandHandler();
	
	/**
	 * Returns false at the first filter that rejects the message, and true when no filter is
	 * registered.
	 */
	private boolean passesFilters(ChatMessage2 message) {
		if (!listeners.isEmpty()) {
			Iterator<ChatFilter> iterator = listeners.values().iterator();
			while (iterator.hasNext()) {
				ChatFilter filter = iterator.next();
				if (!filter.accept(message)) {
					return false;
				}
			}
		}
		return true;
	}
}
