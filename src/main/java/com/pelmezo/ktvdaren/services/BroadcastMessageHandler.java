/*
 * Turns numeric message codes posted to this Handler into Intents and passes each one to
 * BroadCastServer.enqueueIntent, on the thread of whatever Looper it was built with. msg.what
 * picks the action string and the extras to attach. Depending on the case, the message's Bundle is
 * either nested under a single "data" extra or merged flat into the intent's extras with
 * putExtras. Several codes share one action and differ only by a "what" or "MoreShake" integer, so
 * receivers must read that extra to tell them apart. A code with no case in the switch enqueues
 * nothing.
 */
package com.pelmezo.ktvdaren.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;

final class BroadcastMessageHandler extends Handler {

	/**
	 * The Looper given here decides which thread runs handleMessage, so enqueueIntent is always
	 * called from that thread.
	 */
	BroadcastMessageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Intent intent = null;
		// Example: a Message with what=2 and a Bundle becomes an intent with the
		// KongjianTabActivity action, an int extra "what"=2, and the Bundle under "data".
		switch (msg.what) {
		// Codes 1, 2 and 3 build the same action. Only the "what" extra, set to the code itself,
		// lets a receiver tell them apart.
		case 1:
			intent = new Intent("com.pelmezo.ktvdaren.activities.KongjianTabActivity");
			if (intent != null) {
				intent.putExtra("what", 1);
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					// Nested form: receivers get the whole Bundle back with
					// getBundleExtra("data"), not as individual keys.
					intent.putExtra("data", bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 2:
			intent = new Intent("com.pelmezo.ktvdaren.activities.KongjianTabActivity");
			if (intent != null) {
				intent.putExtra("what", 2);
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtra("data", bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 3:
			intent = new Intent("com.pelmezo.ktvdaren.activities.KongjianTabActivity");
			if (intent != null) {
				intent.putExtra("what", 3);
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtra("data", bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		// Code 4 takes its action from AccountManager, so it is the one case whose action string
		// is not written here.
		case 4:
		{
			intent = new Intent(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
			Bundle bundle = msg.getData();
			if (bundle != null) {
				intent.putExtra("data", bundle);
			}
		}
			// Logged once per code-4 message, just before it is enqueued.
			Log.d("AccountCounter", "server++");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		// Code 5 sends a bare action; any Bundle on the message is dropped.
		case 5:
			Log.d("EdituserInfo", "BC_UPDATE_EDIT_HEAD");
			intent = new Intent("UPDATEEDITPHOTO");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 6:
			// Same pattern as codes 1 to 3 but with the DongtaiTabActivity action. The thread id
			// it logs shows which Looper thread is doing the work.
			intent = new Intent("com.pelmezo.ktvdaren.activities.DongtaiTabActivity");
			if (intent != null) {
				intent.putExtra("what", 6);
				if (msg.getData() != null) {
					Log.d(BroadCastServer.logTag, "intent = " + (intent == null?"null":" not null"));
					Log.d(BroadCastServer.logTag, "msg = " + (msg == null?"null":" not null"));
					Log.d(BroadCastServer.logTag, "threadid = " + Thread.currentThread().getId());
					Bundle bundle = msg.getData();
					intent.putExtra("data", bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 7:
			intent = new Intent("UPDATESAFESTATE");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 8:
			// Code 8 follows the nested "data" pattern with the SearchPersonActivity action and
			// "what"=8.
			intent = new Intent("com.pelmezo.ktvdaren.activities.SearchPersonActivity");
			if (intent != null) {
				intent.putExtra("what", 8);
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtra("data", bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 9:
			// Code 9 nests the Bundle under "data" but adds no "what" extra.
			intent = new Intent("UPDATE_SYATEMSETINFO");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtra("data", bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		// Here and in codes 11 to 13, 18, 19, 29 and 32, putExtras copies each key of the Bundle
		// into the intent's top-level extras. A Bundle holding key "city" is read back with
		// getStringExtra("city"), not through "data".
		case 10:
			intent = new Intent("UPDATE_LOCATIONINFO");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 11:
			intent = new Intent("CHANGETABINFO");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 12:
			intent = new Intent("Pushmsg.VauleChange");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 13:
			intent = new Intent("BC_Update_PhotoAlbum");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		// Codes 14, 15 and 16 share one action and carry only "MoreShake" equal to the code; the
		// message data is ignored.
		case 14:
			intent = new Intent("com.pelmezo.pocketktv.activity.ShakeSongActivity");
			if (intent != null) {
				intent.putExtra("MoreShake", 14);
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 15:
			intent = new Intent("com.pelmezo.pocketktv.activity.ShakeSongActivity");
			if (intent != null) {
				intent.putExtra("MoreShake", 15);
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 16:
			intent = new Intent("com.pelmezo.pocketktv.activity.ShakeSongActivity");
			if (intent != null) {
				intent.putExtra("MoreShake", 16);
				BroadCastServer.enqueueIntent(intent);
			}
			break;
			
		case 17:
			intent = new Intent("UPDATEPHOTOALBUMDATALIST");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 18:
			Log.d(BroadCastServer.logTag, "收藏同步广播");
			intent = new Intent("BC_Update_MyFavorateSong");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		// Codes 19 and 20 share the EVENTGOTOSONG action. Because putExtras runs after
		// putExtra("what", 19), a Bundle that holds its own "what" key overwrites the 19.
		case 19:
			intent = new Intent("EVENTGOTOSONG");
			if (intent != null) {
				intent.putExtra("what", 19);
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 20:
			intent = new Intent("EVENTGOTOSONG");
			if (intent != null) {
				intent.putExtra("what", 20);
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 21:
			// Code 21 sends "what"=21 and ignores the message data.
			intent = new Intent("BC_Update_MyFavorate_Count");
			if (intent != null) {
				intent.putExtra("what", 21);
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		// Codes 22 to 27, 30 and 31 send only the action, with no extras.
		case 22:
			intent = new Intent("APPEXIST");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 23:
			intent = new Intent("STBLOGIN");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 24:
			intent = new Intent("FORBIDSHAKEDETECTOR");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 25:
			intent = new Intent("updateconversation");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 26:
			intent = new Intent("deleteselfupdate");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 27:
			intent = new Intent("clearconversation");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		// Code 28 nests the Bundle under "data", unlike codes 29 and 32, which merge it.
		case 28:
			intent = new Intent("updategroupname");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtra("data", bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 29:
			intent = new Intent("SETTING_UPDATE_LOCATIONINFO");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 30:
			intent = new Intent("com.pelmezo.ktvdaren.activities.family_update_theme");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		case 31:
			intent = new Intent("BC_Update_Familys");
			if (intent != null) {
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		// Code 32 is the highest case; any what outside 1 to 32 falls through the switch without a
		// broadcast.
		case 32:
			intent = new Intent("BAIDU_AREA_FINISHED");
			if (intent != null) {
				if (msg.getData() != null) {
					Bundle bundle = msg.getData();
					intent.putExtras(bundle);
				}
				BroadCastServer.enqueueIntent(intent);
			}
			break;
		}

	}

}
