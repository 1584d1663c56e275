/*
 * Stores and reads a chat client's local SQLite data: sessions in MySessions, messages in
 * MyMessages, contacts in MyContacts and handle messages in MyHandleMessage. Each method that
 * touches the database takes the lock from getLock(), opens the database through
 * getImHelper(context), runs its statements and closes the database in a finally block, so no
 * connection is held between calls. processMessages stores a batch of messages with send state 4
 * and raises session unread counts, while insertMessage stores one message with send state 0 and
 * returns its row id. Both find or create the matching MySessions row, may ensure a MyContacts row
 * for the message's getText(), and then insert the MyMessages row under that session id. The
 * get...Sql methods return statement text whose placeholders are filled by the matching
 * build...Values arrays in the same column order, and the cursorTo... methods turn rows back into
 * model objects.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.ContentFactory;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.model.message.SocialMessage;
import com.pelmezo.ktvdarenlib.model.live.WhisperMessage;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Extends ImDbHolder, whose getLock() and getImHelper(context) supply the shared lock and the
 * helper that opens the database; the only field here is the static log tag.
 */
public class ChatDao extends ImDbHolder {

	/**
	 * Single tag for every Log call in this class; SQL text and some bound parameters are written
	 * to the debug log under it.
	 */
	private static String logTag = "MyIMDataOperateLOG";

	public ChatDao(Context context, String userId) {
		super(context, userId);
	}

	/// Sessions
	public void processMessages(Context context, ArrayList<ChatMessage2> messages, ArrayList<ChatMessage> sessions, ArrayList<String> contacts) {
		// Null or empty input returns at once without opening the database. The sessions and
		// contacts lists are updated in place as rows are written, and either may be null to skip
		// that bookkeeping.
		if (messages == null || messages.size() <= 0) {
			return;
		}

		// The shared lock is held for the whole batch, so other methods of this class wait until
		// every message has been handled and the database closed.
		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					// Walks the list from the last element to the first, and each message gets its
					// own transaction: a SQLException in one is caught below and rolls back only
					// that message, while the loop carries on with the next lower index.
					for (int i = messages.size() - 1; i >= 0; i--) {
						try {
							db.beginTransaction();
							ChatMessage2 message = messages.get(i);
							if (message != null) {
								message.isCopyable(context);

								// An order 2 message is first written to MyHandleMessage, then
								// replaced by getIcon() on it as a SocialMessage; that result, if
								// non-null, goes through the switch below by its own order. A
								// continue taken later for the same element also rolls back this
								// MyHandleMessage row, because the transaction then ends without
								// setTransactionSuccessful.
								if (message.getOrder() == 2) {
									String sql = getInsertHandleMessageSql();
									Object[] params = buildHandleMessageValues(message);
									db.execSQL(sql, params);
									// The cast throws ClassCastException if an order 2 message is
									// not a SocialMessage; that is not a SQLException, so it
									// reaches the outer catch and ends the whole loop, after the
									// inner finally has ended this transaction.
									SocialMessage socialMessage = (SocialMessage) message;
									message = socialMessage.getIcon();
								}
							}

							// message may now be the icon taken from an order 2 message, or null,
							// in which case the switch is skipped and the transaction still
							// commits.
							if (message != null) {
								// find the session
								ChatMessage session = null;
								ArrayList<String> cons;
								String where;
								String sSql;
								String[] sParams;
								String[] selectionArgs;
								String insertSql;
								// Orders 1, 3, 4 and 5 each look up a MySessions row, update or
								// create it, ensure a MyContacts row for getText(), and insert the
								// message; any other order writes nothing here and commits
								// whatever the transaction already holds.
								switch (message.getOrder()) {
								case 1:
									cons = new ArrayList<String>();
									// A non-blank title selects the group lookup on msgform 2 or 6
									// by groupid; otherwise a non-blank text selects the p2p
									// lookup by targetid with an empty groupid. For example, title
									// "g1" binds ["2","6","g1"], and text "u7" with no title binds
									// ["1","u7",""].
									if (message.getTitle() != null && !message.getTitle().trim().equals("")) {
										// find the group session
										where = " where (msgform=? Or msgform=?) And groupid=? ";
										cons.add("2");
										cons.add("6");
										cons.add("" + message.getTitle());
									} else if (message.getText() != null && !message.getText().trim().equals("")) {
										// find the p2p session
										where = " where msgform=? And targetid=? And groupid=? ";
										cons.add("1");
										cons.add("" + message.getText());
										cons.add("");
									} else {
										// nothing to store: the transaction is ended without commit
										continue;
									}

									sSql = "select * from MySessions" + where;
									Log.d(logTag, sSql);
									sParams = null;
									if (cons != null && cons.size() > 0) {
										sParams = new String[cons.size()];
										cons.toArray(sParams);
									}
									cur = db.rawQuery(sSql, sParams);
									// Only the first matching row is used; on a fresh cursor
									// moveToNext moves onto that row.
									if (cur != null && cur.moveToNext()) {
										// found the session, update info
										session = cursorToSession(cur);

										// The cursor is closed before execSQL so the single cur
										// variable can be reused for the next query; the outer
										// finally only closes whatever cur still points to.
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										// update the session
										session.setLastMsg(message.getPreview());
										// lasttime becomes the current wall-clock time, not the
										// message's getDistance(), and the unread count goes up by
										// one for each stored message.
										session.setLastTime(Calendar.getInstance().getTimeInMillis());
										session.setUnreadCount(session.getUnreadCount() + 1);

										String sql = getUpdateSessionSql();
										Object[] params = buildSessionRowValues(session);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);

										// An existing session is moved to the end of the caller's
										// list; remove uses ChatMessage.equals to drop the earlier
										// entry before re-adding.
										if (sessions != null) {
											sessions.remove(session);
											sessions.add(session);
										}
									} else {
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										// createSessionFromMessage picks msgform from the order
										// and title or text, so a group message gets 2 and a p2p
										// one 1; the row is stored with unread count 1 and the
										// empty title and picture that method returns.
										session = createSessionFromMessage(message);
										String sql = getInsertSessionSql();
										Object[] params = buildSessionValues(session.getMsgForm(), message.getTitle(),
												message.getText(), session.getTitle(), session.getPicture(),
												session.getLastMsg(), 1);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);
										// last_insert_rowid() reports this connection's most
										// recent insert, and the FROM clause only repeats it once
										// per row, so the first row is enough. It is read before
										// the contact insert below, which would otherwise change
										// it, and becomes the session id.
										cur = db.rawQuery("select last_insert_rowid() from MySessions", null);
										if (cur != null) {
											if (cur.moveToFirst()) {
												session.setId(cur.getInt(0));
											}
										}
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										// A new session goes to the front of the caller's list,
										// whereas an updated one goes to the end.
										if (sessions != null) {
											sessions.remove(session);
											sessions.add(0, session);
										}
									}

									Log.d(logTag, "select * from MyContacts where no=?");
									selectionArgs = new String[] { message.getText() };
									// Ensures a MyContacts row keyed by getText(): a sender
									// without a row gets one built from a ChatUser with only its
									// circle id set.
									cur = db.rawQuery("select * from MyContacts where no=?", selectionArgs);
									if (cur.getCount() == 0) {
										// insert the contact
										String insertContactSql = getInsertContactSql();
										Log.d(logTag, insertContactSql);
										ChatUser contact = new ChatUser();
										contact.setCircleId(selectionArgs[0]);
										db.execSQL(insertContactSql, buildContactValues(contact));
									}
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									// The caller's contacts list gets getText() moved to its end
									// only for a non-blank id, although the MyContacts insert
									// above runs whatever the id is.
									if (contacts != null) {
										if (selectionArgs[0] != null && !selectionArgs[0].trim().equals("")) {
											contacts.remove(message.getText());
											contacts.add(message.getText());
										}
									}

									// Messages stored on this path get send state 4;
									// buildMessageValues then writes them under the session id
									// found or created above.
									message.setSendState(4);
									message.setDistance(message.getDistance());
									insertSql = getInsertMessageSql();
									Log.d(logTag, insertSql);
									db.execSQL(insertSql, buildMessageValues(session.getId(), message));
									break;

								// Order 3 uses a session keyed only by msgform 5, so every such
								// message lands in the first msgform 5 row.
								case 3:
									cons = new ArrayList<String>();
									cons.add("5");
									where = " where msgform=? ";
									sSql = "select * from MySessions" + where;
									Log.d(logTag, sSql);
									sParams = null;
									if (cons != null && cons.size() > 0) {
										sParams = new String[cons.size()];
										cons.toArray(sParams);
									}
									cur = db.rawQuery(sSql, sParams);
									if (cur != null && cur.moveToNext()) {
										// found the session, update info
										session = cursorToSession(cur);

										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										// update the session
										session.setLastMsg(message.getPreview());
										session.setLastTime(Calendar.getInstance().getTimeInMillis());
										session.setUnreadCount(session.getUnreadCount() + 1);

										String sql = getUpdateSessionSql();
										Object[] params = buildSessionRowValues(session);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);

										if (sessions != null) {
											sessions.remove(session);
											sessions.add(session);
										}
									} else {
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										session = createSessionFromMessage(message);
										String sql = getInsertSessionSql();
										Object[] params = buildSessionValues(session.getMsgForm(), message.getTitle(),
												message.getText(), session.getTitle(), session.getPicture(),
												session.getLastMsg(), 1);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);
										cur = db.rawQuery("select last_insert_rowid() from MySessions", null);
										if (cur != null) {
											if (cur.moveToFirst()) {
												session.setId(cur.getInt(0));
											}
										}
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										if (sessions != null) {
											sessions.remove(session);
											sessions.add(0, session);
										}
									}

									Log.d(logTag, "select * from MyContacts where no=?");
									selectionArgs = new String[] { message.getText() };
									cur = db.rawQuery("select * from MyContacts where no=?", selectionArgs);
									if (cur.getCount() == 0) {
										// insert the contact
										String insertContactSql = getInsertContactSql();
										Log.d(logTag, insertContactSql);
										ChatUser contact = new ChatUser();
										contact.setCircleId(selectionArgs[0]);
										db.execSQL(insertContactSql, buildContactValues(contact));
									}
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									if (contacts != null) {
										if (selectionArgs[0] != null && !selectionArgs[0].trim().equals("")) {
											contacts.remove(message.getText());
											contacts.add(message.getText());
										}
									}

									message.setSendState(4);
									message.setScore(message.getScore());
									// The message row is written only with a session in hand,
									// since its id becomes the sessionid column.
									if (session != null) {
										insertSql = getInsertMessageSql();
										Log.d(logTag, insertSql);
										db.execSQL(insertSql, buildMessageValues(session.getId(), message));
									}
									break;

								// Order 4 picks msgform 9 when getMsgType() is 1 and 4 otherwise,
								// again with no groupid or target filter, so one row per msgform
								// collects these messages.
								case 4:
									cons = new ArrayList<String>();
									if (message.getMsgType() == 1) {
										cons.add("9");
									} else {
										cons.add("4");
									}
									where = " where msgform=? ";
									sSql = "select * from MySessions" + where;
									Log.d(logTag, sSql);
									sParams = null;
									if (cons != null && cons.size() > 0) {
										sParams = new String[cons.size()];
										cons.toArray(sParams);
									}
									cur = db.rawQuery(sSql, sParams);
									if (cur != null && cur.moveToNext()) {
										// found the session, update info
										session = cursorToSession(cur);

										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										// update the session only with a newer message
										if (session.getLastTime() < message.getDistance()) {
											session.setLastMsg(message.getPreview());
											session.setLastTime(Calendar.getInstance().getTimeInMillis());
										}
										session.setUnreadCount(session.getUnreadCount() + 1);

										String sql = getUpdateSessionSql();
										Object[] params = buildSessionRowValues(session);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);

										if (sessions != null) {
											sessions.remove(session);
											sessions.add(session);
										}
									} else {
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										session = createSessionFromMessage(message);
										String sql = getInsertSessionSql();
										Object[] params = buildSessionValues(session.getMsgForm(), message.getTitle(),
												message.getText(), session.getTitle(), session.getPicture(),
												session.getLastMsg(), 1);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);
										cur = db.rawQuery("select last_insert_rowid() from MySessions", null);
										if (cur != null) {
											if (cur.moveToFirst()) {
												session.setId(cur.getInt(0));
											}
										}
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										if (sessions != null) {
											sessions.remove(session);
											sessions.add(0, session);
										}
									}

									Log.d(logTag, "select * from MyContacts where no=?");
									selectionArgs = new String[] { message.getText() };
									cur = db.rawQuery("select * from MyContacts where no=?", selectionArgs);
									if (cur.getCount() == 0) {
										// insert the contact
										String insertContactSql = getInsertContactSql();
										Log.d(logTag, insertContactSql);
										ChatUser contact = new ChatUser();
										contact.setCircleId(selectionArgs[0]);
										db.execSQL(insertContactSql, buildContactValues(contact));
									}
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									if (contacts != null) {
										if (selectionArgs[0] != null && !selectionArgs[0].trim().equals("")) {
											contacts.remove(message.getText());
											contacts.add(message.getText());
										}
									}

									message.setSendState(4);
									message.setScore(message.getScore());
									if (session != null) {
										insertSql = getInsertMessageSql();
										Log.d(logTag, insertSql);
										db.execSQL(insertSql, buildMessageValues(session.getId(), message));
									}
									break;

								// Order 5: a non-empty title selects msgform 7 by that groupid.
								// Without a title the message must have a non-empty text and be a
								// WhisperMessage with a non-empty getGroupId(), which selects
								// msgform 8 by that group id; any other case skips the message via
								// continue, rolling back its transaction.
								case 5:
									cons = new ArrayList<String>();
									String group = message.getTitle();
									String target = message.getText();
									if (group != null && !"".equals(group)) {
										cons.add("7");
										cons.add("" + group);
									} else {
										// nothing to store: the transaction is ended without commit
										if (target == null || "".equals(target)) {
											continue;
										}
										if (!(message instanceof WhisperMessage)) {
											continue;
										}
										String whisperGroup = ((WhisperMessage) message).getGroupId();
										if (whisperGroup == null || "".equals(whisperGroup)) {
											continue;
										}
										cons.add("8");
										cons.add(whisperGroup);
										Log.i(logTag, "whisper");
									}
									where = " where msgform=? And groupid=? ";

									sSql = "select * from MySessions" + where;
									Log.d(logTag, sSql);
									sParams = null;
									if (cons != null && cons.size() > 0) {
										sParams = new String[cons.size()];
										cons.toArray(sParams);
									}
									cur = db.rawQuery(sSql, sParams);
									if (cur != null && cur.moveToNext()) {
										// found the session, update info
										session = cursorToSession(cur);

										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										// update the session
										session.setLastMsg(message.getPreview());
										session.setLastTime(Calendar.getInstance().getTimeInMillis());
										session.setUnreadCount(session.getUnreadCount() + 1);

										String sql = getUpdateSessionSql();
										Object[] params = buildSessionRowValues(session);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);

										if (sessions != null) {
											sessions.remove(session);
											sessions.add(session);
										}
									} else {
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										session = createSessionFromMessage(message);
										String sql = getInsertSessionSql();
										// cons.get(1) is the group id used in the lookup, the
										// title for msgform 7 or the whisper group id for msgform
										// 8, so a later message with the same group finds this row
										// again.
										Object[] params = buildSessionValues(session.getMsgForm(), cons.get(1),
												message.getText(), session.getTitle(), session.getPicture(),
												session.getLastMsg(), 1);
										Log.d(logTag, "sql = " + sql);
										db.execSQL(sql, params);
										cur = db.rawQuery("select last_insert_rowid() from MySessions", null);
										if (cur != null) {
											if (cur.moveToFirst()) {
												session.setId(cur.getInt(0));
											}
										}
										if (cur != null && !cur.isClosed()) {
											cur.close();
											cur = null;
										}

										if (sessions != null) {
											sessions.remove(session);
											sessions.add(0, session);
										}
									}

									Log.d(logTag, "select * from MyContacts where no=?");
									selectionArgs = new String[] { message.getText() };
									cur = db.rawQuery("select * from MyContacts where no=?", selectionArgs);
									if (cur.getCount() == 0) {
										// insert the contact
										String insertContactSql = getInsertContactSql();
										Log.d(logTag, insertContactSql);
										ChatUser contact = new ChatUser();
										contact.setCircleId(selectionArgs[0]);
										db.execSQL(insertContactSql, buildContactValues(contact));
									}
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									if (contacts != null) {
										if (selectionArgs[0] != null && !selectionArgs[0].trim().equals("")) {
											contacts.remove(message.getText());
											contacts.add(message.getText());
										}
									}

									message.setSendState(4);
									message.setDistance(message.getDistance());
									insertSql = getInsertMessageSql();
									Log.d(logTag, insertSql);
									db.execSQL(insertSql, buildMessageValues(session.getId(), message));
									break;

								default:
									break;
								}
							}

							// Reached only without an exception; a continue jumps straight to the
							// finally, so that message's work is rolled back.
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							e.printStackTrace();
						} finally {
							db.endTransaction();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				// The database is closed at the end of every call, so each call reopens it through
				// getImHelper.
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}

	/**
	 * Writes one message under its session in a single transaction and returns the new MyMessages
	 * row id, or 0 when the message is null, its order is not 1 or 5, or a SQLException rolled the
	 * transaction back. When session is a non-empty array, session[0] receives the session id.
	 * Unlike processMessages, no unread count is raised and the send state written is 0.
	 */
	public int insertMessage(Context context, ChatMessage2 message, int[] session) {
		int id = 0;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();
						if (message != null) {
							// find the session
							ChatMessage ses = null;
							WhisperMessage whisperMessage = null;
							String where = "";
							ArrayList<String> cons = new ArrayList<String>();
							String sSql;
							String[] sParams;
							switch (message.getOrder()) {
							case 1:
								// Same group lookup as processMessages, binding msgform 2 or 6 and
								// the title as groupid.
								if (message.getTitle() != null && !message.getTitle().trim().equals("")) {
									// find the group session
									where = " where (msgform=? Or msgform=?) And groupid=? ";
									cons.add("2");
									cons.add("6");
									cons.add("" + message.getTitle());
								} else if (message.getText() != null && !message.getText().trim().equals("")) {
									// find the p2p session
									where = " where msgform=? And targetid=? And groupid=? ";
									cons.add("1");
									// The p2p lookup and a new p2p session use getSubtitle for
									// targetid, while the contact row takes getText.
									cons.add("" + message.getSubtitle());
									cons.add("");
								}

								sSql = "select * from MySessions" + where;
								Log.d(logTag, sSql);
								sParams = null;
								if (cons != null && cons.size() > 0) {
									sParams = new String[cons.size()];
									cons.toArray(sParams);
								}
								cur = db.rawQuery(sSql, sParams);
								if (cur != null && cur.moveToNext()) {
									// found the session, update info
									ses = cursorToSession(cur);

									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									// update the session
									ses.setLastMsg(message.getPreview());
									// An existing session only gets its preview and lasttime (now)
									// changed; its unread count is written back unchanged.
									ses.setLastTime(Calendar.getInstance().getTimeInMillis());

									String sql = getUpdateSessionSql();
									Object[] params = buildSessionRowValues(ses);
									Log.d(logTag, "sql = " + sql);
									db.execSQL(sql, params);
								} else {
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									// create new session
									ses = createSessionFromMessage(message);
									String sql = getInsertSessionSql();
									// A new session is stored with unread count 0; for msgform 1
									// the targetid is getSubtitle(), matching the lookup above,
									// otherwise getText().
									Object[] params = buildSessionValues(ses.getMsgForm(), message.getTitle(),
											(ses.getMsgForm() == 1 ? message.getSubtitle() : message.getText()), ses.getTitle(), ses.getPicture(), ses.getLastMsg(), 0);
									Log.d(logTag, "sql = " + sql);
									db.execSQL(sql, params);
									cur = db.rawQuery("select last_insert_rowid() from MySessions", null);
									if (cur != null) {
										if (cur.moveToFirst()) {
											ses.setId(cur.getInt(0));
										}
									}
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}
								}

								// session[0] is set whether ses came from the lookup or was just
								// created, so the caller learns which session row holds the
								// message.
								if (session != null && session.length > 0) {
									session[0] = ses.getId();
								}

								// A contact row for getText() is ensured in order 1 only; the
								// order 5 branch adds no contact.
								String[] selectionArgs = { message.getText() };
								cur = db.rawQuery("select * from MyContacts where no=?", selectionArgs);
								if (cur.getCount() == 0) {
									// insert the contact
									String insertContactSql = getInsertContactSql();
									ChatUser contact = new ChatUser();
									contact.setCircleId(selectionArgs[0]);
									db.execSQL(insertContactSql, buildContactValues(contact));
								}
								if (cur != null && !cur.isClosed()) {
									cur.close();
									cur = null;
								}

								// buildMessageValues reads the send state from the message, so it
								// must be set before the values are built.
								message.setSendState(0);
								db.execSQL(getInsertMessageSql(), buildMessageValues(ses.getId(), message));

								// Read right after the message insert, so last_insert_rowid() is
								// that message's rowid; it becomes the return value.
								cur = db.rawQuery("select last_insert_rowid() from MyMessages", null);
								if (cur != null) {
									if (cur.moveToFirst()) {
										id = cur.getInt(0);
									}
								}
								break;

							// Order 5 looks up msgform 7 by the title as groupid, or msgform 8 by
							// the whisper group id when the message is a WhisperMessage without a
							// title.
							case 5:
								if (message.getTitle() != null && !message.getTitle().trim().equals("")) {
									// find the group session
									cons.add("7");
									cons.add("" + message.getTitle());
									where = " where msgform=? And groupid=? ";
								} else if (message instanceof WhisperMessage) {
									whisperMessage = (WhisperMessage) message;
									cons.add("8");
									cons.add("" + whisperMessage.getGroupId());
									where = " where msgform=? And groupid=? ";
								}

								sSql = "select * from MySessions" + where;
								Log.d(logTag, sSql);
								sParams = null;
								if (cons != null && cons.size() > 0) {
									sParams = new String[cons.size()];
									cons.toArray(sParams);
								}
								cur = db.rawQuery(sSql, sParams);
								if (cur != null && cur.moveToNext()) {
									// found the session, update info
									ses = cursorToSession(cur);

									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									// update the session
									ses.setLastMsg(message.getPreview());
									ses.setLastTime(Calendar.getInstance().getTimeInMillis());

									String sql = getUpdateSessionSql();
									Object[] params = buildSessionRowValues(ses);
									Log.d(logTag, "sql = " + sql);
									db.execSQL(sql, params);
								} else {
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									// create new session
									ses = createSessionFromMessage(message);
									String sql = getInsertSessionSql();
									// A whisper session is created with the whisper group id as
									// groupid and an empty targetid.
									Object[] params = whisperMessage == null ? buildSessionValues(ses.getMsgForm(),
											message.getTitle(), message.getText(), ses.getTitle(), ses.getPicture(),
											ses.getLastMsg(), 0) : buildSessionValues(ses.getMsgForm(),
											whisperMessage.getGroupId(), null, ses.getTitle(), ses.getPicture(),
											ses.getLastMsg(), 0);
									Log.d(logTag, "sql = " + sql);
									db.execSQL(sql, params);
									cur = db.rawQuery("select last_insert_rowid() from MySessions", null);
									if (cur != null) {
										if (cur.moveToFirst()) {
											ses.setId(cur.getInt(0));
										}
									}
									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}
								}

								if (session != null && session.length > 0) {
									session[0] = ses.getId();
								}

								// whisperMessage is the same object as message after a cast, so
								// both branches set send state 0 on the one instance.
								if (whisperMessage != null) {
									whisperMessage.setSendState(0);
								} else {
									message.setSendState(0);
								}

								String insertSql = getInsertMessageSql();
								Object[] values = whisperMessage == null ? buildMessageValues(ses.getId(), message)
										: buildMessageValues(ses.getId(), whisperMessage);

								db.execSQL(insertSql, values);

								cur = db.rawQuery("select last_insert_rowid() from MyMessages", null);
								if (cur != null) {
									if (cur.moveToFirst()) {
										id = cur.getInt(0);
									}
								}
								break;

							default:
								break;
							}
						}

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
						// A SQLException resets id to 0 because the transaction is rolled back,
						// even if a row id had already been read.
						id = 0;
					} finally {
						db.endTransaction();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return id;
	}

	/**
	 * Finds the session by msgform plus groupid for types 2, 6, 7 and 8 with a non-blank group, or
	 * by targetid with an empty groupid for type 1 with a non-blank target; other combinations
	 * match on msgform alone. Exactly one match is updated and returned as it was read before the
	 * update; zero matches inserts a new row; two or more matches return null with nothing
	 * written.
	 */
	public ChatMessage saveSession(Context context, int type, String group, String target, String title, String headpath,
			String lastMsg, double time, int count) {
		ChatMessage session = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					ArrayList<String> cons = new ArrayList<String>();
					String where = "msgform=? ";
					cons.add(type + "");
					// For type 7 and group "g" the clause becomes " where msgform=?  And groupid=?
					// " bound to ["7","g"].
					if ((type == 2 || type == 6 || type == 7 || type == 8) && group != null
							&& !group.trim().equals("")) {
						where += (where.trim().equals("")) ? ("") : (" And ");
						where += "groupid=? ";
						cons.add(group);
					} else if (type == 1 && target != null && !target.trim().equals("")) {
						where += (where.trim().equals("")) ? ("") : (" And ");
						where += "targetid=? And groupid=? ";
						cons.add(target);
						cons.add("");
					}
					where = ((where.trim().equals("")) ? ("") : (" where " + where));

					String sSql = "select * from MySessions" + where;
					Log.d(logTag, sSql);
					String[] sParams = null;
					if (cons != null && cons.size() > 0) {
						sParams = new String[cons.size()];
						cons.toArray(sParams);
					}
					cur = db.rawQuery(sSql, sParams);
					// getCount() gives the number of matches; only when it is exactly 1 is the row
					// updated.
					if (cur != null && cur.getCount() > 0 && cur.moveToNext()) {
						// found the session, update this session info
						if (cur.getCount() == 1) {
							session = cursorToSession(cur);

							if (cur != null && !cur.isClosed()) {
								cur.close();
								cur = null;
							}

							// update session
							sSql = getUpdateSessionSql();
							// A count of 0 keeps the stored unread count and any other value
							// replaces it; time is written to lasttime while updatetime becomes
							// now. groupid and targetid are not changed on update.
							Object[] params = buildSessionUpdateValues(session.getId(), type, title, headpath, lastMsg,
									time, (count == 0 ? (session.getUnreadCount()) : (count)));
							Log.d(logTag, "sql = " + sSql);
							db.execSQL(sSql, params);
						}
					} else {
						if (cur != null && !cur.isClosed()) {
							cur.close();
							cur = null;
						}

						// create the session
						sSql = getInsertSessionSql();
						// The inserted row gets unread count 0 and the current time as lasttime,
						// so the time argument is not used on this path. The object returned from
						// createSession instead carries count and the current time.
						Object[] params = buildSessionValues(type, group, target, title, headpath, lastMsg, 0);

						Log.d(logTag, "sql = " + sSql);
						db.execSQL(sSql, params);
						session = createSession(type, group, target, title, headpath, lastMsg, count);
						// Read immediately after the insert so last_insert_rowid() is the new
						// session's rowid, which becomes its id.
						sSql = "select last_insert_rowid() from MySessions";
						cur = db.rawQuery(sSql, null);

						if (cur != null) {
							if (cur.moveToFirst()) {
								if (session != null) {
									session.setId(cur.getInt(0));
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception returns null, even if a row was already written.
				session = null;
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return session;
	}

	/**
	 * Like the update half of saveSession but keyed by row id: when the row exists it is rewritten
	 * with the new title, type, picture, preview and time, and the object read before the update
	 * is returned; no row or an exception returns null. group and target are accepted but not
	 * used.
	 */
	public ChatMessage updateSession(Context context, int id, int type, String group, String target, String title,
			String headpath, String lastMsg, double time, int count) {
		ChatMessage session = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					ArrayList<String> cons = new ArrayList<String>();
					String where = "";
					cons.add(id + "");
					where += "id=? ";
					where = ((where.trim().equals("")) ? ("") : (" where " + where));

					String sSql = "select * from MySessions" + where;
					Log.d(logTag, sSql);
					String[] sParams = null;
					if (cons != null && cons.size() > 0) {
						sParams = new String[cons.size()];
						cons.toArray(sParams);
					}
					cur = db.rawQuery(sSql, sParams);
					if (cur != null) {
						if (cur.getCount() > 0) {
							if (cur.moveToNext()) {
								// found the session, update this session info
								if (cur.getCount() == 1) {
									session = cursorToSession(cur);

									if (cur != null && !cur.isClosed()) {
										cur.close();
										cur = null;
									}

									// update session
									sSql = getUpdateSessionSql();
									Object[] params = buildSessionUpdateValues(session.getId(), type, title, headpath,
											lastMsg, time, (count == 0 ? (session.getUnreadCount()) : (count)));
									Log.d(logTag, "sql = " + sSql);
									db.execSQL(sSql, params);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				session = null;
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return session;
	}

	/// Messages
	public String getInsertMessageSql() {
		// Ten placeholders whose order buildMessageValues must follow: msgstyle, msgtype,
		// sessionid, groupid, fromid, toid, message, sendtime, state, receivetime.
		return "INSERT INTO MyMessages (msgstyle,msgtype,sessionid,groupid,fromid,toid,message,sendtime,state,receivetime) VALUES (?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * Maps a message onto getInsertMessageSql's placeholders: getOrder to msgstyle, getTitle to
	 * groupid, getText to fromid, getSubtitle to toid, getBody to message, getDistance to sendtime
	 * and getSendState to state; receivetime is the current time. A null message yields null
	 * instead of an array.
	 */
	public Object[] buildMessageValues(int session, ChatMessage2 message) {
		Object[] ret = new Object[10];

		if (message == null) {
			ret = null;
		} else {
			ret[0] = message.getOrder();
			ret[1] = message.getMsgType();
			ret[2] = session;
			ret[3] = message.getTitle();
			ret[4] = message.getText();
			ret[5] = message.getSubtitle();
			ret[6] = message.getBody();
			ret[7] = message.getDistance();
			ret[8] = message.getSendState();
			ret[9] = Calendar.getInstance().getTimeInMillis();
		}

		return ret;
	}

	/**
	 * Needs a cursor positioned on a MyMessages row joined with MyContacts, since name and
	 * headpath come from the contact side; a message with no matching contact reads null for both.
	 * The columns go to MessageFactory3.create with msgstyle first, and name is passed to
	 * setAvatar while headpath is parsed by ImageSource.parse into setUser.
	 */
	public ChatMessage2 cursorToMessage(Cursor cur) {
		ChatMessage2 msg = null;

		if (cur != null) {
			// get value from the cursor
			int id = cur.getInt(cur.getColumnIndex("id"));
			int order = cur.getInt(cur.getColumnIndex("msgstyle"));
			int type = cur.getInt(cur.getColumnIndex("msgtype"));
			String message = cur.getString(cur.getColumnIndex("message"));
			String groupId = cur.getString(cur.getColumnIndex("groupid"));
			String target = cur.getString(cur.getColumnIndex("toid"));
			String source = cur.getString(cur.getColumnIndex("fromid"));
			double receiveTime = cur.getDouble(cur.getColumnIndex("receivetime"));
			double sendTime = cur.getDouble(cur.getColumnIndex("sendtime"));
			int state = cur.getInt(cur.getColumnIndex("state"));

			msg = MessageFactory3.create(order, id, type, groupId, source, target, sendTime, receiveTime, message, state);
			if (msg != null) {
				msg.setAvatar(cur.getString(cur.getColumnIndex("name")));
				msg.setUser(ImageSource.parse(cur.getString(cur.getColumnIndex("headpath"))));
			} else {
				msg = null;
			}
		}

		return msg;
	}

	/**
	 * Shortcut with no type or sender filter: the showWhisper flag is passed as the before
	 * argument, so true keeps ids below beforeId and false keeps ids above it.
	 */
	public ArrayList<ChatMessage2> getMessages(Context context, int session, String keyword, int beforeId,
			boolean showWhisper, int number) {
		return getMessages(context, session, 0, "", false, keyword, beforeId, showWhisper, number);
	}

	/**
	 * Builds a WHERE clause from whichever filters are set and returns matching messages joined
	 * with sender contacts, highest id first, or null when nothing matches or the MyMessages table
	 * does not exist. After reading, it sets unreadcount to 0 for sessionId.
	 */
	public ArrayList<ChatMessage2> getMessages(Context context, int sessionId, int type, String user, boolean match,
			String keyword, int beforeId, boolean before, int number) {
		ArrayList<ChatMessage2> list = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					// Checks sqlite_master for the table first, so a database without MyMessages
					// returns null instead of throwing.
					String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyMessages'";
					cur = db.rawQuery(sqlExists, null);
					int count = 0;
					if (cur != null && cur.moveToNext()) {
						count = cur.getInt(cur.getColumnIndex("CNT"));
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

					if (count != 0) {
						if (keyword == null) {
							keyword = "";
						}

						String where = "";
						ArrayList<String> cons = new ArrayList<String>();
						// The message body is matched anywhere in the text, while name and the two
						// contact pinyin columns are matched as prefixes; "ab" binds "%ab%" once
						// and "ab%" three times.
						if (!keyword.trim().equals("")) {
							where = "(message like ? Or name like ? Or quanping like ? Or jianping like ? )";
							cons.add("%" + keyword + "%");
							cons.add(keyword + "%");
							cons.add(keyword + "%");
							cons.add(keyword + "%");
						}

						if (sessionId > 0) {
							where = (where.trim().equals("") ? ("") : (where + " And ")) + "MyMessages.sessionid=? ";
							cons.add(sessionId + "");
						}

						// type filters msgtype, not msgstyle; zero or below skips it.
						if (type > 0) {
							where = (where.trim().equals("") ? ("") : (where + " And ")) + "MyMessages.msgtype=? ";
							cons.add(type + "");
						}

						// match chooses equality or inequality with fromid, so user "u1" and match
						// false keep messages not sent by u1. A null user throws inside trim and
						// the outer catch returns null.
						if (!user.trim().equals("")) {
							where = (where.trim().equals("") ? ("") : (where + " And ")) + "MyMessages.fromid"
									+ (match ? ("= ? ") : ("!=? "));
							cons.add(user);
						}

						// With an empty keyword, sessionId 5, type 0, empty user, beforeId 100 and
						// before true, the clause becomes " where MyMessages.sessionid=?  And
						// MyMessages.id<? " bound to ["5","100"].
						if (beforeId > 0) {
							if (before) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "MyMessages.id<? ";
							} else {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "MyMessages.id>? ";
							}
							cons.add(beforeId + "");
						}

						where = ((where.trim().equals("")) ? ("") : (" where " + where));

						String[] selectionArgs = null;
						if (cons != null && cons.size() > 0) {
							selectionArgs = new String[cons.size()];
							cons.toArray(selectionArgs);
						}

						// number zero or below leaves the result unlimited; with order by id desc
						// a limit keeps the highest matching ids, such as the 20 newest below
						// beforeId.
						String sSql = "select * from MyMessages left join MyContacts on MyMessages.fromid = MyContacts.no"
								+ where + " order by id desc " + ((number <= 0) ? ("") : (" limit " + number));
						Log.d(logTag, "sql = " + sSql);

						if (selectionArgs != null) {
							for (String temp : selectionArgs) {
								Log.d(logTag, "parameter : " + temp);
							}
						}
						cur = db.rawQuery(sSql, selectionArgs);
						while (cur.moveToNext()) {
							ChatMessage2 message = cursorToMessage(cur);
							Log.d(logTag, "message : " + message.getBody());

							if (list == null) {
								list = new ArrayList<ChatMessage2>();
							}

							list.add(message);
						}

						// Runs even when no row matched; with sessionId 0 it only touches a
						// session whose id is 0.
						String sqlUpdate = "update MySessions set unreadcount=? where id=? ";
						db.execSQL(sqlUpdate, new Object[] { 0, sessionId });
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * Returns the joined message with that id, or null when id is not positive, the table is
	 * missing or no row matches.
	 */
	public ChatMessage2 getMessage(Context context, int id) {
		ChatMessage2 message = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					if (id > 0) {
						String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyMessages'";
						cur = db.rawQuery(sqlExists, null);
						int count = 0;
						if (cur != null && cur.moveToNext()) {
							count = cur.getInt(cur.getColumnIndex("CNT"));
						}

						if (cur != null && !cur.isClosed()) {
							cur.close();
						}

						if (count != 0) {
							String sSql = "select * from MyMessages left join MyContacts on MyMessages.fromid = MyContacts.no where id=? ";
							Log.d(logTag, "sql = " + sSql);

							String[] selectionArgs = { id + "" };
							cur = db.rawQuery(sSql, selectionArgs);
							if (cur != null && cur.moveToNext()) {
								message = cursorToMessage(cur);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return message;
	}

	/**
	 * Runs only when both ids are positive; otherwise, and when nothing matches, null is returned.
	 */
	public ArrayList<ChatMessage2> getMessagesInRange(Context context, int sessionId, int startId, int endId) {
		ArrayList<ChatMessage2> list = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					if (startId > 0 && endId > 0) {
						String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyMessages'";
						cur = db.rawQuery(sqlExists, null);
						int count = 0;
						if (cur != null && cur.moveToNext()) {
							count = cur.getInt(cur.getColumnIndex("CNT"));
						}

						if (cur != null && !cur.isClosed()) {
							cur.close();
						}

						if (count != 0) {
							String where = "";
							ArrayList<String> cons = new ArrayList<String>();

							if (sessionId > 0) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "MyMessages.sessionid=? ";
								cons.add(sessionId + "");
							}

							// The range includes startId and excludes endId in either direction:
							// startId 10, endId 20 gives id>=10 And id<20, while startId 20, endId
							// 10 gives id>10 And id<=20. Equal ids add no id filter.
							if (startId < endId) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "id>= ? And id< ? ";
								cons.add(startId + "");
								cons.add(endId + "");
							} else if (startId > endId) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "id> ? And id<= ? ";
								cons.add(endId + "");
								cons.add(startId + "");
							}

							where = ((where.equals("")) ? ("") : (" where " + where));

							String[] selectionArgs = null;
							if (cons != null && cons.size() > 0) {
								selectionArgs = new String[cons.size()];
								cons.toArray(selectionArgs);
							}

							// With no session filter and equal ids the clause is empty and no
							// query runs, so null is returned rather than every message.
							if (!where.equals("") && selectionArgs != null) {
								String sSql = "select * from MyMessages left join MyContacts on MyMessages.fromid = MyContacts.no"
										+ where + " order by id desc ";
								Log.d(logTag, "sql = " + sSql);

								cur = db.rawQuery(sSql, selectionArgs);
								while (cur != null && cur.moveToNext()) {
									ChatMessage2 message = cursorToMessage(cur);

									if (list == null) {
										list = new ArrayList<ChatMessage2>();
									}

									list.add(message);
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * Negative times return null without a query; results come highest id first, limited when
	 * limit is positive.
	 */
	public ArrayList<ChatMessage2> getMessagesBySendTime(Context context, int sessionId, long startTime, long endTime, int limit) {
		ArrayList<ChatMessage2> list = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					if (startTime >= 0 && endTime >= 0) {
						String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyMessages'";
						cur = db.rawQuery(sqlExists, null);
						int count = 0;
						if (cur != null && cur.moveToNext()) {
							count = cur.getInt(cur.getColumnIndex("CNT"));
						}

						if (cur != null && !cur.isClosed()) {
							cur.close();
						}

						if (count != 0) {
							String where = "";
							ArrayList<String> cons = new ArrayList<String>();

							if (sessionId > 0) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "MyMessages.sessionid=? ";
								cons.add(sessionId + "");
							}

							// startTime 0 drops the lower bound and endTime Long.MAX_VALUE the
							// upper one; with sessionId 0 as well nothing is queried and null is
							// returned.
							if (startTime > 0) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "sendtime>= ? ";
								cons.add(startTime + "");
							}

							if (endTime < Long.MAX_VALUE) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "sendtime< ? ";
								cons.add(endTime + "");
							}

							where = ((where.equals("")) ? ("") : (" where " + where));

							String[] selectionArgs = null;
							if (cons != null && cons.size() > 0) {
								selectionArgs = new String[cons.size()];
								cons.toArray(selectionArgs);
							}

							if (!where.equals("") && selectionArgs != null) {
								String sSql = "select * from MyMessages left join MyContacts on MyMessages.fromid = MyContacts.no"
										+ where + " order by id desc " + ((limit <= 0) ? ("") : (" limit " + limit));
								Log.d(logTag, "sql = " + sSql);

								cur = db.rawQuery(sSql, selectionArgs);
								while (cur != null && cur.moveToNext()) {
									ChatMessage2 message = cursorToMessage(cur);

									if (list == null) {
										list = new ArrayList<ChatMessage2>();
									}

									list.add(message);
								}

								// Unlike getMessages, the unread reset here runs only when a query
								// was made.
								String sqlUpdate = "update MySessions set unreadcount=? where id=? ";
								db.execSQL(sqlUpdate, new Object[] { 0, sessionId });
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * states is a comma-separated list of integers: "1,3" becomes "(state=?  Or state=? ) " bound
	 * to ["1","3"], and a null or empty string matches every message. A token that is not an
	 * integer throws NumberFormatException, caught below, leaving an empty list. A missing
	 * MyMessages table returns null; otherwise the list is never null.
	 */
	public ArrayList<ChatMessage2> getMessagesByStates(Context context, String states) {
		ArrayList<ChatMessage2> list = new ArrayList<ChatMessage2>();

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyMessages'";
					cur = db.rawQuery(sqlExists, null);
					int count = 0;
					if (cur != null && cur.moveToNext()) {
						count = cur.getInt(cur.getColumnIndex("CNT"));
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

					if (count != 0) {
						String where = "";
						ArrayList<String> cons = new ArrayList<String>();

						if (states == null) {
							states = "";
						}

						StringTokenizer temp = new StringTokenizer(states, ",");
						if (temp != null && temp.countTokens() > 0) {
							String state = "";
							while (temp.hasMoreElements()) {
								int tmpState = Integer.parseInt((String) temp.nextElement());
								state = (state.trim().equals("") ? ("") : (state + " Or ")) + "state=? ";
								cons.add(tmpState + "");
							}
							state = (state.trim().equals("") ? ("") : ("(" + state + ") "));

							where += (where.trim().equals("") ? ("") : (where + " And ")) + state;
						}

						where = ((where.trim().equals("")) ? ("") : (" where " + where));

						String sSql = "select * from MyMessages left join MyContacts on MyMessages.fromid = MyContacts.no"
								+ where;

						String[] selectionArgs = null;
						if (cons != null && cons.size() > 0) {
							selectionArgs = new String[cons.size()];
							cons.toArray(selectionArgs);
						}

						cur = db.rawQuery(sSql, selectionArgs);
						while (cur != null && cur.moveToNext()) {
							ChatMessage2 message = cursorToMessage(cur);

							if (list == null) {
								list = new ArrayList<ChatMessage2>();
							}

							list.add(message);
						}
					} else {
						list = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * Deletes all messages of the session and clears the session's lastmsg in one transaction,
	 * setting updatetime to now; the MySessions row and its unread count stay. Returns false only
	 * when a SQLException is thrown.
	 */
	public boolean deleteSessionMessages(Context context, int sessionId) {
		boolean ret = true;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();

						String sSql = "delete from MyMessages where sessionid=?";
						Log.d(logTag, "sql = " + sSql);
						db.execSQL(sSql, new Object[] { sessionId });

						sSql = "update MySessions set lastmsg=?, updatetime=? where id=? ";
						db.execSQL(sSql, new Object[] { "", Calendar.getInstance().getTimeInMillis(), sessionId });

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
						ret = false;
					} finally {
						if (db != null && db.isOpen()) {
							db.endTransaction();
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Deletes one message row; the session's lastmsg is left as it was, and
	 * refreshSessionLastMessage can recompute it.
	 */
	public boolean deleteMessage(Context context, int messageId) {
		boolean ret = true;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();

						String sSql = "delete from MyMessages where id=?";
						Log.d(logTag, "sql = " + sSql);
						db.execSQL(sSql, new Object[] { messageId });

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
						ret = false;
					} finally {
						if (db != null && db.isOpen()) {
							db.endTransaction();
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Returns true when the MyMessages table exists, whether or not a row with that id was found,
	 * and also when the database could not be opened; false when the table is missing or an
	 * exception occurs. The update is issued only if the select finds the row.
	 */
	public boolean updateMessageState(Context context, int id, int state) {
		boolean ret = false;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyMessages'";
					cur = db.rawQuery(sqlExists, null);
					int count = 0;
					if (cur != null && cur.moveToNext()) {
						count = cur.getInt(cur.getColumnIndex("CNT"));
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

					if (count != 0) {
						String sSql = "select * from MyMessages where id=? ";
						Log.d(logTag, "sql = " + sSql);

						String[] selectionArgs = { id + "" };
						cur = db.rawQuery(sSql, selectionArgs);
						if (cur != null) {
							if (cur.moveToNext()) {
								sSql = "update MyMessages set state=? where id=? ";
								db.execSQL(sSql, new Object[] { state, id });
							}
						}

						ret = true;
					}
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Same checks and return rules as updateMessageState, replacing the message column with text.
	 */
	public boolean updateMessageText(Context context, int id, String text) {
		boolean ret = false;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyMessages'";
					cur = db.rawQuery(sqlExists, null);
					int count = 0;
					if (cur != null && cur.moveToNext()) {
						count = cur.getInt(cur.getColumnIndex("CNT"));
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

					if (count != 0) {
						String sSql = "select * from MyMessages where id=? ";
						Log.d(logTag, "sql = " + sSql);

						String[] selectionArgs = { id + "" };
						cur = db.rawQuery(sSql, selectionArgs);
						if (cur != null) {
							if (cur.moveToNext()) {
								sSql = "update MyMessages set message=? where id=? ";
								db.execSQL(sSql, new Object[] { text, id });
							}
						}

						ret = true;
					}
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Returns true only when the session row exists and was updated, or when the database is
	 * unavailable; a missing table or id gives false. The count is stored as given, without the
	 * clamp used in buildSessionValues.
	 */
	public boolean updateSessionUnreadCount(Context context, int session, int count) {
		boolean ret = false;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MySessions'";
					cur = db.rawQuery(sqlExists, null);
					int exist = 0;
					if (cur != null && cur.moveToNext()) {
						exist = cur.getInt(cur.getColumnIndex("CNT"));
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

					if (exist != 0) {
						String sSql = "select * from MySessions where id=? ";
						Log.d(logTag, "sql = " + sSql);

						String[] selectionArgs = { session + "" };
						cur = db.rawQuery(sSql, selectionArgs);
						if (cur != null) {
							if (cur.moveToNext()) {
								sSql = "update MySessions set unreadcount=? where id=? ";
								db.execSQL(sSql, new Object[] { count, session });

								ret = true;
							}
						}
					}
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/// Session
	public String getInsertSessionSql() {
		// Eleven placeholders, filled by buildSessionValues in the same order.
		return "INSERT INTO MySessions (msgform,groupid,targetid,title,quanpin,jianpin,picture,lastmsg,lasttime,updatetime,unreadcount) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * Values follow the column order of getInsertSessionSql. lasttime and updatetime get the same
	 * current time. A negative unread count is stored as 0,
	 * so -3 becomes 0.
	 */
	public Object[] buildSessionValues(int type, String group, String target, String title, String headpath, String lastMsg,
			int unreadCount) {
		Object[] ret = new Object[11];

		ret[0] = type;
		ret[1] = group == null ? "" : group;
		ret[2] = target == null ? "" : target;
		ret[3] = title == null ? "" : title;
		// Both pinyin columns are derived from title at write time; searchSessions matches them by
		// prefix.
		final String nickPinyin = PinyinUtil.toPinyin(title);
		final String nickPinyinShort = PinyinUtil.toPinyinAbbr(title);
		ret[4] = nickPinyin;
		ret[5] = nickPinyinShort;
		ret[6] = headpath == null ? "" : headpath;
		ret[7] = lastMsg == null ? "" : lastMsg;
		ret[8] = Calendar.getInstance().getTimeInMillis();
		ret[9] = ret[8];
		ret[10] = unreadCount < 0 ? 0 : unreadCount;

		return ret;
	}

	public String getUpdateSessionSql() {
		// Updates every column except groupid and targetid, so a row's lookup keys do not change
		// after insert; the id is the last placeholder.
		return "update MySessions set title=?, msgform=?, quanpin=?, jianpin=?, picture=?, lastmsg=?, lasttime=?, updatetime=?, unreadcount=?  where id=?";
	}

	/**
	 * Fills getUpdateSessionSql in order; time goes to lasttime while updatetime is set to now,
	 * and unreadCount is written as given, negative values included.
	 */
	public Object[] buildSessionUpdateValues(int id, int type, String title, String picture, String lastMsg, double time,
			int unreadCount) {
		Object[] ret = new Object[10];

		ret[0] = title == null ? "" : title;
		ret[1] = type;
		final String titlePinyin = PinyinUtil.toPinyin(title);
		final String titlePinyinShort = PinyinUtil.toPinyinAbbr(title);
		ret[2] = titlePinyin;
		ret[3] = titlePinyinShort;
		ret[4] = picture == null ? "" : picture;
		ret[5] = lastMsg == null ? "" : lastMsg;
		ret[6] = time;
		ret[7] = Calendar.getInstance().getTimeInMillis();
		ret[8] = unreadCount;
		ret[9] = id;

		return ret;
	}

	/**
	 * Same layout as buildSessionUpdateValues but read from a session object, such as one returned
	 * by cursorToSession and then changed; session must not be null.
	 */
	public Object[] buildSessionRowValues(ChatMessage session) {
		Object[] ret = new Object[10];

		ret[0] = session.getTitle() == null ? "" : session.getTitle();
		ret[1] = session.getMsgForm();
		final String titlePinyin = PinyinUtil.toPinyin(session.getTitle());
		final String titlePinyinShort = PinyinUtil.toPinyinAbbr(session.getTitle());
		ret[2] = titlePinyin;
		ret[3] = titlePinyinShort;
		ret[4] = session.getPicture() == null ? "" : session.getPicture();
		ret[5] = session.getLastMsg() == null ? "" : session.getLastMsg();
		ret[6] = session.getLastTime();
		ret[7] = Calendar.getInstance().getTimeInMillis();
		ret[8] = session.getUnreadCount();
		ret[9] = session.getId();

		return ret;
	}

	/**
	 * Expects a cursor positioned on a MySessions row that has every listed column; the values go
	 * to MessageFactory2.create in the order id, msgform, groupid, targetid, title, two pinyin
	 * columns, picture, lastmsg, lasttime, unreadcount, updatetime.
	 */
	public ChatMessage cursorToSession(Cursor cur) {
		ChatMessage msg = null;

		if (cur != null) {
			msg = MessageFactory2.create(cur.getInt(cur.getColumnIndex("id")),
					cur.getInt(cur.getColumnIndex("msgform")),
					cur.getString(cur.getColumnIndex("groupid")),
					cur.getString(cur.getColumnIndex("targetid")),
					cur.getString(cur.getColumnIndex("title")),
					cur.getString(cur.getColumnIndex("quanpin")),
					cur.getString(cur.getColumnIndex("jianpin")),
					cur.getString(cur.getColumnIndex("picture")),
					cur.getString(cur.getColumnIndex("lastmsg")),
					cur.getDouble(cur.getColumnIndex("lasttime")),
					cur.getInt(cur.getColumnIndex("unreadcount")),
					cur.getDouble(cur.getColumnIndex("updatetime")));
		}

		return msg;
	}

	/**
	 * Maps order and title or text to msgform: order 1 gives 2 with a title and 1 with only a
	 * text; order 3 gives 5; order 4 gives 9 for msgType 1, else 4; order 5 gives 7 with a title
	 * and 8 with only a text; anything else stays -1. The session has id 0, empty title, picture
	 * and pinyin, unread count 1, the message's getDistance() as lasttime and now as updatetime;
	 * its id must be set after the row is inserted.
	 */
	public ChatMessage createSessionFromMessage(ChatMessage2 message) {
		ChatMessage session = null;

		if (message == null) {
			return session;
		}

		int type = -1;
		String group = message.getTitle();
		String target = message.getText();
		String lastMsg = message.getPreview();
		double lastTime = message.getDistance();

		double headTime = Calendar.getInstance().getTimeInMillis();

		switch (message.getOrder()) {
		case 1:
			if (group != null && !"".equals(group)) {
				type = 2;
			} else if (target != null && !"".equals(target)) {
				type = 1;
			}
			break;

		case 3:
			type = 5;
			break;

		case 4:
			type = message.getMsgType() == 1 ? 9 : 4;
			break;

		case 5:
			if (group != null && !"".equals(group)) {
				type = 7;
			} else if (target != null && !"".equals(target)) {
				type = 8;
			}
			break;

		default:
			break;
		}

		// create session from message
		session = MessageFactory2.create(0, type, group, target, "", "", "", "", lastMsg, lastTime, 1, headTime);

		return session;
	}

	/**
	 * Builds an unsaved session object with id 0, a null title turned into an empty string, pinyin
	 * from the title, and the current time as both lasttime and updatetime.
	 */
	public ChatMessage createSession(int type, String group, String target, String title, String headpath,
			String lastMsg, int unreadCount) {
		ChatMessage ses = null;

		if (title == null) {
			title = "";
		}

		String temp = PinyinUtil.toPinyin(title);
		String tempShort = PinyinUtil.toPinyinAbbr(title);
		double time = Calendar.getInstance().getTimeInMillis();
		ses = MessageFactory2.create(0, type, group, target, title, temp, tempShort, headpath, lastMsg, time, unreadCount,
				time);

		return ses;
	}

	/**
	 * Returns sessions with the newest lasttime first, or null if none match or the table is
	 * missing. A non-blank keyword is matched as a prefix of title and both pinyin columns; a
	 * positive suggestTime keeps only rows with lasttime below it, with or without a keyword;
	 * limit zero or below means no limit.
	 */
	public ArrayList<ChatMessage> searchSessions(Context context, String keyword, double suggestTime, int limit) {
		ArrayList<ChatMessage> list = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MySessions'";
					cur = db.rawQuery(sqlExists, null);
					int count = 0;
					if (cur != null && cur.moveToNext()) {
						count = cur.getInt(cur.getColumnIndex("CNT"));
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

					if (count != 0) {
						if (keyword == null) {
							keyword = "";
						}

						String where = "";
						ArrayList<String> cons = new ArrayList<String>();
						if (!keyword.trim().equals("")) {
							where = "(title like ? Or quanpin like ? Or jianpin like ? )";
							cons.add(keyword + "%");
							cons.add(keyword + "%");
							cons.add(keyword + "%");

							if (suggestTime > 0) {
								where = (where.trim().equals("") ? ("") : (where + " And ")) + "lasttime<? ";
								// suggestTime is bound as the Java string form of the double, such
								// as 1.0E12 for one trillion.
								cons.add(suggestTime + "");
							}
						} else if (suggestTime > 0) {
							where = (where.trim().equals("") ? ("") : (where + " And ")) + "lasttime<? ";
							cons.add(suggestTime + "");
						}

						where = ((where.equals("")) ? ("") : (" where " + where));

						String[] selectionArgs = null;
						if (cons != null && cons.size() > 0) {
							selectionArgs = new String[cons.size()];
							cons.toArray(selectionArgs);
						}

						String sSql = "select * from MySessions" + where + " order by lasttime desc "
								+ ((limit <= 0) ? ("") : (" limit " + limit));
						Log.d(logTag, "sql = " + sSql);

						cur = db.rawQuery(sSql, selectionArgs);
						while (cur.moveToNext()) {
							ChatMessage ses = cursorToSession(cur);

							if (list == null) {
								list = new ArrayList<ChatMessage>();
							}

							list.add(ses);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * For type 2 or 6 a non-blank group filters groupid; for type 1 the group argument is matched
	 * against targetid with an empty groupid; other types match msgform only. The returned list is
	 * empty rather than null when nothing matches.
	 */
	public ArrayList<ChatMessage> getSessionsByType(Context context, int type, String group) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					ArrayList<String> cons = new ArrayList<String>();
					String where = "msgform=? ";
					cons.add(type + "");
					if ((type == 2 || type == 6) && group != null && !group.trim().equals("")) {
						where += (where.trim().equals("")) ? ("") : (" And ");
						where += "groupid=? ";
						cons.add(group);
					} else if (type == 1 && group != null && !group.trim().equals("")) {
						where += (where.trim().equals("")) ? ("") : (" And ");
						where += "targetid=? And groupid=? ";
						cons.add(group);
						cons.add("");
					}
					where = ((where.trim().equals("")) ? ("") : (" where " + where));

					String sSql = "select * from MySessions" + where;
					Log.d(logTag, sSql);
					String[] sParams = null;
					if (cons != null && cons.size() > 0) {
						sParams = new String[cons.size()];
						cons.toArray(sParams);
					}
					cur = db.rawQuery(sSql, sParams);
					while (cur != null && cur.moveToNext()) {
						ChatMessage session = cursorToSession(cur);
						if (list == null) {
							list = new ArrayList<ChatMessage>();
						}
						list.add(session);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * types such as "1,2" produce "(msgform=?  Or msgform=? ) " bound to ["1","2"]; null or empty
	 * returns every session. A non-integer token throws, is caught below, and leaves an empty
	 * list.
	 */
	public ArrayList<ChatMessage> getSessionsByTypes(Context context, String types) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					ArrayList<String> cons = new ArrayList<String>();
					String where = "";

					if (types == null) {
						types = "";
					}

					StringTokenizer temp = new StringTokenizer(types, ",");
					if (temp != null && temp.countTokens() > 0) {
						String type = "";
						while (temp.hasMoreElements()) {
							int tmpType = Integer.parseInt((String) temp.nextElement());
							type = (type.trim().equals("") ? ("") : (type + " Or ")) + "msgform=? ";
							cons.add(tmpType + "");
						}
						type = (type.trim().equals("") ? ("") : ("(" + type + ") "));

						where += (where.trim().equals("") ? ("") : (where + " And ")) + type;
					}

					where = ((where.trim().equals("")) ? ("") : (" where " + where));

					String sSql = "select * from MySessions" + where;
					Log.d(logTag, sSql);
					String[] sParams = null;
					if (cons != null && cons.size() > 0) {
						sParams = new String[cons.size()];
						cons.toArray(sParams);
					}
					cur = db.rawQuery(sSql, sParams);
					while (cur != null && cur.moveToNext()) {
						ChatMessage session = cursorToSession(cur);
						if (list == null) {
							list = new ArrayList<ChatMessage>();
						}
						list.add(session);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * Sessions whose unreadcount is above 0, in table order; an empty list when there are none.
	 */
	public ArrayList<ChatMessage> getUnreadSessions(Context context) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					String sSql = "select * from MySessions where unreadcount>? ";

					Log.d(logTag, sSql);

					String[] sParams = { "0" };
					cur = db.rawQuery(sSql, sParams);
					while (cur != null && cur.moveToNext()) {
						ChatMessage session = cursorToSession(cur);
						if (list == null) {
							list = new ArrayList<ChatMessage>();
						}
						list.add(session);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * Sets lastmsg to the preview of the session's message with the highest id, or an empty string
	 * when none is left, and resets its unread count to 0; lasttime and updatetime are not
	 * touched.
	 */
	public void refreshSessionLastMessage(Context context, int session) {
		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					ChatMessage2 message = null;
					// found the last message
					String sSql = "select * from MyMessages left join MyContacts on MyMessages.fromid = MyContacts.no where sessionid =?  order by id desc limit 1 ";
					Log.d(logTag, "sql = " + sSql);
					String[] selectionArgs = { session + "" };
					cur = db.rawQuery(sSql, selectionArgs);
					if (cur != null && cur.moveToNext()) {
						message = cursorToMessage(cur);

						if (cur != null && !cur.isClosed()) {
							cur.close();
							cur = null;
						}
					}

					String sql = "update MySessions set lastmsg=?, unreadcount=? where id=? ";
					db.execSQL(
							sql,
							new Object[] { message == null ? "" : (message.getPreview() == null ? "" : message
									.getPreview()), 0, session });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}

	/**
	 * Only order 1 is looked up; every other order returns null. The lookup ignores msgform: a
	 * title matches any session with that groupid, and a text matches targetid with an empty
	 * groupid. The transaction wraps a read and writes nothing.
	 */
	public ChatMessage getSessionForMessage(Context context, ChatMessage2 message) {
		ChatMessage session = null;

		if (message == null) {
			return session;
		}

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();
						switch (message.getOrder()) {
						case 1:
							// found the session
							String where = "";
							ArrayList<String> cons = new ArrayList<String>();
							if (message.getTitle() != null && !message.getTitle().trim().equals("")) {
								// find the group session
								where += " where groupid=? ";
								cons.add(message.getTitle() + "");
							} else if (message.getText() != null && !message.getText().trim().equals("")) {
								// find the p2p session
								where += " where targetid=? And groupid=? ";
								cons.add(message.getText() + "");
								cons.add("");
							}

							String sql = "select * from MySessions" + where;
							Log.d(logTag, sql);

							String[] params = null;
							if (cons != null && cons.size() > 0) {
								params = new String[cons.size()];
								cons.toArray(params);
							}

							cur = db.rawQuery(sql, params);
							if (cur != null && cur.moveToNext()) {
								session = cursorToSession(cur);
							}
							break;

						default:
							break;
						}

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return session;
	}

	/**
	 * Removes only the MySessions row; its messages remain in MyMessages unless
	 * deleteSessionMessages is also called.
	 */
	public boolean deleteSession(Context context, int sessionId) {
		boolean ret = true;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();

						String sSql = "delete from MySessions where id=?";
						Log.d(logTag, "sql = " + sSql);
						db.execSQL(sSql, new Object[] { sessionId });

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
						ret = false;
					} finally {
						if (db != null && db.isOpen()) {
							db.endTransaction();
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Deletes every message whose msgstyle, the stored getOrder value, equals msgStyle across all
	 * sessions; session rows are left unchanged.
	 */
	public boolean deleteMessagesByStyle(Context context, int msgStyle) {
		boolean ret = true;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();

						String sSql = "delete from MyMessages where msgstyle=?";
						Log.d(logTag, "sql = " + sSql);
						db.execSQL(sSql, new Object[] { msgStyle });

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
						ret = false;
					} finally {
						if (db != null && db.isOpen()) {
							db.endTransaction();
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Same as updateSessionUnreadCount with count 0, including its return rules.
	 */
	public boolean clearSessionUnread(Context context, int session) {
		boolean ret = false;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					String sqlExists = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MySessions'";
					cur = db.rawQuery(sqlExists, null);
					int exist = 0;
					if (cur != null && cur.moveToNext()) {
						exist = cur.getInt(cur.getColumnIndex("CNT"));
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

					if (exist != 0) {
						String sSql = "select * from MySessions where id=? ";
						Log.d(logTag, "sql = " + sSql);

						String[] selectionArgs = { session + "" };
						cur = db.rawQuery(sSql, selectionArgs);
						if (cur != null) {
							if (cur.moveToNext()) {
								sSql = "update MySessions set unreadcount=? where id=? ";
								db.execSQL(sSql, new Object[] { 0, session });

								ret = true;
							}
						}
					}
				} else {
					ret = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/// Contact
	public String getInsertContactSql() {
		// Nine placeholders in the order of buildContactValues; no is the contact key used by
		// every contact lookup here.
		return "INSERT INTO MyContacts (no,name,quanping,jianping,firstletter,headpath,signature,relation,updatetime) VALUES (?,?,?,?,?,?,?,?,?)";
	}

	/**
	 * relation packs getFans() and getFollows(): both 1 gives 3, fans only gives 2, follows only
	 * gives 1, anything else 0. firstletter is the uppercase first letter of the full pinyin, or #
	 * when that is not a letter.
	 */
	public Object[] buildContactValues(ChatUser user) {
		Object[] ret = new Object[9];

		String quanpin = PinyinUtil.toPinyin(user.getNickname());
		String jianpin = PinyinUtil.toPinyinAbbr(user.getNickname());
		ret[0] = user.getCircleId();
		ret[1] = user.getNickname();
		ret[2] = quanpin;
		ret[3] = jianpin;
		ret[4] = getIndexLetter(quanpin);
		final ImageSource avatar = user.getAvatar();
		ret[5] = avatar == null ? "" : avatar.toString();
		ret[6] = user.getSignature();
		ret[7] = (user.getFans() == 1 && user.getFollows() == 1) ? 3: (user.getFans() == 1 ? 2 : (user.getFollows() == 1 ? 1 : 0));
		ret[8] = Calendar.getInstance().getTimeInMillis();

		return ret;
	}

	public String getUpdateContactSql() {
		String sSql = "update MyContacts set name=?, quanping=?, jianping=?, firstletter=?, headpath=?, signature=?, relation=?, updatetime=?  where no=? ";

		return sSql;
	}

	/**
	 * Same values as buildContactValues shifted so that the circle id comes last, filling the
	 * where no=? placeholder of getUpdateContactSql.
	 */
	public Object[] buildContactUpdateValues(ChatUser user) {
		Object[] ret = new Object[9];

		String quanpin = PinyinUtil.toPinyin(user.getNickname());
		String jianpin = PinyinUtil.toPinyinAbbr(user.getNickname());
		ret[0] = user.getNickname();
		ret[1] = quanpin;
		ret[2] = jianpin;
		ret[3] = getIndexLetter(quanpin);
		final ImageSource avatar = user.getAvatar();
		ret[4] = avatar == null ? "" : avatar.toString();
		ret[5] = user.getSignature();
		ret[6] = (user.getFans() == 1 && user.getFollows() == 1) ? 3 : (user.getFans() == 1 ? 2 : (user.getFollows() == 1 ? 1 : 0));
		ret[7] = Calendar.getInstance().getTimeInMillis();
		ret[8] = user.getCircleId();

		return ret;
	}

	public ChatUser cursorToContact(Cursor cur) {
		ChatUser contact = null;

		if (cur != null) {
			contact = new ChatUser();
			contact.setCircleId(cur.getString(cur.getColumnIndex("no")));
			contact.setNickname(cur.getString(cur.getColumnIndex("name")));
			contact.setFullPinyin(cur.getString(cur.getColumnIndex("quanping")));
			contact.setShortPinyin(cur.getString(cur.getColumnIndex("jianping")));
			contact.setInitial(cur.getString(cur.getColumnIndex("firstletter")));
			contact.setAvatar(ImageSource.parse(cur.getString(cur.getColumnIndex("headpath"))));
			contact.setSignature(cur.getString(cur.getColumnIndex("signature")));
			contact.setAddTime(cur.getString(cur.getColumnIndex("contacttime")));
			int tempRelation = (cur.getInt(cur.getColumnIndex("relation")));
			if (tempRelation == 3) {
				contact.setFans(1);
				contact.setFollows(1);
			} else if (tempRelation == 2) {
				contact.setFans(1);
				contact.setFollows(0);
			} else if (tempRelation == 1) {
				contact.setFans(0);
				contact.setFollows(1);
			} else {
				contact.setFans(-1);
				contact.setFollows(0);
			}
			contact.setDistance(MiscUtils.toDouble(cur.getString(cur.getColumnIndex("updatetime"))));
		}

		return contact;
	}

	/**
	 * A null or blank id returns null without opening the database; otherwise the first row with
	 * that no, or null when there is none.
	 */
	public ChatUser getContact(Context context, String user) {
		ChatUser contact = null;

		if (user != null && !user.trim().equals("")) {
			synchronized (getLock()) {
				SQLiteDatabase db = null;
				Cursor cur = null;
				try {
					db = getImHelper(context).getReadableDatabase();
					if (db != null && db.isOpen()) {
						String sql = "select * from MyContacts where no=? ";
						String[] selectionArgs = { user };
						cur = db.rawQuery(sql, selectionArgs);

						if (cur != null) {
							if (cur.moveToNext()) {
								contact = cursorToContact(cur);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cur != null && !cur.isClosed()) {
						cur.close();
					}
					if (db != null && db.isOpen()) {
						db.close();
					}
				}
			}
		}

		return contact;
	}

	/**
	 * Inserts the contact when no row has its circle id and otherwise updates that row, inside one
	 * transaction; user must not be null.
	 */
	public void saveContact(Context context, ChatUser user) {
		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();

						String sql = "select * from MyContacts where no=?";
						String[] selectionArgs = { user.getCircleId() };
						cur = db.rawQuery(sql, selectionArgs);

						// getCount() is checked before moving the cursor; the update branch still
						// calls moveToNext, which succeeds whenever the count is non-zero.
						if (cur.getCount() == 0) {
							// save
							db.execSQL(getInsertContactSql(), buildContactValues(user));
						} else {
							if (cur.moveToNext()) {
								db.execSQL(getUpdateContactSql(), buildContactUpdateValues(user));
							}
						}

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
					} finally {
						db.endTransaction();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return;
	}

	/// HandleMessage
	public String getInsertHandleMessageSql() {
		// Six placeholders filled by buildHandleMessageValues in order.
		return "INSERT INTO MyHandleMessage (msgtype,groupid,fromid,message,sendtime,receivetime) VALUES (?,?,?,?,?,?)";
	}

	/**
	 * getTitle goes to groupid, getText to fromid, getBody to message and getDistance to sendtime;
	 * receivetime is now. A null message yields null.
	 */
	public Object[] buildHandleMessageValues(ChatMessage2 message) {
		Object[] ret = new Object[6];

		if (message == null) {
			ret = null;
		} else {
			ret[0] = message.getMsgType();
			ret[1] = message.getTitle();
			ret[2] = message.getText();
			ret[3] = message.getBody();
			ret[4] = message.getDistance();
			ret[5] = Calendar.getInstance().getTimeInMillis();
		}

		return ret;
	}

	/**
	 * Rebuilds a SocialMessage through ContentFactory.create with an empty icon and state 0, as
	 * MyHandleMessage has no columns for either.
	 */
	public SocialMessage cursorToHandleMessage(Cursor cur) {
		SocialMessage msg = null;

		if (cur != null) {
			// get value from the cursor
			int id = cur.getInt(cur.getColumnIndex("id"));
			int type = cur.getInt(cur.getColumnIndex("msgtype"));
			String groupId = cur.getString(cur.getColumnIndex("groupid"));
			String source = cur.getString(cur.getColumnIndex("fromid"));
			String icon = "";
			double sendTime = cur.getDouble(cur.getColumnIndex("sendtime"));
			double receiveTime = cur.getDouble(cur.getColumnIndex("receivetime"));
			String message = cur.getString(cur.getColumnIndex("message"));

			msg = ContentFactory.create(id, type, groupId, source, icon, sendTime, receiveTime, message, 0);
		}

		return msg;
	}

	/**
	 * Returns every row with the oldest receivetime first, or null when the table is empty.
	 */
	public ArrayList<SocialMessage> getHandleMessages(Context context) {
		ArrayList<SocialMessage> list = null;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			Cursor cur = null;

			try {
				db = getImHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					String sSql = "select * from MyHandleMessage order by receivetime";

					cur = db.rawQuery(sSql, null);
					while (cur != null && cur.moveToNext()) {
						SocialMessage message = cursorToHandleMessage(cur);
						if (list == null) {
							list = new ArrayList<SocialMessage>();
						}
						list.add(message);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return list;
	}

	/**
	 * Deletes one handle message by id; returns false only on SQLException.
	 */
	public boolean deleteHandleMessage(Context context, int messageId) {
		boolean ret = true;

		synchronized (getLock()) {
			SQLiteDatabase db = null;
			try {
				db = getImHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						db.beginTransaction();

						String sSql = "delete from MyHandleMessage where id=?";
						Log.d(logTag, "sql = " + sSql);
						db.execSQL(sSql, new Object[] { messageId });

						db.setTransactionSuccessful();
					} catch (SQLException e) {
						e.printStackTrace();
						ret = false;
					} finally {
						if (db != null && db.isOpen()) {
							db.endTransaction();
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				ret = false;
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return ret;
	}

	/**
	 * Returns the uppercase first character of the trimmed key when it is an ASCII letter,
	 * otherwise #; "zhang san" gives Z, " 9a" gives # and null gives #.
	 */
	private String getIndexLetter(String sortKeyString) {
		String indexLetter = "#";

		if (sortKeyString == null) {
			indexLetter = "#";
		} else {
			if (sortKeyString.trim().length() == 0) {
				indexLetter = "#";
			} else {
				char first = sortKeyString.trim().substring(0, 1).charAt(0);
				// The pattern is compiled on every call and tested against a one-character string.
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(first + "").matches()) {
					indexLetter = (first + "").toUpperCase();
				} else {
					indexLetter = "#";
				}
			}
		}

		return indexLetter;
	}

}
