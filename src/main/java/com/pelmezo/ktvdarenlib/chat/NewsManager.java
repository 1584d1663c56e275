/*
 * Keeps two news summary contacts in the local IM database up to date with the server.
 * fetchNewsCount stores the unread counts and a request time in the shared singleton, and both
 * list fetches send that time, so they fail until a count fetch has succeeded. syncNews chains all
 * three fetches to refresh both summary contacts and add to their unread counts. The load methods
 * page through one list and, on page 1, save its newest entry and clear that contact's unread
 * count. The public methods are synchronized on the instance, so two of them never update the
 * shared fields at once.
 */
package com.pelmezo.ktvdarenlib.chat;

import android.content.Context;

import com.pelmezo.ktvdarenlib.XMLHandler.PersonalInfoXmlHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserDynamicNewsHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserNewsCountHandler;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.DatedItem;
import com.pelmezo.ktvdarenlib.model.MessageItem;
import com.pelmezo.ktvdarenlib.model.ScoreInfo;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.network.HttpHelper;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NewsManager {
	private String lastRequestTime;
	private int dynamicNewsCount;
	private int systemNewsCount;
	
	private NewsManager() {
	}
	
	/**
	 * The holder class is loaded only when getInstance first runs, which creates the single
	 * instance at that point without explicit locking.
	 */
	static class InstanceHolder {
		static NewsManager instance = new NewsManager();
	}
	
	public static NewsManager getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * The reply arrives as a ScoreInfo: its rank is the dynamic count, its score the system count,
	 * and its name the request time used by later list fetches. When the request or parse yields
	 * nothing, the method returns false and the old values stay.
	 */
	private boolean fetchNewsCount(int userno) {
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "UserMusicService.aspx",
				new String[][]{{"op", "getusernewscount"}, {"UserID", Integer.toString(userno)}, {"TimeType", "1"}});
		
		if (result == null) {
			return false;
		} else {
			XmlParser<UserNewsCountHandler> parser = new XmlParser<UserNewsCountHandler>();
			UserNewsCountHandler handler = parser.parse(new UserNewsCountHandler(), result);
			ScoreInfo scoreInfo = handler.getNewsCount();
			if (scoreInfo == null) {
				return false;
			} else {
				dynamicNewsCount = scoreInfo.getRank();
				systemNewsCount = scoreInfo.getScore();
				lastRequestTime = scoreInfo.getName();
			}
		}
		
		return true;
	}
	
	/**
	 * dest is cleared before any other check, so a false return leaves it empty; the total is
	 * written only for page 1 and left untouched for other pages.
	 */
	private boolean fetchDynamicNews(int userno, int page, int size, int[] totalForFirstPage, List<MessageItem> dest) {
		if (dest == null) {
			return false;
		}
		dest.clear();
		
		String requestTime = lastRequestTime;
		if (MiscUtils.isEmptyString(requestTime, true)) {
			return false;
		}
		
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "UserMusicService.aspx",
			new String[][]{{"op", "newgetuserdynamicnews"}, {"UserID", Integer.toString(userno)}, {"RequestTime", requestTime}, 
				{"PageIndex", Integer.toString(page)}, {"PageSize", Integer.toString(size)}});
		
		if (result == null) {
			return false;
		} else {
			XmlParser<UserDynamicNewsHandler> parser = new XmlParser<UserDynamicNewsHandler>();
			UserDynamicNewsHandler handler = parser.parse(new UserDynamicNewsHandler(dest), result);
			// A reply counts only when the handler saw both the start and the end of the list.
			if (!handler.isStarted() || !handler.isFinished()) {
				return false;
			} else if (page == 1) {
				totalForFirstPage[0] = handler.getCommentTotal();
			}
		}
		return true;
	}
	
	/**
	 * Works like fetchDynamicNews, but the page number is sent as RecordStart and the count as
	 * Size.
	 */
	private boolean fetchSystemNews(int userno, int page, int size, int[] totalForFirstPage, List<DatedItem> dest) {
		if (dest == null) {
			return false;
		}
		dest.clear();
		
		String currentTime = lastRequestTime;
		if (MiscUtils.isEmptyString(currentTime, true)) {
			return false;
		}
		
		byte[] result = HttpHelper.get(ServerUrls.serviceV2Url + "UserMusicService.aspx",
			new String[][]{{"op", "getpersonalsystemInfo"}, {"UserID", Integer.toString(userno)}, {"CurrentTime", currentTime}, 
				{"RecordStart", Integer.toString(page)}, {"Size", Integer.toString(size)}});
		
		if (result == null) {
			return false;
		} else {
			XmlParser<PersonalInfoXmlHandler> parser = new XmlParser<PersonalInfoXmlHandler>();
			PersonalInfoXmlHandler handler = parser.parse(new PersonalInfoXmlHandler(dest), result);
			if (!handler.isSearchStarted() || !handler.isSearchEnded()) {
				return false;
			} else if (page == 1) {
				totalForFirstPage[0] = handler.getTotal();
			}
		}
		return true;
	}
	
	public synchronized boolean syncNews(Context ctx, int userno) {
		if (!fetchNewsCount(userno)) {
			return false;
		}
		// A one-element array lets the fetch methods hand back the total; it is reset between the
		// two fetches because each writes it only on success.
		int[] totalForFirstPage = new int[1];
		
		String dynamicContent = null, systemTitle = null;
		double dynamicTime = 0, systemTime = 0;
		List<MessageItem> dynamicList = new ArrayList<MessageItem>();
		// Only one item of page 1 is fetched, and that newest entry supplies the summary text and
		// time.
		if (fetchDynamicNews(userno, 1, 1, totalForFirstPage, dynamicList)) {
			if (dynamicList.size() > 0) {
				MessageItem firstEntry = dynamicList.get(0);
				dynamicContent = firstEntry.getMessageText();
				dynamicTime = firstEntry.getTime();
			}
		}
		
		totalForFirstPage[0] = 0;
		List<DatedItem> systemList = new ArrayList<DatedItem>();
		if (fetchSystemNews(userno, 1, 1, totalForFirstPage, systemList)) {
			if (systemList.size() > 0) {
				DatedItem firstNews = systemList.get(0);
				systemTitle = firstNews.getAuthor();
				// System items carry a text timestamp, which is converted to milliseconds, or 0
				// when it cannot be read.
				systemTime = fullDateMillis(firstNews.getTimestamp());
			}
		}
		
		// prefer the stored news entry if it is newer than the fetched one
		List<ChatMessage> contacts = IMDatabaseHelper.getContactsByType(ctx, 4, null);
		if (contacts != null && contacts.size() > 0) {
			ChatMessage cm = contacts.get(0);
			if (cm != null && cm.getTime() > dynamicTime) {
				dynamicTime = cm.getTime();
				dynamicContent = cm.getContent();
			}
		}
		 
		// store the latest entries and add the new unread counts
		ChatMessage dynamicEntry = IMDatabaseHelper.saveContact(ctx, 4, null, null, null, null, dynamicContent, dynamicTime);
		if (dynamicEntry != null) {
			// The fetched count is added to the stored one rather than replacing it: a stored
			// unread count of 2 plus a fetched count of 3 writes 5.
			int unread = dynamicEntry.getUnreadCount();
			unread += dynamicNewsCount;
			IMDatabaseHelper.updateUnreadCount(ctx, dynamicEntry.getId(), unread);
		}
		
		ChatMessage systemEntry = IMDatabaseHelper.saveContact(ctx, 3, null, null, null, null, systemTitle, systemTime);
		if (systemEntry != null) {
			int unread = systemEntry.getUnreadCount();
			unread += systemNewsCount;
			IMDatabaseHelper.updateUnreadCount(ctx, systemEntry.getId(), unread);
		}
		
		// Returns true when at least one contact was saved, even if both list fetches failed and
		// null text with time 0 was stored.
		return dynamicEntry != null || systemEntry != null;
	}
	
	public synchronized boolean loadDynamicNews(Context ctx, int userno, int page, int size, int[] totalForFirstPage, List<MessageItem> dest, boolean loadNumber) {
		// The count fetch result is ignored: a failure only keeps the previous request time, and
		// the list fetch then fails if none was ever stored.
		if (loadNumber) {
			fetchNewsCount(userno);
		}
		boolean result = fetchDynamicNews(userno, page, size, totalForFirstPage, dest);

		// Only a first page that returned entries updates the summary contact; later pages just
		// fill dest.
		if (page == 1 && result && dest.size() > 0) {
			MessageItem firstEntry = dest.get(0);
			String dynamicContent = null;
			long dynamicTime = 0;
			dynamicContent = firstEntry.getMessageText();
			dynamicTime = firstEntry.getTime();
			
			List<ChatMessage> contacts = IMDatabaseHelper.getContactsByType(ctx, 4, null);
			if (contacts != null && contacts.size() > 0) {
				ChatMessage cm = contacts.get(0);
				if (cm != null && cm.getTime() > dynamicTime) {
					dynamicTime = (long) cm.getTime();
					dynamicContent = cm.getContent();
				}
			}
			 
			// The trailing 0 is passed as the type value. The saved contact's unread count is then
			// cleared.
			ChatMessage dynamicEntry = IMDatabaseHelper.saveContactWithType(ctx, 4, null, null, null, null, dynamicContent, dynamicTime, 0);
			IMDatabaseHelper.clearContactUnread(ctx, dynamicEntry.getId());
			
		}
		return result;
	}
	
	public synchronized boolean loadSystemNews(Context ctx, int userno, int page, int size, int[] totalForFirstPage, List<DatedItem> dest, boolean loadNumber) {
		if (loadNumber) {
			fetchNewsCount(userno);
		}
		boolean result = fetchSystemNews(userno, page, size, totalForFirstPage, dest);

		// Unlike loadDynamicNews, no stored contact is compared here, so the fetched first item
		// always replaces the type 3 summary.
		if (page == 1 && result && dest.size() > 0) {
			DatedItem firstSystem = dest.get(0);
			String systemTitle = null;
			double systemTime = 0;
			systemTitle = firstSystem.getAuthor();
			systemTime = fullDateMillis(firstSystem.getTimestamp());
			ChatMessage cm = IMDatabaseHelper.saveContactWithType(ctx, 3, null, null, null, null, systemTitle, systemTime, 0);
			IMDatabaseHelper.clearContactUnread(ctx, cm.getId());
		}
		return result;
	}

	/**
	 * The FullDate of a system news item ("yyyy-MM-dd HH:mm:ss", as for the dynamic news) in
	 * milliseconds; 0 when it cannot be read.
	 */
	private static double fullDateMillis(String fullDate) {
		if (fullDate == null) {
			return 0;
		}
		try {
			// The text is trimmed first; a text that does not match the pattern throws, is caught,
			// and yields 0, which callers treat as an unknown time.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(fullDate.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
