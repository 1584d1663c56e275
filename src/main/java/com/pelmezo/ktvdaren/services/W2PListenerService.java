package com.pelmezo.ktvdaren.services;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.d;
import com.google.android.gms.wearable.f;
import com.google.android.gms.wearable.k;
import com.google.android.gms.wearable.l;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.q;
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

/**
 * Receives wearable messages and pushes the song list and the present list to the wearable as data
 * items. It also listens to the STB session, so it can stop itself when the session closes.
 */
public class W2PListenerService extends q implements
		d.b_2, STBSession.SessionListener {
	static final String TAG = W2PListenerService.class.getSimpleName();
	/**
	 * Data item URIs kept for deletion in onDestroy. The set is replaced on every start command,
	 * so it only holds URIs added since the last start.
	 */
	static HashSet<Uri> asset = new HashSet<Uri>();
	d apiClient;
	public Handler mainhandler = new Handler(Looper.getMainLooper());
	String presents;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		apiClient = new d.a_2(this)
				.a(o.k)
				.b();
		o.d.a(apiClient, this);
		apiClient.a(this);
		apiClient.b();
	}

	@Override
	public int onStartCommand(Intent i, int j, int k) {
		// This drops any URIs already collected, so they are not deleted on destroy.
		asset = new HashSet<Uri>();
		STBSession session = STBSession.getInstance();
		if (session != null) {
			// Removing first keeps repeated start commands from registering this service twice.
			STBSession.removeListener(session, W2PListenerService.this);
			STBSession.ChangeMask mask = new STBSession.ChangeMask();
			mask.setBit(1);
			mask.setBit(3);
			mask.setBit(0);
			mask.setBit(4);
			// The bits match the cases handled in onSessionChanged: 0, 1, 3, 4 and 32.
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
			apiClient.b(this);
			o.d.b(apiClient, this);
			if (asset != null) {
				Log.d(TAG, "Uris != null + " + asset.size());
				for (Uri uri : asset) {
					if (uri != null) {
						Log.d(TAG, "delete uri + " + uri.toString());
						o.a.a(apiClient, uri);
					} else {
						Log.d(TAG, "uri == null");
					}
				}
			} else {
				Log.d(TAG, "Uris == null");
			}
			// Disconnect only after the listener removals and deletions above, which still need
			// the client.
			if (apiClient.d()) {
				apiClient.c();
			}
		}
		apiClient = null;
		STBSession session = STBSession.getInstance();
		if (session != null) {
			STBSession.removeListener(session, W2PListenerService.this);
		}
	}

	@Override
	public void a(f caps) {
		super.a(caps);
	}

	@Override
	public void a(k event) {
		Log.d(TAG, "onMessageReceived");
		super.a(event);
		String path = event.a();
		byte[] b = event.b();
		Log.d(TAG, "onMessageReceived:path = " + path);
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getDispatcher();
		// Paths are matched exactly. An unknown path is ignored.
		if ("/com/pelmezo/ktvdaren/cmd/next_song".equals(path)) {
			Log.d(TAG, "切歌");
			if (dispatcher != null) {
				// The skip only happens when a dispatcher exists, even though playNextLocally
				// itself does not use it.
				dispatcher.queryStatus(null);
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
				// The payload is a big-endian int index into the session's song list. An index
				// outside 0 to size-1 is dropped silently.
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
					// The JSON is decoded with the platform default charset. A missing "id" gives
					// 0.
					String m = new String(b);
					try {
						JSONObject mj = new JSONObject(m);
						int id = mj.optInt("id");
						String content = mj.optString("content");
						// optString returns "" and never null for a missing key, so the default
						// text is never used.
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
	public void a(l peer) {
		Log.d(TAG, "onPeerConnected");
		super.a(peer);
	}

	@Override
	public void b(l peer) {
		Log.d(TAG, "onPeerDisconnected");
		super.b(peer);
	}

	private void sendSongList(ArrayList<String> all) {
		String path = "/com/pelmezo/ktvdaren/path/data/update";
		n put = n.a(path);
		put.a().a("songs", all);
		sendDataItem(apiClient, put);
	}

	private void sendPresents(String val) {
		if (val != null) {
			Log.d(TAG, "sendWeiXinPresents2Wear1");
			Log.d(TAG, "" + val);
			String path = "/com/pelmezo/ktvdaren/path/data/presents";
			n put = n
					.a(path);
			put.a().a("presents", val);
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
				List<MusicTag> songlist = stbsession.getSongList();
				if (songlist != null) {
					int count = songlist.size();
					ArrayList<String> songnames = new ArrayList<String>(count);
					for (MusicTag musictag : songlist) {
						songnames.add(musictag.getName());
					}
					// apiClient is null after onDestroy, so an event arriving after that would
					// throw here.
					if (apiClient.d()) {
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
				// Session closed (event 32). The service stops, and onDestroy cleans up the
				// wearable client.
				stopSelf();
				break;
			}
		}
	}

	private void requestPresents() {
		// presents is only ever cleared in onDestroy. The shown code never assigns it a value, so
		// each call fetches through WeixinGiftCallback.
		if (presents == null) {
			String url = ApiRequests.getWxGifts();
			new WeixinGiftCallback(this, url).start(TAG);
		} else {
			if (apiClient != null && apiClient.d()) {
				Log.d(TAG, "Local:onSuccess");
				sendPresents(presents);
			} else {
				ToastUtils.showShort(W2PListenerService.this, "手机与手表未连接");
			}
		}
	}

	@Override
	public void a(Bundle connectionHint) {
		Log.d(TAG, "onConnected");
	}

	@Override
	public void a(int cause) {
		Log.d(TAG, "onConnectionSuspended");
	}

	private void sendDataItem(d client, n dataItem) {
		// The result of the put is handled by DataItemResultCallback.
		o.a.a(client, dataItem.b()).a(new DataItemResultCallback(this));
	}
}
