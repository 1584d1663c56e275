/*
 * Queues outgoing chat-message requests in a static list and sends them one at a time on a
 * background handler thread. enqueue appends a Bundle made by buildRequest and posts what 2. The
 * handler's what 2 reads the head request's type, posts that type as its own message and reposts 2
 * until the queue is empty. A type 6 message removes the head, sends it through ImClient, records
 * the result in the database and broadcasts ACTION_REQUEST_UPDATE. The static queue methods
 * synchronize on the class, and enqueue refuses requests until onCreate has created the handler.
 */
package com.pelmezo.ktvdaren.im;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.io.Serializable;
import java.util.LinkedList;

public class IMSendService extends Service {
    public static final String TAG = IMSendService.class.getSimpleName();
    public static final String ACTION_NEW_LOGIN = IMSendService.class.getName()+".newLogin";
    public static final String ACTION_STOP_SERVICE = IMSendService.class.getName()+".stopService";
    public static final String ACTION_REQUEST_UPDATE = IMSendService.class.getName() + "requestUpdate";
	
	private static volatile Looper looper;
	private static volatile SendHandler sendHandler;
	private static LinkedList<Bundle> pendingBundles;
	
	private static String EXTRA_TYPE = "request_type";
	private static String EXTRA_TAG = "request_tag";
	private static String EXTRA_DATA = "request_data";
	private static String EXTRA_RESULT = "request_result";
    
	/**
	 * Removes and returns the head request, or returns null when the queue is missing or empty.
	 */
	private static synchronized Bundle dequeue() {
		Bundle bundle = null;
		if (pendingBundles != null && !pendingBundles.isEmpty()) {
			bundle = pendingBundles.getFirst();
			pendingBundles.removeFirst();
		}
		return bundle;
	}
	
	/**
	 * Peeks at the head request's type without removing it, so the head stays queued until a type
	 * 6 message dequeues it. Returns 4 when there is nothing queued, which ends the what 2 loop in
	 * the handler.
	 */
	private static synchronized int dispatchNext() {
		int ret = 4;
		if (pendingBundles != null && !pendingBundles.isEmpty()) {
		    Bundle bundle = pendingBundles.getFirst();
            ChatMessage2 message = (ChatMessage2) getRequestData(bundle);
            Log.d(TAG, "消息内容：" + message.getBody());
			if (bundle != null) {
				ret = getRequestType(bundle);
			}
		}
		return ret;
	}
	
    /**
     * Removes every queued request whose type equals the given type and whose tag equals the given
     * tag; a null tag matches every tag.
     */
    public static synchronized void removeRequests(int type, String tag) {
        // After a removal, i is stepped back so the element that shifted into index i is still
        // checked.
        if (pendingBundles != null && !pendingBundles.isEmpty()) {
            Bundle bundle;
            boolean matched; 
            for (int i = 0; i < pendingBundles.size(); ++i) {
                bundle = IMSendService.pendingBundles.get(i);
                // requests are matched by type and, when one is given, by tag
                matched = type == getRequestType(bundle) && (tag == null || tag.equals(getRequestTag(bundle)));
                
                if (matched) {
                    IMSendService.pendingBundles.remove(i);
                    i--;
                }
            }
        }
	}
	
	/**
	 * The same Bundle is later copied into the result broadcast, so receivers get the type, tag
	 * and data back along with EXTRA_RESULT.
	 */
	public static Bundle buildRequest(int type, String tag, Serializable data) {
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_TYPE, type);
		bundle.putString(EXTRA_TAG, tag);
		bundle.putSerializable(EXTRA_DATA, data);
		return bundle;
	}
	
	/**
	 * 5 means the bundle is null or has no type; enqueue rejects such requests and the dispatch
	 * loop never posts them.
	 */
	public static int getRequestType(Bundle bundle) {
		int type = 5;
		if (bundle != null) {
			type = bundle.getInt(EXTRA_TYPE, 5);
		}
		return type;
	}
	
	/**
	 * A null bundle gives an empty string, but a bundle without a tag gives null, and a null tag
	 * matches every queued tag.
	 */
	public static String getRequestTag(Bundle bundle) {
		if (bundle == null) {
			return "";
		} else {
			return bundle.getString(EXTRA_TAG);
		}
	}
	
	/**
	 * The bundle must be non-null.
	 */
	public static Serializable getRequestData(Bundle bundle) {
		return bundle.getSerializable(EXTRA_DATA);
	}
	
    /**
     * Returns 2 when the handler does not exist yet or the request is null, 0 when the request has
     * no type (5), and 1 once it is queued. For example, enqueuing type 6 with tag "a" and replace
     * set first drops every queued type 6 request tagged "a". Removing any pending what 2 before
     * posting one keeps a single dispatch pass in flight.
     */
    public static synchronized int enqueue(Bundle request, boolean replace) {
        if (sendHandler != null && request != null) {
            int requestType = getRequestType(request);
            String requestTag = getRequestTag(request);
            if (requestType == 5) {
                return 0;
            }
            // With replace set, queued requests of the same type and tag are dropped so only the
            // newest one is kept.
            if (replace && (pendingBundles != null) && !pendingBundles.isEmpty()) {
                Bundle bundle;
                boolean matched;
                for (int i = 0; i < pendingBundles.size(); ++i) {
                    bundle = pendingBundles.get(i);
                    // requests are matched by type and, when one is given, by tag
                    matched = requestType == getRequestType(bundle) && (requestTag == null || requestTag.equals(getRequestTag(bundle)));
                    if (matched) {
                        pendingBundles.remove(i);
                        i--;
                    }//if
                }//for
            }//if
            if (pendingBundles == null) {
                pendingBundles = new LinkedList<Bundle>();
            }
            pendingBundles.addLast(request);
            Log.d(TAG,"***********");
            for (int i = 0; i < pendingBundles.size(); i++){
                ChatMessage2 chatMessage2 = (ChatMessage2) getRequestData(pendingBundles.get(i));
                Log.d(TAG, chatMessage2.getBody());
            }
            sendHandler.removeMessages(2);
            sendHandler.sendEmptyMessage(2);
            return 1;
        }//if
        return 2;
    }
	
    @Override
    public void onCreate() {
		super.onCreate();
		
		// Sends run on their own looper thread, so network and database work stays off the main
		// thread. The static looper and handler are overwritten each time the service is created.
		HandlerThread thread = new HandlerThread("IMSendServiceThread");
		thread.start();
		looper = thread.getLooper();
		sendHandler = new SendHandler(this, looper);
	}

    @Override
    public void onStart(Intent intent, int startId) {
		// ACTION_NEW_LOGIN becomes what 1 and ACTION_STOP_SERVICE becomes what 3. Any other action
		// posts what 0, which the handler has no case for.
		if (intent != null) {
			String intentAction = intent.getAction();
			Message message = sendHandler.obtainMessage();
			if (ACTION_NEW_LOGIN.equals(intentAction)) {
				message.what = 1;
			} else if (ACTION_STOP_SERVICE.equals(intentAction)) {
				message.what = 3;
			}
			
			sendHandler.sendMessage(message);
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
		// Quitting the looper ends the thread, and messages still pending in the handler are
		// dropped.
		looper.quit();
	}
	
    @Override
    public IBinder onBind(Intent intent) {
		// Binding is not supported; clients talk to this service only through intents and the
		// static queue methods.
		return null;
	}
	
	private static final class SendHandler extends Handler {
		IMSendService service;
		public SendHandler(IMSendService service, Looper looper) {
			super(looper);
			this.service = service;
		}

        @Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cancels pending send steps while leaving the queued requests in place.
			case 1:
				removeMessages(6);
				break;
			// Posts the head's type and then another what 2 behind it. Because what 6 runs before
			// that what 2, each pass sends one request and then looks at the next.
			case 2:
				int msgType = dispatchNext();
                Log.d(TAG,"IM 消息派发 ");
				if ( msgType!= 4) {
					if (msgType != 5 ) {
						sendEmptyMessage(msgType); 
					}
					sendEmptyMessage(2);
				}
				break;
			case 3:
				// Clears only handler messages; the static request queue keeps its contents.
				removeCallbacksAndMessages(null);
				service.stopSelf();
				break;
			case 6:
                Log.d(TAG,"IM 发送消息处理");
				// The request is removed before the state check, so a request skipped at that
				// check is dropped, not retried.
				Bundle bundle = dequeue();
				if (bundle != null) {
					Serializable data = getRequestData(bundle);
					if (data != null && data instanceof ChatMessage2) {
                        Log.d(TAG,"发送消息   "+((ChatMessage2)data).getBody());
						// only a message whose local send state is still 0 is sent
						ChatMessage2 current = IMDatabaseHelper.getMessageById(KtvDarenApplication.application, ((ChatMessage2)data).getMode());
						// getMode() is used as the database id. If the stored message exists and
						// its send state is no longer 0, nothing is sent and no broadcast goes
						// out.
						if (current != null && current.getSendState() != 0) {
							break;
						}
						ImHelper.dispatchAttach((ChatMessage2)data, service);
						int msgResult;
						msgResult = ImClient.getInstance().sendMessage((ChatMessage2)data, service);
						// A send result of 0 is stored as state 1; any other result is stored as
						// state 2.
						IMDatabaseHelper.markMessageRead(KtvDarenApplication.application, ((ChatMessage2)data).getMode(), (msgResult == 0 ? 1 : 2));
						ImHelper.dispatchDetach((ChatMessage2)data, service);
						Intent intent = new Intent();
						intent.putExtras(bundle);
						intent.putExtra(EXTRA_RESULT, msgResult);
						intent.setAction(ACTION_REQUEST_UPDATE);
						KtvDarenApplication.application.sendBroadcast(intent, null);
					}
                    Log.d(TAG,"IM 发送消息处理结束   "+((ChatMessage2)data).getBody());
				}
				break;
			}
		}
	}
}
