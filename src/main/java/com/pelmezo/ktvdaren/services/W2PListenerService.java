/*
 * Links a paired wearable to the phone's set-top-box session. Commands arrive as Wearable messages
 * whose path names the action, and onMessageReceived maps each one to a CallbackAdapter call or a
 * session update. Outgoing data, such as song names and the present list, is written as data items
 * through the GoogleApiClient built in onCreate. onStartCommand subscribes to STBSession events: a
 * song-list event pushes names to the watch, and event 32 stops the service. onDestroy then
 * deletes the data items for each URI in the static asset set, disconnects, and unsubscribes.
 */
package com.pelmezo.ktvdaren.services;

import com.pelmezo.ktvdarenlib.network.RequestSpec;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.box.STBSession;
import com.pelmezo.ktvdaren.codec.ByteArrayDecoder;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.song.MusicTag;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class W2PListenerService extends WearableListenerService implements
		GoogleApiClient.ConnectionCallbacks, STBSession.SessionListener {
	static final String TAG = W2PListenerService.class.getSimpleName();
	/**
	 * Static, so it is shared by all instances. onStartCommand replaces it on each start, so
	 * onDestroy only deletes URIs present in the set created by the latest start; null entries are
	 * logged and skipped.
	 */
	static HashSet<Uri> asset = new HashSet<Uri>();
	GoogleApiClient apiClient;
	public Handler mainhandler = new Handler(Looper.getMainLooper());
	/**
	 * Cached present list; null means it has not been fetched yet, and requestPresents uses that
	 * to choose between fetching and resending.
	 */
	String presents;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		// connect() returns before the link is up, so the senders check isConnected before writing
		// data items.
		apiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();
		Wearable.NodeApi.addListener(apiClient, this);
		apiClient.registerConnectionCallbacks(this);
		apiClient.connect();
	}

	@Override
	public int onStartCommand(Intent i, int j, int k) {
		asset = new HashSet<Uri>();
		STBSession session = STBSession.getInstance();
		if (session != null) {
			// Removing first stops repeated starts from registering this listener twice. The mask
			// bits 0, 1, 3, 4 and 32 are exactly the events onSessionChanged handles.
			STBSession.removeListener(session, W2PListenerService.this);
			STBSession.ChangeMask mask = new STBSession.ChangeMask();
			mask.setBit(1);
			mask.setBit(3);
			mask.setBit(0);
			mask.setBit(4);
			mask.setBit(32);
			STBSession.addListener(W2PListenerService.this, session, mask);
		}
		return super.onStartCommand(i, j, k);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		mainhandler = null;
		presents = null;
		if (apiClient != null) {
			apiClient.unregisterConnectionCallbacks(this);
			Wearable.NodeApi.removeListener(apiClient, this);
			if (asset != null) {
				Log.d(TAG, "Uris != null + " + asset.size());
				for (Uri uri : asset) {
					if (uri != null) {
						Log.d(TAG, "delete uri + " + uri.toString());
						Wearable.DataApi.deleteDataItems(apiClient, uri);
					} else {
						Log.d(TAG, "uri == null");
					}
				}
			} else {
				Log.d(TAG, "Uris == null");
			}
			// The delete calls above go through apiClient, so disconnecting comes only after they
			// are issued.
			if (apiClient.isConnected()) {
				apiClient.disconnect();
			}
		}
		apiClient = null;
		STBSession session = STBSession.getInstance();
		if (session != null) {
			STBSession.removeListener(session, W2PListenerService.this);
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer caps) {
		super.onDataChanged(caps);
	}

	@Override
	public void onMessageReceived(MessageEvent event) {
		Log.d(TAG, "onMessageReceived");
		super.onMessageReceived(event);
		String path = event.getPath();
		byte[] b = event.getData();
		Log.d(TAG, "onMessageReceived:path = " + path);
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		// Next song: asks the dispatcher for status with no callback, then advances the local
		// session; both happen only when a dispatcher exists.
		if ("/com/pelmezo/ktvdaren/cmd/next_song".equals(path)) {
			Log.d(TAG, "切歌");
			if (dispatcher != null) {
				dispatcher.queryStatus((com.pelmezo.protocol.request.HttpRequest.HttpCallback) null);
				STBSession session = STBSession.getInstance();
				if (session != null) {
					session.playNextLocally();
				}
			}
		} else if ("/com/pelmezo/ktvdaren/cmd/cheer".equals(path)) {
			Log.d(TAG, "点赞");
			if (dispatcher != null) {
				dispatcher.likeSong();
			}
		} else if ("/com/pelmezo/ktvdaren/cmd/ass".equals(path)) {
			Log.d(TAG, "差评");
			if (dispatcher != null) {
				dispatcher.dislikeSong();
			}
		} else if ("/com/pelmezo/ktvdaren/cmd/top_song".equals(path)) {
			Log.d(TAG, "歌曲置顶");
			if (dispatcher != null) {
				// The payload is decoded to a song index, and the bounds check keeps 0 ≤ idx <
				// size. With three queued songs, idx 3 or -1 sends nothing.
				int idx = ByteArrayDecoder.readBigEndianInt(b);
				STBSession session = STBSession.getInstance();
				if (session != null) {
					List<MusicTag> list = session.getSongList();
					if (idx < list.size() && idx > -1) {
						dispatcher.sendPair(list.get(idx).getId(), idx);
					}
				}
			}
		} else if ("/com/pelmezo/ktvdaren/cmd/give_present".equals(path)) {
			Log.d(TAG, "赠送礼物");
			if (dispatcher != null) {
				if (b != null) {
					// The payload is JSON text decoded with the platform default charset. optInt
					// gives 0 when "id" is absent, and malformed JSON is only printed, so nothing
					// is sent.
					String m = new String(b);
					try {
						JSONObject mj = new JSONObject(m);
						int id = mj.optInt("id");
						String content = mj.optString("content");
						dispatcher.sendStyled(id,
								content == null ? "送给你" : content);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} else if ("/com/pelmezo/ktvdaren/cmd/get_present".equals(path)) {
			requestPresents();
		}
	}

	@Override
	public void onPeerConnected(Node peer) {
		Log.d(TAG, "onPeerConnected");
		super.onPeerConnected(peer);
	}

	@Override
	public void onPeerDisconnected(Node peer) {
		Log.d(TAG, "onPeerDisconnected");
		super.onPeerDisconnected(peer);
	}

	/**
	 * Writes the names under key "songs" at the update path, so the watch must read that same path
	 * and key.
	 */
	private void sendSongList(ArrayList<String> all) {
		String path = "/com/pelmezo/ktvdaren/path/data/update";
		PutDataMapRequest put = PutDataMapRequest.create(path);
		put.getDataMap().putStringArrayList("songs", all);
		sendDataItem(apiClient, put);
	}

	/**
	 * A null value sends nothing.
	 */
	void sendPresents(String val) {
		if (val != null) {
			Log.d(TAG, "sendWeiXinPresents2Wear1");
			Log.d(TAG, "" + val);
			String path = "/com/pelmezo/ktvdaren/path/data/presents";
			PutDataMapRequest put = PutDataMapRequest
					.create(path);
			put.getDataMap().putString("presents", val);
			sendDataItem(apiClient, put);
		}
	}

	@Override
	public void onSessionChanged(int event) {
		STBSession stbsession = STBSession.getInstance();
		if (stbsession != null) {
			switch (event) {
			case 0:
				Log.d(TAG, "添加歌曲事件");
				break;
			case 1:
				Log.d(TAG, "获取歌曲列表");
				// Names go out in session order and only while connected; when disconnected they
				// are dropped, not queued.
				List<MusicTag> songlist = stbsession.getSongList();
				if (songlist != null) {
					int count = songlist.size();
					ArrayList<String> songnames = new ArrayList<String>(count);
					for (MusicTag musictag : songlist) {
						songnames.add(musictag.getName());
					}
					if (apiClient.isConnected()) {
						sendSongList(songnames);
					} else {
						Log.d(TAG, "手机与手表未连接");
					}
				}
				break;
			case 3:
				Log.d(TAG, "歌曲置顶事件");
				break;
			case 4:
				Log.d(TAG, "删除歌曲事件");
				break;
			case 32:
				Log.d(TAG, "房台关闭");
				// Stopping the service leads to onDestroy, which deletes the data items and
				// unsubscribes.
				stopSelf();
				break;
			}
		}
	}

	private void requestPresents() {
		// presents is filled by WeixinGiftCallback and cleared in onDestroy, so only the first call
		// fetches it.
		if (presents == null) {
			// When nothing is cached, the request runs asynchronously through WeixinGiftCallback;
			// otherwise the cached list is resent if connected, or a toast is shown.
			RequestSpec url = ApiRequests.getWxGifts();
			new WeixinGiftCallback(this, url).dispatch(TAG);
		} else {
			if (apiClient != null && apiClient.isConnected()) {
				Log.d(TAG, "Local:onSuccess");
				sendPresents(presents);
			} else {
				ToastUtils.showShort(W2PListenerService.this, "手机与手表未连接");
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "onConnected");
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.d(TAG, "onConnectionSuspended");
	}

	private void sendDataItem(GoogleApiClient client, PutDataMapRequest dataItem) {
		// The outcome of the put is reported to a DataItemResultCallback that holds this service.
		Wearable.DataApi.putDataItem(client, dataItem.asPutDataRequest()).setResultCallback(new DataItemResultCallback(this));
	}
}
