/*
 * Synchronises a user's favourite-song collection between a local database and a remote HTTP
 * service, using the context and helpers of the enclosing resident server. Operation 0 uploads
 * pending local operation records in batches of ten. When counts or versions disagree it pulls
 * server operations, or a whole database snapshot, and once the server reports more than fifty
 * operations it uploads a zipped snapshot of the local database. Operation 3 rebuilds the
 * collection from paged server listings into a timestamped database file, imports it, then uploads
 * a snapshot the same way. Both operations share the current user's favourite opid and database
 * version, saved through AccountManager after each change.
 */
package com.pelmezo.ktvdaren.services;

import android.util.Log;

import com.pelmezo.ktvdaren.favorites.MusicCollectedHelper;
import com.pelmezo.ktvdaren.util.UpyunPostFileRequest;
import com.pelmezo.ktvdarenlib.XMLHandler.LastOpHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.OperationCollectionHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.MusicListHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserCollectionXmlHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.UserCollectionHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.model.Range;
import com.pelmezo.ktvdarenlib.model.Placement;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.SegmentInfo;
import com.pelmezo.ktvdarenlib.model.AddressInfo;
import com.pelmezo.ktvdarenlib.model.TransferInfo;
import com.pelmezo.ktvdarenlib.model.UserCollectionInfo;
import com.pelmezo.ktvdarenlib.util.XmlParser;
import com.pelmezo.ktvdarenlib.util.FileDownloader;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * All work happens in processItem, which issues requests one after another through get and parses
 * each XML reply with its own handler.
 */
class CollectionSyncTask extends NetworkTask<ApiTask> {
	/**
	 * Supplies the application context for AccountManager and is passed to every
	 * MusicCollectedHelper call.
	 */
	final KtvdarenResidentServer server;
	
	CollectionSyncTask(KtvdarenResidentServer server,Object... objs) {
		super(objs);
		this.server = server;
	}

	/**
	 * Dispatches on iOper: 0 runs the upload-and-merge loop, 3 runs the full rebuild, and any
	 * other value returns false. For operation 0, objs must hold exactly three entries: the user
	 * entity, the pending Placement records (may be null) and a Boolean force flag. A wrong count
	 * or a missing user ends the call at once.
	 */
	@Override
	public boolean processItem(
			ArrayList<ApiTask> items, int taskId,int iOper,HashMap<String, Object> params,Object... objs) throws Exception {
		if(iOper == 0) {
			Log.d("KtvdarenResidentServerLOG", "开始提交操作记录信息");
			UserInfoEntity userinfo = null;
			Placement[] rItems = null;
			boolean isForce = false; // 是否强制更新
			boolean isUpdated = false; // 本地收藏是否有变更
			int iRet = 0; 
			if(objs == null || objs.length != 3) {
				Log.d("KtvdarenResidentServerLOG", "参数不匹配，退出");
				return false;
			}
			if(objs[0] instanceof UserInfoEntity) {
				userinfo = (UserInfoEntity)objs[0];
			}
			
			if(userinfo == null) {
				Log.d("KtvdarenResidentServerLOG", "当前用户信息不存在 或 用户id不存在");
				return false;
			} else {
				Log.d("KtvdarenResidentServerLOG", "当前用户信息  userid = " + userinfo.getUserid() + "  account = " + userinfo.getUsername()
						+ "  dbname = " + userinfo.getMyFavorateDbName() + "  opid = " + userinfo.getDbOpIdMyfavorite()
						+ " dbversion = "+userinfo.getDbVersionMyfavorite());
			}
			// A null or wrong-typed entry leaves rItems null, so the first pass uploads nothing
			// and later passes use records loaded from the local store.
			if(objs[1] != null && objs[1] instanceof Placement[]) {
				rItems = (Placement[])objs[1];
			} 
			if(objs[2] instanceof Boolean) {
				isForce = (Boolean)objs[2];
			}
			
			// Users without a positive id get no request at all and the method returns false.
			if(userinfo.getUserid() > 0) {
				UserCollectionInfo collectionInfo = null;
				// Each pass uploads one batch, reconciles, may upload a snapshot, then reloads
				// pending records. collectionInfo is declared outside the loop, so it keeps the
				// last server reply across passes.
				while(true) {
					int iUploadCount = 0; // 本次提交数量，最多10条
					if(rItems != null && rItems.length > 0) {
						Log.d("KtvdarenResidentServerLOG", "开始提交本地操作记录");
						// At most ten records go per request; with 23 pending, passes send 10, 10
						// and 3, because each pass reloads only what remains after the removal
						// below.
						iUploadCount = Math.min(rItems.length, 10);
						String songids = "";
						String opids = "";
						for (int i = 0; i < iUploadCount; i++) {
							Log.d("KtvdarenResidentServerLOG", "操作记录  id = " + rItems[i].getRow() + "  type = "+rItems[i].getColumn() +"  songid = "+rItems[i].getSlot());
							// Builds operatestr as "slot|column" pairs and opids as row ids, each
							// comma-separated with no leading comma; two records give
							// "s1|c1,s2|c2" and "r1,r2".
							songids += ((songids == null || songids.trim().equals("")) ? "" : ",");
							songids += (rItems[i].getSlot() + "|" + rItems[i].getColumn());
							
							opids += ((opids == null || opids.trim().equals("")) ? "" : ",");
							opids += rItems[i].getRow();
						}
						// Only operatestr is URL-encoded; the other parameters are numeric.
						String requestUrl = ServerUrls.serviceV2Url
								+ "UserCollection.aspx?op=addlotcollection" 
								+ "&userid="+userinfo.getUserid() 
								+ "&operatestr="+URLEncoder.encode(songids, "UTF-8") 
								+ "&opid=" + userinfo.getDbOpIdMyfavorite() 
								+ "&dbversion=" + userinfo.getDbVersionMyfavorite();
						Log.d("KtvdarenResidentServerLOG", "resquestUrl = "+requestUrl);
						// A null reply stops the whole sync with false and leaves the records in
						// the local store for a later run.
						byte[] buffer = get(requestUrl);
						if(buffer == null) {
							Log.d("KtvdarenResidentServerLOG", "提交操作返回结果异常");
							return false;
						}
						XmlParser<UserCollectionHandler> xmlParser = new XmlParser<UserCollectionHandler>();
						UserCollectionHandler handler = xmlParser.parse(new UserCollectionHandler(), buffer);
						collectionInfo = handler.getCollection();
						// A missing reply or a result of 0 counts as rejection; the records are
						// kept because removal happens only after this check.
						if(collectionInfo == null || (collectionInfo != null && collectionInfo.getResult() == 0)) {
							Log.d("KtvdarenResidentServerLOG", "收藏操作记录提交不成功");
							return false;
						}
						Log.d("KtvdarenResidentServerLOG", "lastOpcount = "+ collectionInfo.getLastOpCount() +"  DBOpcount = "+collectionInfo.getDbOpCount() +"  opid = "+collectionInfo.getOpId());
						Log.d("KtvdarenResidentServerLOG", "开始删除已提交的操作记录");
						// Deletes the submitted records by their row ids only after the server
						// accepted them, so a failed request does not drop local operations.
						MusicCollectedHelper.removeByName(server, opids);
					} 
					// 获取服务器当前操作记录信息
					if(collectionInfo != null && iUploadCount != 0 || isForce) {
						// Pulls server state when forced, when the server's operation count
						// differs from the number just uploaded, or when its database version
						// differs from the local one.
						if(isForce || (collectionInfo != null && (collectionInfo.getDbOpCount() != iUploadCount || collectionInfo.getDbVersion() != userinfo.getDbVersionMyfavorite()))) {
							// 更新用户数据库信息及操作记录
							Log.d("KtvdarenResidentServerLOG", "服务器操作记录有差异，更新数据库及操作记录");
							// Paging starts after the locally stored opid; Total comes from the
							// first page only, and count tracks operations applied so far.
							int opid = userinfo.getDbOpIdMyfavorite();
							int Total = -1; // 服务器操作记录总数
							int count = 0; // 已取下来的
							// Each request sends both the page index and, as lastid, the row of
							// the last operation applied.
							for(int i = 1; true; i++) {
								String requestUrl = ServerUrls.serviceV2Url
										+ "UserCollection.aspx?op=getdbandrecord"
										+"&userid=" + userinfo.getUserid()
										+"&pagesize=30&pageindex=" + i
										+"&lastid="+opid;
								Log.d("KtvdarenResidentServerLOG", "获得服务器操作记录 + DB基版本信息请求 requestUrl = "+requestUrl);
								byte[] buffer = get(requestUrl);
								if(buffer == null) {
									Log.d("KtvdarenResidentServerLOG", "获得服务器收藏更新信息为空");
									return false;
								}
								XmlParser<OperationCollectionHandler> xmlParser = new XmlParser<OperationCollectionHandler>();
								OperationCollectionHandler avRet = xmlParser.parse(new OperationCollectionHandler(), buffer);
								TransferInfo collection = avRet.getCollection();
								// -1 marks that no page has been read yet.
								if(Total == -1) {
									Total = avRet.getTotal();
								}
								ArrayList<Placement> rItemArray = avRet.getOperations();
								
								// A server snapshot ranked above the local database version, with
								// a non-blank path, is downloaded and imported before any
								// operations on this page are applied.
								if(collection != null && collection.getRank() > userinfo.getDbVersionMyfavorite() && collection.getName() != null && !collection.getName().trim().equals("")) {
									// 数据库基版本过低无法更新记录
									Log.d("KtvdarenResidentServerLOG", "数据库基版本过低。重新下载更新  newVersion = "+collection.getRank()+"  curVersion = "+userinfo.getDbVersionMyfavorite());
									// 下载数据库文件
									File dbuserpath = new File(StoragePaths.userInfosDir, userinfo.getUsername());
									if (!dbuserpath.exists())
										dbuserpath.mkdirs();
									// Turns both slash kinds into the platform separator and keeps
									// the part after the last one. lastIndexOf gives at most
									// length-1, so the substring branch is always taken, and a
									// name ending in a separator yields an empty name and aborts.
									String szFilename = Pattern.compile("[\\/]").matcher(collection.getName()).replaceAll(File.separator);
									int filenameindex = szFilename.lastIndexOf(File.separator);
									if (filenameindex + 1 <= szFilename.length()) {
										szFilename = szFilename.substring(filenameindex + 1);
									} else {
										szFilename = "";
									}
									if(szFilename.trim().equals(""))
										return false;
									File dbfile = new File(dbuserpath, szFilename);
									// Deletes the old file and creates an empty one, so the
									// download writes into a fresh file.
									if (dbfile.exists()) {
										dbfile.delete();
									}
									dbfile.createNewFile();
									// downloadFile reports success as 1. The file's length must
									// then equal the server-reported size before importZipDb
									// replaces the local database with the snapshot's rank and
									// total.
									iRet = FileDownloader.downloadFile(collection.getName(), dbfile);
									if (iRet != 1) {
										Log.d("KtvdarenResidentServerLOG", "数据库文件下载失败");
										return false;
									}
									// 校验数据库文件下载大小是否正确
									if (dbfile.exists() && dbfile.length() == collection.getSize()) {
										// 下载成功后。替换本地数据库信息
										if(MusicCollectedHelper.importZipDb(server,dbfile.getPath(), collection.getRank(), collection.getTotal())) {
											isUpdated = true;
										} else {
											Log.d("KtvdarenResidentServerLOG", "替换本地数据库不成功");
											if(dbfile.exists()) {
												dbfile.delete();
											}
											// On a failed import the downloaded file is deleted
											// and no operations are applied.
											return true;
										}
									} else {
										Log.d("KtvdarenResidentServerLOG", "数据库文件大小不匹配");
										return false;
									}
								} 
								Log.d("KtvdarenResidentServerLOG", "开始更新服务器操作记录");
								// A page is accepted only when it holds the smaller of 30 and the
								// number of operations still expected. With Total 45, a first
								// page of 30 is accepted, then a second page of 15 equal to
								// min(45 - 30, 30).
								if (rItemArray == null || rItemArray.size() == 0 || rItemArray.size() != Math.min(Total - count, 30))
									break;
								// 添加信息
								MusicCollectedHelper.syncItems(server,rItemArray);
								// The next request's lastid becomes the row of the last operation
								// on this page.
								opid = rItemArray.get(rItemArray.size() - 1).getRow();
								count += rItemArray.size();
								isUpdated = true;
								// Stops once Total operations are applied. With Total 0, the first
								// page already fails the size test above and breaks there.
								if (Total - count <= 0)
									break;
							}
							// Notifies the broadcast handler only when a snapshot import or at
							// least one page changed local data.
							if (isUpdated) {
								// 发送收藏变更消息
								BroadCastServer.handler.sendEmptyMessage(18);
							}
						} else {
							// 服务器没有操作记录提交 变更操作记录信息为服务器下发的信息
							Log.d("KtvdarenResidentServerLOG", "提交的操作记录是最新的，可以同步本地同步标记");
							// Reached only when not forced and the outer test saw a reply with
							// something uploaded, so collectionInfo is non-null here. The server's
							// opid becomes the local sync mark and is saved.
							userinfo.setDbOpIdMyfavorite(collectionInfo.getOpId());
							AccountManager.getInstance().saveCurrentUser(server.getApplicationContext());
						}
					}
					
					// Reloads the stored user so the snapshot step sends the opid and version as
					// last saved, not those in the entity passed in objs.
					userinfo = AccountManager.getInstance().getCurrentUser(server.getApplicationContext());// 重新获取用户信息
	
					// 将本地用户数据库提交服务器
					if(collectionInfo != null && collectionInfo.getLastOpCount() > 50) {
						Log.d("KtvdarenResidentServerLOG", "开始生成DB快照并上传   DBOPcount = "+collectionInfo.getLastOpCount());
						// A null path means no archive was made; the pass then goes on without
						// uploading.
						String zipfilepath = MusicCollectedHelper.exportDbZip(server);// 生成压缩包
						if(zipfilepath != null) {
							File zippath = new File(zipfilepath);
							if (!zippath.exists() || zippath.length() == 0) {
								return false;
							}
							// getUploadInfo supplies the remote location and the two values that
							// setParams takes alongside the remote path.
							UpyunPostFileRequest UpyunPostrequest = new UpyunPostFileRequest(0,zipfilepath,null);
							AddressInfo upinfo = UpyunPostrequest.getUploadInfo(userinfo.getUserid(), 4);
							// The index found in the normalised string is applied to the original
							// path, which has the same length because each replacement swaps one
							// character for one.
							String filename = Pattern.compile("[\\/]").matcher(zipfilepath).replaceAll(File.separator);
							int filenameindex = filename.lastIndexOf(File.separator);
							if (filenameindex + 1 <= zipfilepath.length()) {
								filename = zipfilepath.substring(filenameindex + 1);
							} else {
								filename = "";
							}
							// Normalises the location to forward slashes with one leading and one
							// trailing slash, so a street of "a\b" gives the remote path "/a/b/"
							// plus the file name.
							String upstreet = "";
							if (upinfo.getStreet() != null) {
								upstreet = upinfo.getStreet().replace('\\', '/');
							}
							if (!upstreet.startsWith("/")) {
								upstreet = "/" + upstreet;
							}
							if (!upstreet.endsWith("/")) {
								upstreet = upstreet + "/";
							}
							String remotefilepath = upstreet + filename;
							UpyunPostrequest.setParams(upinfo.getProvince(),remotefilepath, upinfo.getCity());
							DefaultHttpClient httpClient = new DefaultHttpClient();
							// execute reports a successful upload as 2; on any other code the
							// archive is deleted and the call fails.
							iRet = UpyunPostrequest.execute(httpClient,params,objs);
							if(iRet != 2) {
								Log.d("KtvdarenResidentServerLOG", "文件上传又拍云失败");
								if (zippath.exists()) {
									zippath.delete();
								}
								return false;
							}
							// The recorded URL keeps backslashes and drops everything up to the
							// first one: street "a\b" with file "x.zip" gives "b\x.zip". With no
							// backslash, indexOf gives -1 and the whole street is kept.
							String realurl = "";
							if (upinfo.getStreet() != null) {
								int realindex = upinfo.getStreet().indexOf("\\");
								if (realindex + 1 <= upinfo.getStreet().length()) {
									realurl = upinfo.getStreet().substring(realindex + 1) + "\\" + filename;
								} else {
									realurl = upinfo.getStreet() + "\\" + filename;
								}
							}
							// A null street leaves realurl empty, and the call ends before telling
							// the service.
							if(realurl.trim().equals(""))
								return false;
							// 将数据库更新写到服务器
							String requestUrl = ServerUrls.serviceV2Url
									+ "UserCollection.aspx?op=addusercollectiondb"
									+"&userid="+userinfo.getUserid()
									+"&dburl="+realurl
									+"&lastid="+userinfo.getDbOpIdMyfavorite()
									+"&dbfilesize="+zippath.length();
							Log.d("KtvdarenResidentServerLOG", "写DB数据到服务器  requestUrl = "+requestUrl);
							byte[] buffer = get(requestUrl);
							if(buffer == null) {
								Log.d("KtvdarenResidentServerLOG", "提交操作返回结果异常");
								return false;
							}
							XmlParser<UserCollectionXmlHandler> xmlParser = new XmlParser<UserCollectionXmlHandler>();
							UserCollectionXmlHandler handler = xmlParser.parse(new UserCollectionXmlHandler(), buffer);
							SegmentInfo entity = handler.getResult();
							// The service confirms with a start position of 1; the local version
							// only ever rises to a larger end position and is never lowered.
							if(entity != null && entity.getStartPosition() == 1 && entity.getEndPosition() > userinfo.getDbVersionMyfavorite()) {
								Log.d("KtvdarenResidentServerLOG", "写入数据库Version信息 DB id = " + entity.getEndPosition());
								userinfo.setDbVersionMyfavorite(entity.getEndPosition());
								AccountManager.getInstance().saveCurrentUser(server.getApplicationContext());
							}
						} else {
							// 生成压缩包失败，可能是本地还有未提交数据
							Log.d("KtvdarenResidentServerLOG", "生成压缩包失败，可能是本地还有未提交数据!");
							
						}
					}
					
					Thread.sleep(100);
					
					// 检测是否还有待提交记录
					ArrayList<Placement> objectsArray = MusicCollectedHelper.loadRecords(server);
					if(objectsArray == null || (objectsArray != null && objectsArray.size() == 0))
						break;
					
					rItems = null;
					if (objectsArray != null && objectsArray.size() > 0) {
						rItems = new Placement[objectsArray.size()];
						objectsArray.toArray(rItems);
					}
					if(rItems == null || rItems.length <= 0) {
						Log.d("KtvdarenResidentServerLOG", "收藏数据同步结束");
						return false;
					}
				}
				Log.d("KtvdarenResidentServerLOG", "当前没有待提交的操作记录，返回");
				return false;
			} else {
				// 用户名不存在，请登录系统
				Log.d("KtvdarenResidentServerLOG", "用户id不存在，尝试登录");
				return false;
			} 
		} else if(iOper == 3) {
			// Operation 3 reads the stored current user instead of objs; objs is only passed on to
			// the upload request.
			String requestUrl = null;
			UserInfoEntity userinfo = AccountManager.getInstance().getCurrentUser(server.getApplicationContext());
			if(userinfo == null || userinfo.getUserid() <= 0) {
				return false;
			}
			requestUrl = ServerUrls.serviceV2Url
					+ "UserCollection.aspx?op=getlastopid"
					+ "&userid=" + userinfo.getUserid();
			byte[] buffer = get(requestUrl);
			if(buffer == null) {
				return false;
			}
			XmlParser<LastOpHandler> xmlParser = new XmlParser<LastOpHandler>();
			LastOpHandler handler = xmlParser.parse(new LastOpHandler(), buffer);
			// The range's end bounds the listing through collentid, and its start is handed to
			// importDbFile after the rebuild.
			Range entity = handler.getLastOp();
			if(entity == null) {
				// 结果返回失败
				return false;
			}
			int size = 0;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date currentTime = new Date(); 

			// Each run writes a new file: a name "fav.db" becomes "fav_" plus the 14-digit
			// timestamp plus ".db"; replace strips every ".db" occurrence first.
			String dbfilename = userinfo.getMyFavorateDbName().replace(".db", "")+"_"+sdf.format(currentTime)+".db"; 
			int total = -1;
			// With total still -1 this gives 1 + 28/30 = 1, so the first page is always requested.
			// After that page, round becomes the ceiling of total/30, so 65 items give 3 pages.
			int round = 1 + (total + 30 - 1)/30;
			// 根据opid获取收藏记录
			for(int i = 1; i <= round; i++) {
				requestUrl = ServerUrls.serviceV2Url
						+ "UserCollection.aspx?op=getusercollection"
						+ "&userid=" + userinfo.getUserid()
						+ "&pagesize=30&pageindex=" + i
						+ "&collentid=" + entity.getEnd();
				buffer = get(requestUrl);
				if(buffer == null) {
					return false;
				}
				XmlParser<MusicListHandler> xmlParserMusicList = new XmlParser<MusicListHandler>();
				MusicListHandler musicListhandler = xmlParserMusicList.parse(new MusicListHandler(), buffer);
				ArrayList<SongDetail> songItems = musicListhandler.getItems();
				if(total == -1) {
					total = musicListhandler.getTotal(); // 获取本次操作总数量
					round = (total + 30 - 1)/30;
				}
				// An empty page ends paging early; the count check below then rejects a partial
				// listing.
				if(songItems != null && songItems.size() > 0) {
					// 写入本地收藏列表		
					MusicCollectedHelper.saveItems(server,dbfilename,songItems);
					size += songItems.size();
					Thread.sleep(20);
					if(i == round) {
						break;
					}
				} else {
					break;
				}
			}
			
			// The rebuilt file is imported only when the pages delivered exactly the announced,
			// non-zero total; otherwise it stays unimported.
			if(total == 0 || size == 0 || total != size) {
				return false;
			}
			
			MusicCollectedHelper.importDbFile(server,dbfilename, 0, entity.getStart());
			// 发送收藏变更消息
			BroadCastServer.handler.sendEmptyMessage(18);
			/*********************************************************生成压缩包**********************************************************************************/
			UserInfoEntity currentUser = AccountManager.getInstance().getCurrentUser(server.getApplicationContext());// 重新获取用户信息
			// 生成DB数据压缩包
			String dbpath = MusicCollectedHelper.exportDbZip(server);// 生成压缩包
			// A failed export ends the call after the import and notification have already
			// happened.
			if(dbpath == null) {
				Log.d("KtvdarenResidentServerLOG", "往备份服务器压缩文件失败");
				return false;
			}
			// 上传备份服务器 设置opid 及 dbname 将数据更新写到服务器
			File zippath = new File(dbpath);
			if (!zippath.exists() || zippath.length() == 0) {
				return false;
			}
			// The snapshot upload repeats the steps of operation 0, using the reloaded user for
			// the id, opid and version.
			UpyunPostFileRequest UpyunPostrequest = new UpyunPostFileRequest(0,dbpath,null);
			AddressInfo upinfo = UpyunPostrequest.getUploadInfo(currentUser.getUserid(), 4);
			
			// The index from the normalised path fits the original path, since both have the same
			// length.
			String Filename = Pattern.compile("[\\/]").matcher(dbpath).replaceAll(File.separator);
			int filenameindex = Filename.lastIndexOf(File.separator);
			if (filenameindex + 1 <= dbpath.length()) {
				Filename = dbpath.substring(filenameindex + 1);
			} else {
				Filename = "";
			}
			String upstreet = "";
			if (upinfo.getStreet() != null) {
				upstreet = upinfo.getStreet().replace('\\', '/');
			}
			if (!upstreet.startsWith("/")) {
				upstreet = "/" + upstreet;
			}
			if (!upstreet.endsWith("/")) {
				upstreet = upstreet + "/";
			}
			String remotefilepath = upstreet + Filename;
			UpyunPostrequest.setParams(upinfo.getProvince(),remotefilepath, upinfo.getCity());
			DefaultHttpClient httpClient = new DefaultHttpClient();
			int iRet = UpyunPostrequest.execute(httpClient,params,objs);
			if(iRet != 2) {
				Log.d("KtvdarenResidentServerLOG", "文件上传又拍云失败");
				if (zippath.exists()) {
					zippath.delete();
				}
				return false;
			}
			String realurl = "";
			if (upinfo.getStreet() != null) {
				int realindex = upinfo.getStreet().indexOf("\\");
				if (realindex + 1 <= upinfo.getStreet().length()) {
					realurl = upinfo.getStreet().substring(realindex + 1) + "\\" + Filename;
				} else {
					realurl = upinfo.getStreet() + "\\" + Filename;
				}
			}
			if(realurl.trim().equals(""))
				return false;
			// 将数据库更新写到服务器
			requestUrl = ServerUrls.serviceV2Url
					+ "UserCollection.aspx?op=addusercollectiondb"
					+"&userid="+currentUser.getUserid()
					+"&dburl="+realurl
					+"&lastid="+currentUser.getDbOpIdMyfavorite()
					+"&dbfilesize="+zippath.length();
			Log.d("KtvdarenResidentServerLOG", "写DB数据到服务器  requestUrl = "+requestUrl);
			buffer = get(requestUrl);
			if(buffer == null) {
				Log.d("KtvdarenResidentServerLOG", "提交操作返回结果异常");
				return false;
			}
			XmlParser<UserCollectionXmlHandler> xmlParserCollection = new XmlParser<UserCollectionXmlHandler>();
			UserCollectionXmlHandler collectionHandler = xmlParserCollection.parse(new UserCollectionXmlHandler(), buffer);
			SegmentInfo segment = collectionHandler.getResult();
			// As in operation 0, only a start position of 1 with a larger end position raises the
			// saved version.
			if(segment != null && segment.getStartPosition() == 1 && segment.getEndPosition() > currentUser.getDbVersionMyfavorite()) {
				Log.d("KtvdarenResidentServerLOG", "写入数据库Version信息 DB id = " + segment.getEndPosition());
				currentUser.setDbVersionMyfavorite(segment.getEndPosition());
				AccountManager.getInstance().saveCurrentUser(server.getApplicationContext());
			}
		}
		// The end of operation 3 and any unknown iOper both return false.
		return false;
	}

	@Override
	public void onTaskResult(int taskId, String httpResult,
			HashMap<String, Object> params, Object... objs) {
		
	}

}
