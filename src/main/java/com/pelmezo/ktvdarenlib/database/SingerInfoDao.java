/*
 * Reads singer rows from a SQLite table named SingerInfo and can swap the database file on disk
 * for another one. Every method except readSinger holds getLock() while it touches the database.
 * Each query opens a readable database through getContactsHelper, runs raw SQL, turns each row
 * into a ContactInfo with readSinger, then closes the cursor and the database in finally, so each
 * call uses its own connection. The query methods return null, not an empty list, when nothing
 * matches or an exception is caught. Column names come from SingerInfoOpenHelper.columnNames by
 * index, and list queries sort by column 5, then column 3.
 */
package com.pelmezo.ktvdarenlib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.pelmezo.ktvdarenlib.model.ContactInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class SingerInfoDao extends ContactsDbHolder{

	private static String tag = "SingerInfoDataOperate";
	
	public SingerInfoDao(Context ctx) {
		super(ctx);
	}

	/**
	 * 替换现有数据库文件
	 */
	public boolean replaceDatabaseFile(Context ctx,File file){
		synchronized (getLock()) {
			boolean result = false;
			if(file!=null && file.exists()){
				result = true;
				
				//获取数据库文件存放目录
				File dbDirInit = ctx.getDatabasePath("ktvdarenDB_singerinfo.db").getParentFile(); //默认存放位置
				if(!dbDirInit.exists()){
					dbDirInit.mkdirs();
				}
				
				//重命名旧库
				File dbFileInit = ctx.getDatabasePath("ktvdarenDB_singerinfo.db");
				File movedFile = null;
				if(dbFileInit!=null && dbFileInit.exists()){
					// The backup gets the first free numbered name: if ktvdarenDB_singerinfo(0).db
					// exists it tries (1), then (2), and so on.
					File dstFile = new File(dbDirInit,"ktvdarenDB_singerinfo.db".replace(".db", "")+"(0)"+".db");
					int i = 0;
					while(dstFile.exists()){
						i++;
						dstFile = new File(dbDirInit,"ktvdarenDB_singerinfo.db".replace(".db", "")+"("+i+")"+".db");
					}
					// renameTo reports failure by returning false rather than throwing, so
					// movedFile stays null and there is nothing to restore later.
					if(dbFileInit.renameTo(dstFile)){
						movedFile = dstFile;
					}
				}
				
				//重命名新库
				if(!file.renameTo(new File(dbDirInit,"ktvdarenDB_singerinfo.db"))){
					if(movedFile!=null){
						movedFile.renameTo(dbFileInit);
					}
					return false;
				}
				
				//清除旧库
				File[] fileArray = dbDirInit.listFiles();
				if(fileArray!=null){
					for(int i=0;i<fileArray.length;i++){
						if(fileArray[i]!=null &&
							fileArray[i].exists() &&
							fileArray[i].getName().startsWith("ktvdarenDB_singerinfo.db".replace(".db", "")+"(") &&
							fileArray[i].getName().endsWith(").db")){
							Log.d(tag, "delete filename = "+fileArray[i].getName());
							fileArray[i].delete();
						}
					}
				}
			}
			return result;
		}
	}
	
	/**
	 * 查找歌手
	 * @param fieldNames 查找语句Where语句字段名(不带params?)
	 * @param params 查找参数
	 * @return 查找结果集
	 */
	public ArrayList<ContactInfo> querySingersByWhere(Context ctx,String fieldNames,String params) {
		synchronized (getLock()) {
			Cursor c = null;
			SQLiteDatabase db = null;
			ArrayList<ContactInfo> list = null;
			try{
				db = getContactsHelper(ctx).getReadableDatabase();
				if(db!=null && db.isOpen()){
					//判断表是否存在
					String checkSql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='SingerInfo'";
					c = db.rawQuery(checkSql, null);
					int tableNum = 0;
					if (c!=null && c.moveToNext()) {
						tableNum = c.getInt(c.getColumnIndex("CNT"));
					}
					if(!c.isClosed()){
						c.close();
					}
					
					//查询
					if(tableNum!=0){
						String typesId = params;
						if(typesId==null){
							typesId = "";
						}
						
						// Tokens keep their spaces here, unlike querySingersPage: "3, 7" binds "3"
						// and " 7".
						StringTokenizer value=new StringTokenizer(typesId,",");  
						String[] typesIdArray = null;
						if(value!=null && value.countTokens()>0){
							typesIdArray = new String[value.countTokens()];
							int i = 0;
							while(value.hasMoreElements() && i<typesIdArray.length){  
								typesIdArray[i++] = (String) value.nextElement();
							}
						}else{
							// With null or empty params the WHERE clause is dropped whatever
							// fieldNames holds, so every row is returned.
							fieldNames = "";
							typesIdArray = null;
						}
						String wordsSearch = String.format("select * from SingerInfo"+(fieldNames.equals("")?"":" where "+fieldNames)
								+ " order by " + SingerInfoOpenHelper.columnNames[5] + "," + SingerInfoOpenHelper.columnNames[3]);
						
						Log.d(tag, "sql = "+wordsSearch);
						if(typesIdArray!=null){
							for(int i=0;i<typesIdArray.length;i++){
								Log.d(tag, "parameter["+i+"] = "+typesIdArray[i]);
							}
						}
						
						c = db.rawQuery(wordsSearch, typesIdArray);
						while(c.moveToNext()) {
							ContactInfo singer = readSinger(c);
							if(list == null){
								list = new ArrayList<ContactInfo>();
							}
							list.add(singer);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(null!=c && !c.isClosed()) {
					c.close();
				}
				if(null!=db && db.isOpen()){
					db.close();
				}
			}
			return list;
		}
	}
	
	/**
	 * 分页查询
	 * @param fieldNames 查找语句Where语句字段名(不带params?)
	 * @param params 查找参数
	 */
	public ArrayList<ContactInfo> querySingersPage(Context ctx, String fieldNames, String params, int offset, int row_count) {
		synchronized (getLock()) {
			Cursor c = null;
			SQLiteDatabase db = null;
			ArrayList<ContactInfo> list = null;
			try{
				db = getContactsHelper(ctx).getReadableDatabase();

				if(db!=null && db.isOpen()){
					String checkSql = "SELECT COUNT(*) as CNT FROM sqlite_master where type='table' and name='SingerInfo'";
					c = db.rawQuery(checkSql, null);
					int tableNum = 0;
					if (c!=null && c.moveToNext()) {
						tableNum = c.getInt(c.getColumnIndex("CNT"));
					}
					if(!c.isClosed()){
						c.close();
					}

					if(tableNum!=0){
						String typesId = params;
						if(typesId==null){
							typesId = "";
						}
						// Removes every space, so "3, 7" binds "3" and "7", and no bound value can
						// contain a space.
						typesId = typesId.replace(" ", "");
						
						StringTokenizer value = new StringTokenizer(typesId,",");  
						String[] typesIdArray = null;
						if(null!=value && value.countTokens()>0){
							typesIdArray = new String[value.countTokens()];
							int i = 0;
							while(value.hasMoreElements() && i<typesIdArray.length){  
								typesIdArray[i++] = (String) value.nextElement();
							}
						}else{
							fieldNames = "";
							typesIdArray = null;
						}
						String wordsSearch = String.format("select * from SingerInfo"+(fieldNames.equals("")?"":" where "+fieldNames)
								+ " order by " + SingerInfoOpenHelper.columnNames[5] + "," + SingerInfoOpenHelper.columnNames[3])
								+ " limit " + row_count + " offset "+ offset;
						
						Log.d(tag, "sql = "+wordsSearch);
						if(typesIdArray!=null){
							for(int i=0;i<typesIdArray.length;i++){
								Log.d(tag, "parameter["+i+"] = "+typesIdArray[i]);
							}
						}
						
						c = db.rawQuery(wordsSearch, typesIdArray);
						while( c.moveToNext() ) {
							ContactInfo singer = readSinger(c);
							if(list == null){
								list = new ArrayList<ContactInfo>();
							}
							list.add(singer);
						}
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if( null!=c && !c.isClosed() ) {
					c.close();
				}
				if( null!=db && db.isOpen() ){
					db.close();
				}
			}
			return list;
		}
	}
	
	/**
	 * 模糊查找歌手
	 * @param params 搜索参数
	 */
	public ArrayList<ContactInfo> searchSingers(Context ctx,String params,int group) {
		synchronized (getLock()) {
			Cursor c = null;
			SQLiteDatabase db = null;
			ArrayList<ContactInfo> list = null;
			try{
				String wordsSearch = "select * from SingerInfo where ("
				+ SingerInfoOpenHelper.columnNames[2]+" like ?"
				+ " Or "+SingerInfoOpenHelper.columnNames[3]+" like ?"
				+ " Or "+SingerInfoOpenHelper.columnNames[4]+" like ?"
				+" )"
				+(group>0?" And "+SingerInfoOpenHelper.columnNames[10]+" = ?":"")
				+" order by " + SingerInfoOpenHelper.columnNames[5] + ", " + SingerInfoOpenHelper.columnNames[3];
				
				Log.d(tag, "模糊查找联系人  sql = "+wordsSearch);
				String[] args = null;
				if(group>0){
					// The fourth ? only exists when group > 0, so the argument count matches the
					// SQL. For example, params "li" and group 2 give {"%li%","%li%","%li%","2"}.
					args = new String[]{"%"+params+"%","%"+params+"%","%"+params+"%",""+group};
				}else{
					args = new String[]{"%"+params+"%","%"+params+"%","%"+params+"%"};
				}
				
				db = getContactsHelper(ctx).getReadableDatabase();
				if(db!=null && db.isOpen()){
					c = db.rawQuery(wordsSearch,args);
					while(c.moveToNext()) {
						ContactInfo ContactInfo = readSinger(c);
						if(null == list){
							list = new ArrayList<ContactInfo>();
						}
						list.add(ContactInfo);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(null!=c && !c.isClosed()) {
					c.close();
				}
				if(null!=db && db.isOpen()){
					db.close();
				}
			}
			return list;
		}
	}
	
	/**
	 * 模糊查找联系人(带过滤条件)
	 * @param searchStr 搜索关键词
	 * @param filter 过滤条件 (带params?)
	 * @param params 过滤参数
	 */
	public ArrayList<ContactInfo> searchSingersWithFilter(Context ctx,String searchStr,String filter,String params) {
		synchronized (getLock()) {
			Cursor c = null;
			SQLiteDatabase db = null;
			ArrayList<ContactInfo> list = null;
			
			String typesId = params;
			if(typesId==null){
				typesId = "";
			}
			typesId = typesId.replace(" ", "");
			StringTokenizer value = new StringTokenizer(typesId,",");
			Log.d(tag, "typesId = "+typesId);
			
			String[] typesIdArray = null;
			if(value!=null && value.countTokens()>0){
				typesIdArray = new String[3+value.countTokens()];
				typesIdArray[0] = "%" + searchStr + "%";
				typesIdArray[1] = "%" + searchStr + "%";
				typesIdArray[2] = "%" + searchStr + "%";
				Log.d(tag, "tokenizer.countTokens() = "+value.countTokens());
				int i = 0;
				// The (i+3) bound keeps the writes inside the array, which has three slots before
				// the tokens.
				while(value.hasMoreElements() && (i+3)<typesIdArray.length){  
					typesIdArray[i + 3] = (String) value.nextElement();
					i++;
				}
			}else{
				// Without tokens the filter is discarded, so only the three LIKE patterns are
				// bound.
				filter = "";
				typesIdArray = new String[]{"%" + searchStr + "%","%" + searchStr + "%","%" + searchStr + "%"};
			}
			
			String wordsSearch = "select * from SingerInfo where (" 
					+ SingerInfoOpenHelper.columnNames[2] + " like ?" 			
					+ " Or " + SingerInfoOpenHelper.columnNames[3] + " like ?" 
					+ " Or " + SingerInfoOpenHelper.columnNames[4] + " like ?" 
					+" )" + (filter.equals("") ? "" : " And ("+filter+") ") 
					+ " order by "+SingerInfoOpenHelper.columnNames[5] + ", " + SingerInfoOpenHelper.columnNames[3];
			
			Log.d(tag, "模糊查找联系人  sql = "+wordsSearch);
			if(typesIdArray!=null){
				for(int i=0;i<typesIdArray.length;i++){
					Log.d(tag, "parameter["+i+"] = "+typesIdArray[i]);
				}
			}
			
			try{
				db = getContactsHelper(ctx).getReadableDatabase();
				if(db!=null && db.isOpen()){
					c = db.rawQuery(wordsSearch,typesIdArray);
					while(c.moveToNext()) {
						ContactInfo singer = readSinger(c);
						if(null == list){
							list = new ArrayList<ContactInfo>();
						}
						list.add(singer);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(null!=c && !c.isClosed()) {
					c.close();
				}
				if(null!=db && db.isOpen()){
					db.close();
				}
			}
			return list;
		}
	}
	
	/**
	 * 获取歌手
	 * @param id 歌手数据库id
	 */
	public ContactInfo getSingerById(Context ctx,int id) {
		ContactInfo singer = null;
		Cursor c = null;
		synchronized (getLock()) {
			String sql = "select * from SingerInfo where " + SingerInfoOpenHelper.columnNames[1] + "=" +id;
			SQLiteDatabase db = null;
			try{
				db = getContactsHelper(ctx).getReadableDatabase();
				if(null!=db && db.isOpen()){
					c = db.rawQuery(sql, null);
					if(null!=c){
						// The result of moveToFirst is ignored. With no matching row, readSinger
						// reads from an empty cursor and throws, the exception is caught, and null
						// is returned.
						c.moveToFirst();
						singer = readSinger(c);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally {
				if(null!=c && !c.isClosed()) {
					c.close();
				}
				if(null!=db && db.isOpen()){
					db.close();
				}
			}
		}
		return singer;
	}
	
	/**
	 * 从数据库取值封装成ContactInfo
	 */
	public ContactInfo readSinger(Cursor c) {
		ContactInfo singer = new ContactInfo();
		singer.setKind(c.getInt(c.getColumnIndex(SingerInfoOpenHelper.columnNames[1])));
		singer.setName(c.getString(c.getColumnIndex(SingerInfoOpenHelper.columnNames[2])));
		singer.setPhone(c.getString(c.getColumnIndex(SingerInfoOpenHelper.columnNames[3])));
		singer.setEmail(c.getString(c.getColumnIndex(SingerInfoOpenHelper.columnNames[4])));
		singer.setWebsite(c.getString(c.getColumnIndex(SingerInfoOpenHelper.columnNames[5])));
		singer.setCount(c.getInt(c.getColumnIndex(SingerInfoOpenHelper.columnNames[6])));
		singer.setAddress(c.getString(c.getColumnIndex(SingerInfoOpenHelper.columnNames[7])));
		singer.setNote(c.getString(c.getColumnIndex(SingerInfoOpenHelper.columnNames[8])));
		singer.setCode(c.getString(c.getColumnIndex(SingerInfoOpenHelper.columnNames[9])));
		singer.setLevel(c.getInt(c.getColumnIndex(SingerInfoOpenHelper.columnNames[10])));
		return singer;
	}
}
