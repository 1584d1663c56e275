/*
 * Keeps a local SQLite table, MyFriends, of users and their fan/follow relation. Rows are built
 * from Profile follow records and read back as ChatUser objects. Every method that touches the
 * database or its file runs inside a block synchronized on the base class's getLock(), so these
 * calls run one at a time. Each of these methods also closes the database it opened through
 * getHelper before returning. saveFriends merges profiles per user, then writes each one with
 * insertSql and toBindArgs inside a single transaction. queryFriends, findFriend and
 * countByRelation read the table back, with fromCursor turning the relation code into fan and
 * follow flags. replaceDatabase swaps the database file itself under the same lock.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.model.Profile;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class FriendDao extends CacheDbHelperManager {

	/**
	 * Tag for every Log.d call in this class, including the generated SQL.
	 */
	private static String logTag = "FriendDataOperateLOG";

	public FriendDao(Context context, String dbname) {
		super(context, dbname);
	}

	/**
	 * Replaces the friend database with the given file.
	 * @param context
	 * @param mDbFile the new database file
	 * @return whether the replacement was done
	 */

	public boolean replaceDatabase(Context context,File mDbFile) {
		// Holding the shared lock keeps the other DAO methods from opening the database while its
		// file is being renamed and deleted.
		synchronized (getLock()) {
			boolean success = false;
			String temDbName = getDbName();
			// If the new file is missing or the database name is blank, nothing is touched and
			// false is returned.
			if(mDbFile!=null && mDbFile.exists() && temDbName!=null && !temDbName.trim().equals("")){
				File appDbFolder = context.getDatabasePath(temDbName).getParentFile();
				if(!appDbFolder.exists()){
					appDbFolder.mkdirs();
				}

				// move the current database aside under the first free "(n).db" name
				File oldDbFile = context.getDatabasePath(temDbName);
				File movedFile = null;
				if (oldDbFile != null && oldDbFile.exists()){
					int cou = 0 ;
					// For a name "friends.db" this tries "friends(0).db", then "friends(1).db",
					// and so on, stopping at the first name not yet taken. replace removes every
					// ".db" in the name, not only the suffix.
					File renameFile = new File(appDbFolder,temDbName.replace(".db", "")+"("+cou+").db");
					while(renameFile!=null && renameFile.exists()){
						cou++ ;
						renameFile = new File(appDbFolder,temDbName.replace(".db", "")+"("+cou+").db");
					}
					if(oldDbFile.renameTo(renameFile)){
						movedFile = renameFile;
					}
				}

				// If the new file cannot be moved in, the old database is put back and false is
				// returned.
				if(!mDbFile.renameTo(new File(appDbFolder,temDbName))){
					// The old file is restored only if it was actually moved aside. If that first
					// rename failed, there is nothing to put back.
					if(movedFile!=null){
						movedFile.renameTo(oldDbFile);
					}
					return false;
				}

				// delete the moved-aside copies, cache databases and related files
				File [] allFiles = appDbFolder.listFiles();
				if(allFiles!=null && allFiles.length>0){
					for(int i=0 ; i<allFiles.length ; i++){
						if(allFiles[i] != null && allFiles[i].exists()){
							if(allFiles[i].getName().startsWith(temDbName.replace(".db", "")+"(") && allFiles[i].getName().endsWith(").db")){
								Log.d(logTag, "delete filename = "+allFiles[i].getName());
								if(allFiles[i].exists()){
									allFiles[i].delete();
								}
							}else if(allFiles[i].getName().startsWith(temDbName.replace(".db", "")+"_") && allFiles[i].getName().endsWith(".db")){
								Log.d(logTag, "delete cache filename = "+allFiles[i].getName());
								if(allFiles[i].exists()){
									allFiles[i].delete();
								}
							}else if(allFiles[i].getName().startsWith(temDbName+"-")){
								Log.d(logTag, "delete relevance filename = "+allFiles[i].getName());
								if(allFiles[i].exists()){
									allFiles[i].delete();
								}
							}

						}
					}
				}
				success = true;
			}
			return success;
		}
	}

	/**
	 * Merges the follow records per user and writes them into MyFriends.
	 */
	public void saveFriends(Context context,ArrayList<Profile> followArrayList) {

		synchronized (getLock()) {
			// A null or empty list returns before any database is opened.
			if(followArrayList==null || followArrayList.size()<=0){
				return;
			}

			// Holds at most one ChatUser per circle id. Profiles that refer to the same user are
			// folded into it.
			ArrayList<ChatUser> tempArrayList = new ArrayList<ChatUser>();

			for(int i=0 ;i<followArrayList.size() ; i++){
				Profile temProfile = followArrayList.get(i);


				if(temProfile != null){
					ChatUser tempUser = null;

					int index = -1;
					for(int j=0 ; j<tempArrayList.size() ; j++){
						// A profile belongs to a collected user when its title or subtitle equals
						// that user's circle id. Both getters are dereferenced, so they must be
						// non-null.
						if(temProfile.getTitle().equals(tempArrayList.get(j).getCircleId()) ||
								temProfile.getSubtitle().equals(tempArrayList.get(j).getCircleId())){
							index = j;
							break;
						}
					}

					if(index>=0 && index<tempArrayList.size()){
						tempUser = tempArrayList.get(index);
						// The user is removed and re-added, so it moves to the end of the list. A
						// level of 0 sets a flag to 0; any other level, for example 5, sets it to
						// 1.
						tempArrayList.remove(index);
						if(tempUser!=null){
							if(temProfile.getTitle().equals(tempUser.getCircleId())){
								tempUser.setFollows(temProfile.getLevel()==0?0:1);
							}
							if(temProfile.getSubtitle().equals(tempUser.getCircleId())){
								tempUser.setFans(temProfile.getLevel()==0?0:1);
							}
							tempArrayList.add(tempUser);
						}
					}

					if(tempUser==null){
						// A new user takes its id, name, signature, avatar and add time from the
						// profile's description, logo, email, image and website fields. A flag
						// that no branch sets keeps ChatUser's initial value, and only -1 is later
						// filled in from the stored row.
						tempUser = new ChatUser();
						tempUser.setCircleId(temProfile.getDescription());
						tempUser.setNickname(temProfile.getLogo());
						tempUser.setSignature(temProfile.getEmail());
						tempUser.setAvatar(temProfile.getImage());
						tempUser.setAddTime(temProfile.getWebsite());

						if(temProfile.getTitle().equals(temProfile.getDescription())){
							tempUser.setFollows(temProfile.getLevel()==0?0:1);
						}
						if(temProfile.getSubtitle().equals(temProfile.getDescription())){
							tempUser.setFans(temProfile.getLevel()==0?0:1);
						}
						tempArrayList.add(tempUser);
					}
				}
			}

			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = getHelper(context).getWritableDatabase();
				if (db != null && db.isOpen()) {
					try {
						// A SQLException on any row skips setTransactionSuccessful. endTransaction
						// then rolls back every row written by this call.
						db.beginTransaction();
						for(int i=0 ; i<tempArrayList.size() ; i++){
							ChatUser temUser = tempArrayList.get(i);
							if(temUser!=null){
								// unknown fan/follow states (-1) are taken from the stored relation
								cur = db.rawQuery("select * from MyFriends where NO=? ", new String[]{temUser.getCircleId()});
								if(cur!=null && cur.moveToNext()){
									int relationTem = cur.getInt(cur.getColumnIndex("relation"));
									if(temUser.getFans() == -1){
										if(relationTem==2 || relationTem==3){
											temUser.setFans(1);
										}else{
											temUser.setFans(0);
										}
									}
									if(temUser.getFollows() == -1){
										if(relationTem==1 || relationTem==3){
											temUser.setFollows(1);
										}else{
											temUser.setFollows(0);
										}
									}
								}
								String temSql = insertSql() ;
								Log.d(logTag, "sql = "+temSql);
								// INSERT OR REPLACE overwrites an existing row that conflicts on a
								// unique key instead of failing.
								db.execSQL(temSql,toBindArgs(temUser));
								// Each lookup cursor is closed before the next user is processed.
								// The finally block covers a cursor left open by an exception.
								if(cur!=null && !cur.isClosed()){
									cur.close();
									cur = null ;
								}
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
			}finally{
				if(cur!=null && !cur.isClosed()){
					cur.close();
				}
				// The database is closed after every call, and the next call reopens it through
				// getHelper.
				if(db!=null && db.isOpen()){
					db.close();
				}
			}
		}
	}

	public String insertSql(){
		// The nine placeholders follow the column order that toBindArgs fills.
		String insertSql = "INSERT OR REPLACE INTO MyFriends (NO,name,quanping,jianping,firstletter,headpath,signature,time,relation) VALUES (?,?,?,?,?,?,?,?,?)";
		return insertSql ;
	}

	/**
	 * Builds the bind values in insertSql's column order. The pinyin forms and their first letter
	 * are derived from the nickname, and a null avatar is stored as "".
	 */
	public Object[] toBindArgs(ChatUser profile) {
		Object[] bindArgs = new Object[9];
		String quanpin = PinyinUtil.toPinyin(profile.getNickname());
		String jianpin = PinyinUtil.toPinyinAbbr(profile.getNickname());

		bindArgs[0] = profile.getCircleId();
		bindArgs[1] = profile.getNickname();
		bindArgs[2] = quanpin;
		bindArgs[3] = jianpin;
		bindArgs[4] = firstLetter(quanpin);
		ImageSource temImg = profile.getAvatar();
		bindArgs[5] = temImg!=null?temImg.toString():"";
		bindArgs[6] = profile.getSignature();
		// The stored time is the moment of writing, not the user's add time. fromCursor reads it
		// back into addTime as a string.
		bindArgs[7] = Calendar.getInstance().getTimeInMillis();
		// relation: 3 = both, 2 = fan, 1 = followed, 0 = none
		if(profile.getFans()==1 && profile.getFollows()==1){
			bindArgs[8] = 3 ;
		}else if(profile.getFans()==1){
			bindArgs[8] = 2 ;
		}else if(profile.getFollows()==1){
			bindArgs[8] = 1 ;
		}else{
			bindArgs[8] = 0 ;
		}

		return bindArgs;
	}

	/**
	 * Counts the friends having one of the given relations.
	 * @param context
	 * @param relation comma-separated relation values
	 * @return
	 */
	public int countByRelation(Context context,String relation){
		synchronized (getLock()) {
			int totalRow = 0 ;
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = getHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()) {
					ArrayList<String> listRelation = new ArrayList<String>();
					String typeCondition = "";
					if(relation==null){
						relation = "" ;
					}
					// "1,3" becomes "(relation=?  Or relation=? )" with arguments {"1","3"}. A
					// null or empty string adds no filter, so all rows are counted. A token that
					// is not an integer, such as "a" or " 2", throws inside the try, so 0 is
					// returned.
					StringTokenizer stRelation = new StringTokenizer(relation, ",");
					if(stRelation!=null && stRelation.countTokens()>0){
						while(stRelation.hasMoreElements()){
							int rel = Integer.parseInt((String)stRelation.nextElement());
							if(typeCondition.trim().equals("")){
								typeCondition += "relation=? ";
							}else{
								typeCondition += " Or relation=? ";
							}
							listRelation.add(""+rel);
						}
						if(typeCondition.trim().equals("")){
							typeCondition = "";
						}else{
							typeCondition = "("+typeCondition+") ";
						}
					}else{
						typeCondition = "";
					}

					String andchar = "";
					// The condition is always true, so andchar stays empty and the where clause
					// holds only the relation filter.
					if("".trim().equals("")){
						andchar = "";
					}else{
						andchar = andchar+" And ";
					}

					String totalCondition = andchar+typeCondition;

					if(totalCondition.trim().equals("")){
						totalCondition = "";
					}else{
						totalCondition = " where "+totalCondition ;
					}

					String[] allValues = null;
					if(listRelation!=null && listRelation.size()>0){
						allValues = new String[listRelation.size()];
						listRelation.toArray(allValues);
					}

					String totalRowSql = "select count(*) from MyFriends"+totalCondition;
					Log.d(logTag, totalRowSql);

					// Without a filter, allValues is null, which matches a query that has no
					// placeholders.
					cur = db.rawQuery(totalRowSql, allValues);
					if(cur!= null && cur.moveToNext()){
						totalRow = cur.getInt(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cur!=null && !cur.isClosed()){
					cur.close();
				}
				if(db!=null && db.isOpen()){
					db.close();
				}
			}
			// 0 is returned when the database cannot be opened or the query fails.
			return totalRow;
		}
	}

	/**
	 * Queries friends by name prefix and relation.
	 * @param context
	 * @param prefix prefix of the name or its pinyin
	 * @param relation comma-separated relation values
	 * @return null if the MyFriends table does not exist
	 */
	public ArrayList<ChatUser> queryFriends(Context context ,String prefix,String relation,int limit,int offset){
		synchronized (getLock()) {
			ArrayList<ChatUser> resArrayList = new ArrayList<ChatUser>();
			SQLiteDatabase db = null;
			Cursor cur = null;
			try {
				db = getHelper(context).getReadableDatabase();
				if (db != null && db.isOpen()){

					// check that the table exists
					boolean isdbcommon = false ;
					// A missing table gives a null result, while an existing table with no matches
					// gives an empty list. Callers must handle both.
					String tableCheckSql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyFriends'";
					cur = db.rawQuery(tableCheckSql, null);
					int tabCount = 0;
					if(cur!=null && cur.moveToNext()){
						tabCount=cur.getInt(cur.getColumnIndex("CNT"));
					}
					if(cur!=null && !cur.isClosed()){
						cur.close();
					}
					if(tabCount!=0){
						isdbcommon = true;
					}
					if(!isdbcommon){
						resArrayList = null;
						// Returning here still runs the finally block, so the cursor and database
						// are closed.
						return resArrayList ;
					}

					if(prefix==null){
						prefix = "";
					}

					ArrayList<String> listArgs = new ArrayList<String>();
					String radioUserCondition = "";
					// A whitespace-only prefix adds no filter. A non-blank prefix is used
					// untrimmed.
					if(!prefix.trim().equals("")){
						radioUserCondition = "(name like ? Or quanping like ? Or jianping like ? )";
						// These are prefix matches only. A search for "zh" matches "zhang" in
						// quanping but not "azh". The % and _ characters in prefix act as wildcards.
						listArgs.add(prefix+"%");
						listArgs.add(prefix+"%");
						listArgs.add(prefix+"%");
					}

					String radioInUserCondition = "";
					if(relation==null){
						relation = "" ;
					}
					StringTokenizer stRelation = new StringTokenizer(relation, ",");
					if(stRelation!=null && stRelation.countTokens()>0){
						while(stRelation.hasMoreElements()){
							int rel = Integer.parseInt((String)stRelation.nextElement());
							if(radioInUserCondition.trim().equals("")){
								radioInUserCondition += "relation=? ";
							}else{
								radioInUserCondition += " Or relation=? ";
							}
							listArgs.add(""+rel);
						}
						if(radioInUserCondition.trim().equals("")){
							radioInUserCondition = "";
						}else{
							radioInUserCondition = "("+radioInUserCondition+") ";
						}
					}else{
						radioInUserCondition = "";
					}

					String andchar = "";
					// "And" is inserted only when both filters exist. For prefix "zh" and relation
					// "3" the clause is "where (name like ? Or quanping like ? Or jianping like ?
					// ) And (relation=? )" with arguments {"zh%","zh%","zh%","3"}. The arguments
					// line up with the placeholders because the prefix arguments are added first.
					if(radioUserCondition.trim().equals("") || radioInUserCondition.trim().equals("")){
						andchar = "";
					}else{
						andchar = andchar+" And ";
					}

					String totalCondition = radioUserCondition+andchar+radioInUserCondition;


					if(totalCondition.trim().equals("")){
						totalCondition = "";
					}else{
						totalCondition = " where "+totalCondition ;
					}

					String[] allValues = null;
					if(listArgs!=null && listArgs.size()>0){
						allValues = new String[listArgs.size()];
						listArgs.toArray(allValues);
					}

					// A limit of 0 or less returns all rows and ignores offset. A limit of 20 with
					// offset 40 returns rows 41 to 60. The "#" initial sorts before "A" because
					// its character code is lower.
					String friendsListSql = "select * from MyFriends"+totalCondition+" order by firstletter, quanping"+(limit<=0?"":" limit "+limit+" offset "+offset);

					Log.d(logTag, "sql = "+friendsListSql);

					cur = db.rawQuery(friendsListSql,allValues);

					while(cur!=null && cur.moveToNext()){
						ChatUser obj = fromCursor(cur);
						if(resArrayList ==null){
							resArrayList = new ArrayList<ChatUser>();
						}
						resArrayList.add(obj);
					}
				}
			} catch (Exception e) {
				// An exception while reading rows leaves the rows read so far in the returned
				// list.
				e.printStackTrace();
			}finally{
				if(cur!=null && !cur.isClosed()){
					cur.close();
				}
				if(db!=null && db.isOpen()){
					db.close();
				}
			}
			return resArrayList;
		}
	}

	/**
	 * Looks up a friend by user id.
	 * @param context
	 * @param userId
	 * @return
	 */
	public ChatUser findFriend(Context context,String userId){
		synchronized (getLock()) {
			ChatUser resChatUser = null;
			Cursor cur = null;
			SQLiteDatabase sqlite = null;
			try {
				sqlite = getHelper(context).getReadableDatabase();
				// Null is returned when the database cannot be opened, when the table is missing,
				// when the id is blank, or on any exception. A null userId throws here and also
				// ends as null.
				if (sqlite == null || !sqlite.isOpen()) {
					return resChatUser;
				}
				// check that the table exists
				boolean isdbcommon = false;
				String tableCheckSql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='MyFriends'";
				cur = sqlite.rawQuery(tableCheckSql, null);
				int tabCount = 0;
				if (cur != null && cur.moveToNext()) {
					tabCount = cur.getInt(cur.getColumnIndex("CNT"));
				}
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (tabCount != 0) {
					isdbcommon = true;
				}
				if (!isdbcommon) {
					return resChatUser;
				}
				ArrayList<String> listArgs = new ArrayList<String>();
				String radioInUserCondition = "";
				if (!userId.trim().equals("")) {
					radioInUserCondition = "NO =?" ;
					listArgs.add(userId);
				} else {
					return resChatUser;
				}
				String totalCondition = radioInUserCondition;

				if (totalCondition.trim().equals("")) {
					totalCondition = "";
				} else {
					totalCondition = " where " + totalCondition;
				}
				String[] allValues = null;
				if (listArgs != null && listArgs.size() > 0) {
					allValues = new String[listArgs.size()];
					listArgs.toArray(allValues);
				}
				String userSql = "select * from MyFriends" + totalCondition;

				Log.d(logTag, "sql = " + userSql);

				cur = sqlite.rawQuery(userSql, allValues);
				// Only the first matching row is used.
				if (cur != null && cur.moveToNext()) {
					ChatUser obj = fromCursor(cur);
					resChatUser = obj;
				}
			} catch (Exception e) {
				resChatUser = null;
				e.printStackTrace();
			} finally {
				if (cur != null && !cur.isClosed()) {
					cur.close();
				}
				if (sqlite != null && sqlite.isOpen()) {
					sqlite.close();
				}
			}
			return resChatUser;
		}
	}

	/**
	 * Expects a row with every MyFriends column. It decodes relation the same way saveFriends
	 * does, so both flags always come back as 0 or 1, never -1.
	 */
	public ChatUser fromCursor(Cursor cur) {
		ChatUser profile = new ChatUser();
		profile.setCircleId(cur.getString(cur.getColumnIndex("NO")));
		profile.setNickname(cur.getString(cur.getColumnIndex("name")));
		profile.setFullPinyin(cur.getString(cur.getColumnIndex("quanping")));
		profile.setShortPinyin(cur.getString(cur.getColumnIndex("jianping")));
		profile.setInitial(cur.getString(cur.getColumnIndex("firstletter")));
		profile.setAvatar(ImageSource.parse(cur.getString(cur.getColumnIndex("headpath"))));
		profile.setSignature(cur.getString(cur.getColumnIndex("signature")));
		profile.setAddTime(cur.getString(cur.getColumnIndex("time")));
		int relationInt = cur.getInt(cur.getColumnIndex("relation"));
		if(relationInt==2 || relationInt==3){
			profile.setFans(1);
		}else{
			profile.setFans(0);
		}
		if(relationInt==1 || relationInt==3){
			profile.setFollows(1);
		}else{
			profile.setFollows(0);
		}
		return profile;
	}

	// upper-case first letter of the pinyin, "#" if it is not a latin letter
	private String firstLetter(String pinyin){
		String mypinyin ;
		if (pinyin == null){
			mypinyin = "#";
		}else if(pinyin.trim().length() == 0){
			mypinyin = "#";
		}else{
			pinyin = pinyin.trim();
			// Only the first character of the trimmed pinyin is examined, so the loop runs once.
			// For example, "zhang" gives "Z", "1abc" gives "#" and "" gives "#".
			char[] firstChar = pinyin.substring(0,1).toCharArray();
			boolean flag = true;
			for(int i = 0;i<firstChar.length ; i++){
				if(firstChar[i]>='a' && firstChar[i]<='z' || firstChar[i]>='A' && firstChar[i]<='Z'){

				}else{
					flag = false;
				}
			}
			if(flag){
				mypinyin = (""+firstChar[0]).toUpperCase();
			}else{
				mypinyin = "#";
			}

		}
		return mypinyin;
	}



}
