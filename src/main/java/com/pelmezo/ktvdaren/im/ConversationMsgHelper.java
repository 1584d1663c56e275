/*
 * Keeps one conversation's message list in memory and starts local-database loads around it. The
 * append, prepend and replace methods fill the list, getFirst and getLast read its ends, and
 * replaceMessage and removeById patch entries by id. The two load methods take their start id from
 * the list ends. They give LocalDataLoader a query string plus a direction or token, a timestamp
 * and the current listener, which the callbacks read back.
 */
package com.pelmezo.ktvdaren.im;

import android.content.Context;
import android.util.Log;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ConversationMsgHelper {
	/**
	 * Index 0 is the head that getFirst returns and that prepends go to; appends go to the tail.
	 */
	private ArrayList<ChatMessage2> messages;
	private int offset = 0;
	private ConversationMsgListener listener;
	
	public ConversationMsgHelper(Context context){
		this(context, 20);
	}
	
	public ConversationMsgHelper(Context context , int size){
		if(size < 1) throw new IllegalArgumentException("size must not be less than 1");
		if(messages == null) messages = new ArrayList<ChatMessage2>();
		else messages.clear();

		UserInfoEntity user = AccountManager.getInstance().getCurrentUser(context);
		if(user != null){
			this.encryptedUserId = user.getEncryptuserid();
			// For nick Amy and id x1 this is "@Amy[x1] " with a trailing space; with no current
			// user both fields stay null.
			this.atMention = "@" + user.getUsernick() + "[" + user.getEncryptuserid() + "] ";
		}
	}
	
	public int appendAll(ArrayList<ChatMessage2> results){
		if(messages == null) messages = new ArrayList<ChatMessage2>();
		if(results == null) return messages.size();
		// Results are walked backwards, so [c, b, a] is appended as a, b, c; null leaves the list
		// as it is and returns its size.
		for(int i = results.size() - 1; i >=0; i--) {
			messages.add(results.get(i));
		}
		return messages.size();
	}
	
	public int appendList(List<ChatMessage2> list){
		if(messages == null) messages = new ArrayList<ChatMessage2>();
		
		if(list == null) return messages.size();
		
		for(int i = list.size() - 1; i >=0; i--) {
			add(list.get(i));
		}
		
		
		return messages.size();
	}
	
	public void add(ChatMessage2 m){
		messages.add(m);
	}
	
	public int prependAll(ArrayList<ChatMessage2> results){
		if(messages == null) messages = new ArrayList<ChatMessage2>();
		if(results == null || results.size() <= 0) return messages.size();
		// Each item goes to index 0 in turn, so [a, b, c] ends up as c, b, a ahead of the old
		// head.
		for(int i = 0; i < results.size(); i++) {
			messages.add(0, results.get(i));
		}
		return messages.size();
	}
	
	public int replaceAll(ArrayList<ChatMessage2> results){
		if(messages == null) {
			messages = new ArrayList<ChatMessage2>();
		} else {
			messages.clear();
		}
		// On the emptied list the same reversal as prependAll applies, so the list becomes the
		// results in reverse order.
		if(results == null || results.size() <= 0) return messages.size();
		for(int i = 0; i < results.size(); i++) {
			messages.add(0, results.get(i));
		}
		return messages.size();
	}
	
	public ChatMessage2 getFirst(){
		return (messages == null || messages.size() <=0) ? null : messages.get(0);
	}
	
	public ChatMessage2 getLast(){
		return (messages == null || messages.size() <=0) ? null : messages.get(messages.size() -1);
	}

	public ChatMessage2 get(int i){
		return (messages == null || i >= messages.size() || i < 0) ? null : messages.get(i);
	}
	
	/**
	 * Replace the sending message with the message in db
	 * @param context
	 * @param mid
	 */
	public void replaceMessage(Context context, int mid) {
		if(messages == null || messages.size() <= 0) return;
		for(int i = 0, n = messages.size(); i < n; i++){
			ChatMessage2 cm = messages.get(i);
			// Only the first entry with this id is touched. A row found in the database replaces
			// it but keeps the in-memory sending flag; when none is found, the existing entry gets
			// send state 2 instead.
			if(cm == null || cm.getId() != mid) continue;
			ChatMessage2 cur = IMDatabaseHelper.getMessageById(context, mid);
			
			if(cur != null) {
				cur.setSending(messages.get(i).isSending());
				messages.set(i, cur);
			} else {
				messages.get(i).setSendState(2);
			}
			break;
		}
	}
	
	public void clear() {
		if(messages != null) messages.clear(); 
		else messages = new ArrayList<ChatMessage2>();
	}
	
	public void removeAt(int at){
		// A null list or an index outside it leaves a new empty list; a valid index removes one
		// entry and lowers offset by one.
		if(messages == null || at < 0 || at >= messages.size()){
			messages = new ArrayList<ChatMessage2>();
		} else {
			messages.remove(at);
			offset--;
		}
	}
	
	public void removeById(int id){
		if(messages != null) {
			int at = -1;
			for(int i = 0, n = messages.size(); i < n; i++) {
				if(messages.get(i).getId() == id) {
					at = i;
					break;
				}
			}
			if(at != -1) removeAt(at);
		}
	}
	
	String encryptedUserId;
	String atMention;
	
	public void searchMessages(Context context, int direction, int sessionId, String searchStr, int searchType) {
		int beginId;
		int forward;
		// Directions 0 and 2 continue from the last message with Forward 0, and direction 1
		// continues from the first with Forward 1. An empty list gives id 0, and any other
		// direction starts nothing.
		switch(direction) {
			case 0:
				beginId = getLast() == null ? 0 : getLast().getId();
				forward = 0;
				break;
			case 1:
				beginId = getFirst() == null ? 0 : getFirst().getId();
				forward = 1;
				break;
			case 2:
				beginId = getLast() == null ? 0 : getLast().getId();
				forward = 0;
				break;
			default: return;
		}
		// For text hi, session 5, last id 12 and searchType 30 this gives "SearchStr:hi
		// SessionId:5 BegintId:12 Forward:0 PageSize:30", so searchType is the page size.
		String paramStr = "SearchStr:" + searchStr + " SessionId:" + sessionId + " BegintId:" + beginId + " Forward:" + forward + " PageSize:" + searchType;

		Log.d("ConversationMsgHelperLog", "paramStr = " + paramStr);
		LocalDataLoader.LoadListener<ChatMessage2> callback = new SearchResultCallback(this);
		// The listener reference is taken now, so a later setListener does not redirect a load
		// already started.
		new LocalDataLoader<ChatMessage2>(context, "LocalService_IM_SearchSessionMsg", paramStr, direction, Calendar.getInstance().getTimeInMillis(), listener)
		.execute(callback);
	}
	
	public void searchMessagesDefault(Context context, int direction, int sessionId, String searchStr) {
	  searchMessages(context, direction, sessionId, searchStr, 30);
	}

	public void loadMessagesBetween(Context context, int direction, int sessionId, int token, String piece) {
		int edgeId = getFirst() == null ? 0 : getFirst().getId();
		String condition = " SessionId:" + sessionId + " TargetId:" + token + " EdgeId:" + edgeId;
		Log.d("ConversationMsgHelperLog", "paramStr = " + condition);
		LocalDataLoader.LoadListener<ChatMessage2> callback = new BetweenIdsCallback(this);
		// token is the first context value, which BetweenIdsCallback reports to onBetweenResult as
		// its direction.
		new LocalDataLoader<ChatMessage2>(context, "LocalService_IM_BetweenIds_Msg", condition, token, Calendar.getInstance().getTimeInMillis(), listener)
		.execute(callback);
	}

	public int size() {
	  return messages == null ? 0 : messages.size();
	}
	
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	public void setListener(ConversationMsgListener listener) {
		this.listener = listener;
	}

	public static interface ConversationMsgListener {
		public void onSearchResult(int direction, ArrayList<ChatMessage2> msgs);
		public void onTargetFound(ChatMessage2 s);
		public void onBetweenResult(int direction, ArrayList<ChatMessage2> msgs);
	}
}
