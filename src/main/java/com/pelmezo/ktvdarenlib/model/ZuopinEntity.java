/*
 * Describes one recorded song work, combining values from the server with local recording and
 * upload settings. It is Serializable so the whole object can be stored or handed on. Most members
 * are plain accessors: string getters usually trim and replace null with an empty string, or with
 * UNKNOWN_ORIGIN for the origin. getLocalKey derives and caches an identifying key, either from
 * the set-top-box flag, AccompanyId and record time, or from the music path, and getUploadName
 * builds the upload file name from that key. The genarate methods compute pinyin forms of the song
 * name without storing them, and toString lists the declared fields by reflection.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.util.PinyinUtil;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 音乐作品详细参数:
 * <ul>
 * <li>用户编号:Int</li>
 * <li>用户名称:String</li>
 * <li>歌曲编号:Int</li>
 * <li>歌曲名称:String</li>
 * <li>歌曲路径:String</li>
 * <li>是否分享音乐:Int</li>
 * <li>听歌数量:int</li>
 * <li>鲜花数量:int</li>
 * <li>吐槽数量:int</li>
 * <li>评论数量:int</li>
 * <li>分享数量:int</li>
 * <li>收藏数量:int</li>
 * <li>上传日期:String</li>
 * <li>来源:String</li>
 * <li>照片小路径:String</li>
 * <li>照片大路径:String</li>
 * <li>录制时间:String</li>
 * </ul>
 */
public class ZuopinEntity implements IUnconfusable, Serializable {

	/**
	 * 本地自带伴奏 IN_LIB_ACCOMPANY = 0
	 */
	public static final int ACCOMPANY_TYPE_IN_LIB_ACCOMPANY = 0;

	/**
	 * 本地抗噪音乐 LOCAL_ACCOMPANY = 1
	 */
	public static final int ACCOMPANY_TYPE_LOCAL_ACCOMPANY = 1;

	/**
	 * 使用无音乐伴奏代替 SILENT_ACCOMPANY = 2
	 */
	public static final int ACCOMPANY_TYPE_SILENT_ACCOMPANY = 2;

	/**
	 * 不知道伴奏来源时默认的说明
	 */
	private static final String UNKNOWN_ORIGIN = "未知来源";

	private int UserID; // 用户编号
	private String UserNickName;// 用户名称
	private int SongID; // 歌曲编号
	private String SongName;// 歌曲名称
	/**
	 * Source of getLocalKey outside the set-top-box case. It is read through getMusicPath, so
	 * surrounding spaces are dropped before the extension is cut.
	 */
	private String MusicPath;// 歌曲路径
	/**
	 * Returned by getMusicBasicPath without trimming, unlike MusicPath.
	 */
	private String MusicBasicPath; // 歌曲服务器基础路径
	private int IsSongShare; // 是否分享音乐 1 ：是，0：否
	private int SongListenedCount; // 听歌数量
	private int SongFlowersCount; // 鲜花数量
	private int SongShitsCount; // 吐槽数量
	private int SongCommenttedCount; // 评论数量
	private int SongShareCount; // 分享数量
	private int SongCollectedCount; // 收藏数量
	private String SongPostTime; // 上传日期
	private String SongOrigin; // 来源
	private String MinPhotoPath; // 小路径
	private String MaxPhotoPath;// 大路径
	private String PictureBasicPath; // 图片基础路径
	/**
	 * Read as stored, without trimming, when getLocalKey builds a set-top-box key.
	 */
	private String SongRocordTime; // 录制时间
	private String UserHeadPic;
	private int IsStickMusic; // 是否置顶
	/**
	 * Independent of SongListenedCount; neither pair of accessors touches the other field.
	 */
	private int ListenCount;

	private String mUploadRemark; // 上传作品备注信息
	/**
	 * Cached by getLocalKey on first use. setLocalKey replaces it, and setting null makes the next
	 * getLocalKey derive it again.
	 */
	private String mLocalKey; // 作品唯一名称， 如果没有默认采用文件名
	private String AccompanyNo; // 伴奏编号
	private String SongPhoto;

	/** 语音增益音量头房间(Audio  amplification volume headroom) */
	private float mAudioAmplifyHeadRoom;

	/**
	 * Used as the leading part of the key getLocalKey builds for set-top-box recordings.
	 */
	private int AccompanyId; // 伴奏音乐ID
	private long MusicTime; // 长度
	private long FileLength; // 文件长度

	private String ChorusUserNickName; // 合唱用户昵称
	private ImageSource ChorusUserHead100Path; // 合唱用户头像 100 * 100 截图
	private ImageSource ChorusUserHead200Path; // 合唱用户头像 200 * 200 截图

	/**
	 * Selects the getLocalKey branch, but only while mLocalKey is still null.
	 */
	private boolean isSTBRecord; // 是否来自于机顶盒录制

	private String mDogInfo; // 音乐防伪标识

	/* 作品上传到图片服务器或者上传到本地服务器，默认上传到图片服务器 */
	private int mUploadDestination;

	private ImageSource mSongPath; // 歌曲网络路径地址
	
	private ImageSource mSongPic100; // 歌曲头像 100 * 100 截图
	private ImageSource mSongPic200; // 歌曲头像 200 * 200 截图
	private ImageSource mSongPic; // 歌曲头像 max 截图
	private ImageSource mUserHeadPath; // 用户头像路径
	private String mQuanpin;
	private String mJianpin;
	
	/**
	 * mIsChorus, mIsPublicChorus and mWillPublishAsChorus each have their own accessors; none is
	 * derived from another.
	 */
	private boolean mIsChorus; //是否合唱歌曲, true: 是合唱歌曲， false：不是合唱歌曲，默认值是 false
	private int mChorusSourceId; // 合唱作品编号
	private int mChorusSourceUserId; // 合唱作品用户编号
	
	private boolean mIsPublicChorus;
	private String mChorusTitle;
	private int mPublishChrousId;	
	private String mInvitedUserIds; 

	private boolean mWillPublishAsChorus;

	/* 作品的伴奏类型，包含本地自带伴奏, 本地抗噪伴奏, 使用无音乐伴奏代替，默认采用本地自带伴奏 */
	private int mAccompanyType;
	
	
	public boolean isWillPublishAsChorus() {
		return mWillPublishAsChorus;
	}

	public void setWillPublishAsChorus(boolean willPublishAsChorus) {
		mWillPublishAsChorus = willPublishAsChorus;
	}
	
	public String getChorusTitle() {
		// Null becomes an empty string; unlike the name getters, the text is not trimmed.
		return mChorusTitle == null? "" : mChorusTitle;
	}

	public void setChorusTitle(String mChorusTitle) {
		this.mChorusTitle = mChorusTitle;
	}
	
	public boolean isPublicChorus() {
		return mIsPublicChorus;
	}

	public void setIsPublicChorus(boolean isPublicChorus) {
		mIsPublicChorus = isPublicChorus;
	}

	public String getInvitedUserIds() {
		return mInvitedUserIds == null? "" : mInvitedUserIds;
	}

	public void setInvitedUserIds(String invitedUserIds) {
		mInvitedUserIds = invitedUserIds;
	}
	
	public int getPublishChrousId() {
		return mPublishChrousId;
	}

	public void setPublishChrousId(int publishChrousId) {
		mPublishChrousId = publishChrousId;
	}
	
	public boolean isChorus() {
		return mIsChorus;
	}

	public void setIsChorus(boolean isChorus) {
		mIsChorus = isChorus;
	}
	
	public int getChorusSourceId() {
		return mChorusSourceId;
	}

	public void setChorusSourceId(int chorusSourceId) {
		mChorusSourceId = chorusSourceId;
	}
	
	public int getChorusSourceUserId() {
		return mChorusSourceUserId;
	}

	public void setChorusSourceUserId(int chorusSourceUserId) {
		mChorusSourceUserId = chorusSourceUserId;
	}

	/**
	 * 上传到本地服务器， 默认：上传到图片服务器
	 */
	public static final int UPLOAD_DES_LOCAL_SERVER = 1;

	/**
	 * 上传到图片服务器
	 */
	public static final int UPLOAD_DES_UPYUN = 0;

	public void setLocalKey(String key) {
		mLocalKey = key;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserNickName() {
		// Trims the stored nickname and turns null into an empty string, so this never returns
		// null.
		return UserNickName == null ? "" : UserNickName.trim();
	}

	public void setUserNickName(String userNickName) {
		UserNickName = userNickName;
	}

	public int getSongID() {
		return SongID;
	}

	public void setSongID(int songID) {
		SongID = songID;
	}

	public String getSongName() {
		// Also feeds genarateQuanpin and genarateJianpin, so their input is already trimmed and
		// never null.
		return SongName == null ? "" : SongName.trim();
	}

	public void setSongName(String songName) {
		SongName = songName;
	}

	public String getMusicPath() {
		return MusicPath == null ? "" : MusicPath.trim();
	}

	public void setMusicPath(String musicPath) {
		MusicPath = musicPath;
	}

	public int getIsSongShare() {
		return IsSongShare;
	}

	public void setIsSongShare(int isSongShare) {
		IsSongShare = isSongShare;
	}

	public int getSongListenedCount() {
		return SongListenedCount;
	}

	public void setSongListenedCount(int songListenedCount) {
		SongListenedCount = songListenedCount;
	}

	public int getSongFlowersCount() {
		return SongFlowersCount;
	}

	public void setSongFlowersCount(int songFlowersCount) {
		SongFlowersCount = songFlowersCount;
	}

	public int getSongShitsCount() {
		return SongShitsCount;
	}

	public void setSongShitsCount(int songShitsCount) {
		SongShitsCount = songShitsCount;
	}

	public int getSongCommenttedCount() {
		return SongCommenttedCount;
	}

	public void setSongCommenttedCount(int songCommenttedCount) {
		SongCommenttedCount = songCommenttedCount;
	}

	public int getSongShareCount() {
		return SongShareCount;
	}

	public void setSongShareCount(int songShareCount) {
		SongShareCount = songShareCount;
	}

	public int getSongCollectedCount() {
		return SongCollectedCount;
	}

	public void setSongCollectedCount(int songCollectedCount) {
		SongCollectedCount = songCollectedCount;
	}

	public String getSongPostTime() {
		return SongPostTime == null ? "" : SongPostTime;
	}

	public void setSongPostTime(String songPostTime) {
		SongPostTime = songPostTime;
	}

	public String getSongOrigin() {
		// A null origin is reported as UNKNOWN_ORIGIN rather than an empty string; a stored origin
		// is trimmed.
		return SongOrigin == null ? UNKNOWN_ORIGIN : SongOrigin.trim();
	}

	public void setSongOrigin(String songOrigin) {
		SongOrigin = songOrigin;
	}

	public String getMinPhotoPath() {
		return MinPhotoPath == null ? "" : MinPhotoPath.trim();
	}

	public void setMinPhotoPath(String minPhotoPath) {
		MinPhotoPath = minPhotoPath;
	}

	public String getMaxPhotoPath() {
		return MaxPhotoPath == null ? "" : MaxPhotoPath.trim();
	}

	public void setMaxPhotoPath(String maxPhotoPath) {
		MaxPhotoPath = maxPhotoPath;
	}

	public void setSongRocordTime(String songRocordTime) {
		this.SongRocordTime = songRocordTime;
	}

	public String getSongRocordTime() {
		return SongRocordTime == null ? "" : SongRocordTime.trim();
	}

	public void setUploadRemark(String uploadRemark) {
		mUploadRemark = uploadRemark;
	}

	public String getUploadRemark() {
		return mUploadRemark == null ? "" : mUploadRemark.trim();
	}

	public String getLocalKey() {
		// Works the key out once and caches it in mLocalKey. Later changes to isSTBRecord,
		// SongRocordTime, AccompanyId or MusicPath do not alter the key until setLocalKey is
		// called again.
		String key = null;

		// An explicitly set or previously cached key wins over any derivation.
		if (null != mLocalKey) {
			key = mLocalKey;
		} else if (isSTBRecord) {
			// A set-top-box recording with no record time is keyed by AccompanyId alone, so 25
			// gives "25".
			if (null == SongRocordTime) {
				mLocalKey = AccompanyId + "";
				key = mLocalKey;
			} else {
				StringBuffer sBuffer = new StringBuffer();
				int length = SongRocordTime.length();
				char c;
				// Copies the record time without NUL and '-' characters; every other character,
				// spaces included, is kept.
				for (int i = 0; i < length; i++) {
					c = SongRocordTime.charAt(i);

					if (c != '\0' && c != '-') {
						sBuffer.append(c);
					}
				}

				// AccompanyId 25 with record time "12-34" yields "251234": the int is written in
				// decimal with no separator.
				mLocalKey = AccompanyId + sBuffer.toString();
				key = mLocalKey;
			}
		} else {
			// getMusicPath trims the path and reports null as an empty string.
			String musicPath = getMusicPath();
			if (null != musicPath) {
				// Cuts at the last dot only when it comes after the first character. "/x/u_12.mp3"
				// becomes "/x/u_12", while ".mp3" or a path without a dot stays whole. An empty
				// path caches an empty key.
				int position = musicPath.lastIndexOf('.');
				mLocalKey = position > 0 ? musicPath.substring(0, position)
						: musicPath;
				key = mLocalKey;
			} else {
				key = "";
			}
		}

		return key;
	}

	public String getUploadName() {
		String key = getLocalKey();
		// Keeps the text after the last underscore unless that underscore is the first character.
		// So "/x/u_12" gives "12", "_abc" stays "_abc", and a key without '_' stays whole.
		int position = key.lastIndexOf('_');
		if (position > 0) {
			key = key.substring(position + 1);
		}
		// Always appends .mp3, whatever the recording's extension; "251234" becomes "251234.mp3".
		return key + ".mp3";
	}

	public long getMusicTime() {
		return MusicTime;
	}

	public void setMusicTime(long musicTime) {
		MusicTime = musicTime;
	}

	public int getAccompanyId() {
		return AccompanyId;
	}

	public void setAccompanyId(int accompanyId) {
		AccompanyId = accompanyId;
	}

	public long getFileLength() {
		return FileLength;
	}

	public void setFileLength(long fileLength) {
		FileLength = fileLength;
	}

	public void setDogInfo(String dogInfo) {
		mDogInfo = dogInfo;
	}

	public String getDogInfo() {
		return mDogInfo == null ? "" : mDogInfo.trim();
	}

	/**
	 * 判断音频文件来源于机顶盒还是手机麦或者K歌麦的录制
	 * 
	 * @return 若是机顶盒的录制文件，则返回true，否则返回false
	 */
	public boolean isSTBRecord() {
		return isSTBRecord;
	}

	/**
	 * 设置音频文件来源标识 true：机顶盒录制，false：手机麦或者K歌麦录制
	 * 
	 * @param flag
	 */
	public void setSTBRecord(boolean flag) {
		isSTBRecord = flag;
	}

	public void setAccompanyNo(String accompanyNo) {
		AccompanyNo = accompanyNo;
	}

	public String getAccompanyNo() {
		// Trims and turns null into an empty string, like the other name-style getters.
		return AccompanyNo == null ? "" : AccompanyNo.trim();
	}

	public int getListenCount() {
		return ListenCount;
	}

	public void setListenCount(int listenCount) {
		ListenCount = listenCount;
	}

	public String getMusicBasicPath() {
		return MusicBasicPath == null ? "" : MusicBasicPath;
	}

	public void setMusicBasicPath(String musicBasicPath) {
		MusicBasicPath = musicBasicPath;
	}

	public String getPictureBasicPath() {
		return PictureBasicPath == null ? "" : PictureBasicPath;
	}

	public void setPictureBasicPath(String pictureBasicPath) {
		PictureBasicPath = pictureBasicPath;
	}

	public void setSongPhoto(String songPhoto) {
		this.SongPhoto = songPhoto;
	}

	public String getSongPhoto() {
		// Returns the stored value unchanged, null included.
		return SongPhoto;
	}

	/**
	 * 获取音频作品的增益音量头房间
	 * 
	 * @return 音频作品的增益音量头房间
	 */
	public float getAudioAmplifyHeadRoom() {
		return mAudioAmplifyHeadRoom;
	}

	/**
	 * 设置音频增益音量头房间(Audio amplification volume headroom)
	 * 
	 * @param headRoom
	 *            音频增益音量头房间，Audio amplification volume headroom
	 */
	public void setAudioAmplifyHeadRoom(float headRoom) {
		mAudioAmplifyHeadRoom = headRoom;
	}

	public String getChorusUserNickName() {
		return ChorusUserNickName;
	}

	public void setChorusUserNickName(String chorusUserNickName) {
		ChorusUserNickName = chorusUserNickName;
	}

	/**
	 * 设置作品是否置顶
	 * 
	 * @param isStickMusic
	 */
	public void setIsStickMusic(int isStickMusic) {
		IsStickMusic = isStickMusic;
	}

	/**
	 * 判断作品是否置顶
	 * 
	 * @return 置顶标识
	 */
	public int getIsStickMusic() {
		return IsStickMusic;
	}

	/**
	 * 设置用户头像路径地址
	 * 
	 * @param userHeadPic
	 *            用户头像路径地址
	 */
	public void setUserHeadPic(String userHeadPic) {
		UserHeadPic = userHeadPic;
	}

	/**
	 * 获得用户头像路径地址
	 * 
	 * @return 用户头像路径地址
	 */
	public String getUserHeadPic() {
		return UserHeadPic;
	}
	
	/**
	 * 设置作品是否上传到本地服务器
	 * 
	 * @param destination
	 *            UPLOAD_DES_LOCAL_SERVER 上传到本地服务器<br>
	 *            UPLOAD_DES_UPYUN 上传到图片服务器(默认)
	 */
	public void setUploadDestination(int destination) {
		mUploadDestination = destination;
	}

	/**
	 * 获得作品上传的目的,本地服务器或者图片服务器
	 * 
	 * @return UPLOAD_DES_LOCAL_SERVER 上传到本地服务器<br>
	 *         UPLOAD_DES_UPYUN 上传到图片服务器(默认)
	 */
	public int getUploadDestination() {
		// An entity whose destination was never set reports 0, which equals UPLOAD_DES_UPYUN.
		return mUploadDestination;
	}

	/**
	 * 获得音频歌曲网络地址
	 * @return 音频歌曲网络地址
	 */
	public ImageSource getSongPath() {
		return mSongPath;
	}

	/**
	 * 设置音频歌曲网络地址
	 * @param songPath 音频歌曲网络地址
	 */
	public void setSongPath(ImageSource songPath) {
		mSongPath = songPath;
	}

	/**
	 * 获得音频歌曲、作品图片的网络地址 100 * 100
	 * @return 音频歌曲、作品图片的网络地址 100 * 100
	 */
	public ImageSource getSongPic100() {
		return mSongPic100;
	}

	/**
	 * 设置音频歌曲、作品图片的网络地址 100 * 100
	 * @param songPic100 音频歌曲、作品图片的网络地址 100 * 100
	 */
	public void setSongPic100(ImageSource songPic100) {
		mSongPic100 = songPic100;
	}

	/**
	 * 获得音频歌曲、作品图片的网络地址 200 * 200
	 * @return 音频歌曲、作品图片的网络地址 200 * 200
	 */
	public ImageSource getSongPic200() {
		return mSongPic200;
	}

	/**
	 * 设置音频歌曲、作品图片的网络地址 200 * 200
	 * @param songPic200 音频歌曲、作品图片的网络地址 200 * 200
	 */
	public void setSongPic200(ImageSource songPic200) {
		mSongPic200 = songPic200;
	}

	/**
	 * 获得音频歌曲、作品图片的网络地址 max size
	 * @return 音频歌曲、作品图片的网络地址 max size
	 */
	public ImageSource getSongPic() {
		return mSongPic;
	}

	/**
	 * 设置音频歌曲、作品图片的网络地址 max size
	 * @param songPic 音频歌曲、作品图片的网络地址 max size
	 */
	public void setSongPic(ImageSource songPic) {
		mSongPic = songPic;
	}

	/**
	 * 获得用户头像的网络地址
	 * @return 用户头像的网络地址
	 */
	public ImageSource getUserHeadPath() {
		return mUserHeadPath;
	}

	/**
	 * 设置用户头像的网络地址
	 * @param userHeadPath 用户头像的网络地址
	 */
	public void setUserHeadPath(ImageSource userHeadPath) {
		mUserHeadPath = userHeadPath;
	}
	
	/**
	 * 获取合唱用户头像路径地址
	 * @return 合唱用户头像路径地址 100 * 100 截图
	 */
	public ImageSource getChorusUserHead100Path() {
		return ChorusUserHead100Path;
	}

	/**
	 * 设置合唱用户头像路径地址
	 * @param head100Path 合唱用户头像路径地址 100 * 100 截图
	 */
	public void setChorusUserHead100Path(ImageSource head100Path) {
		ChorusUserHead100Path = head100Path;
	}

	/**
	 * 获取合唱用户头像路径地址
	 * @return 合唱用户头像路径地址 200 * 200 截图
	 */
	public ImageSource getChorusUserHead200Path() {
		return ChorusUserHead200Path;
	}

	/**
	 * 设置合唱用户头像路径地址
	 * @param head200Path 合唱用户头像路径地址  200 * 200 截图
	 */
	public void setChorusUserHead200Path(ImageSource head200Path) {
		ChorusUserHead200Path = head200Path;
	}
	
	
	/**
	 * 设置歌曲名称全拼
	 * 
	 * @param quanpin
	 *            歌曲名称全拼
	 */
	public void setQuanpin(String quanpin) {
		mQuanpin = quanpin;
	}

	/**
	 * 设置歌曲名称简拼
	 * 
	 * @param jianpin
	 *            歌曲名称简拼
	 */
	public void setJianpin(String jianpin) {
		mJianpin = jianpin;
	}

	/**
	 * 获取歌曲名称全拼
	 * 
	 * @return 歌曲名称全拼
	 */
	public String getQuanpin() {
		return mQuanpin;
	}
	public String genarateQuanpin() {
		String name = getSongName().trim();
		// Returns null when MiscUtils.isEmptyString reports the name empty. The result is not
		// written to mQuanpin, so callers store it with setQuanpin themselves.
		if (MiscUtils.isEmptyString(name, false)) {
			return null;
		}

		// Converts the song name through PinyinUtil.toPinyin and upper-cases the result.
		return PinyinUtil.toPinyin(name).toUpperCase();
	}

	/**
	 * 获取歌曲名称简拼
	 * 
	 * @return 歌曲名称简拼
	 */
	public String getJianpin() {
		return mJianpin;
	}
	
	public String genarateJianpin() {
		String name = getSongName().trim();
		// Same empty-name rule as genarateQuanpin. The result is not written to mJianpin, so
		// callers store it with setJianpin.
		if (MiscUtils.isEmptyString(name, false)) {
			return null;
		}

		// Uses PinyinUtil.toPinyinAbbr and upper-cases the result.
		return PinyinUtil.toPinyinAbbr(name).toUpperCase();
	}

	/**
	 * 获得作品的伴奏类型
	 * 
	 * @return ACCOMPANY_TYPE_IN_LIB_ACCOMPANY : 本地自带伴奏<br>
	 *         ACCOMPANY_TYPE_LOCAL_ACCOMPANY : 抗噪伴奏<br>
	 *         ACCOMPANY_TYPE_SILENT_ACCOMPANY : 使用无音乐伴奏代替
	 */
	public int getAccompanyType() {
		// An entity whose type was never set reports 0, which equals
		// ACCOMPANY_TYPE_IN_LIB_ACCOMPANY.
		return mAccompanyType;
	}

	/**
	 * 设置作品的伴奏类型
	 * 
	 * @param accompanyType
	 *            ACCOMPANY_TYPE_IN_LIB_ACCOMPANY : 本地自带伴奏<br>
	 *            ACCOMPANY_TYPE_LOCAL_ACCOMPANY : 抗噪伴奏<br>
	 *            ACCOMPANY_TYPE_SILENT_ACCOMPANY : 使用无音乐伴奏代替
	 */
	public void setAccompanyType(int accompanyType) {
		// Stored as given, without checking it against the three ACCOMPANY_TYPE constants.
		mAccompanyType = accompanyType;
	}

	@Override
	public String toString() {
		// Uses the runtime class, so a subclass lists its own declared fields instead of these.
		// getDeclaredFields also returns the static constants, in an order the language does not
		// guarantee.
		Class<?> entityClass = this.getClass();
		Field[] fields = entityClass.getDeclaredFields();
		StringBuffer sbBuffer = new StringBuffer();
		sbBuffer.append(entityClass.getName() + "(");

		Field field;
		for (int i = 0; i < fields.length; i++) {
			field = fields[i];
			sbBuffer.append(field.getName() + ":");

			try {
				// Private fields of this class are readable because the reflective call comes from
				// this class. If get fails, the exception is printed and only the name and colon
				// appear for that field.
				sbBuffer.append(field.get(this));
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The separator goes between fields, never after the last one.
			if (i != fields.length - 1) {
				sbBuffer.append("， ");
			}
		}

		return sbBuffer.append(")").toString();
	}
}
