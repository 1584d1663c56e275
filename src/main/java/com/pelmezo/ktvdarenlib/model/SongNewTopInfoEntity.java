/*
 * Holds one entry of a new-songs top list. Its getters and setters hand the values to callers, and
 * fastjson's JSONField annotations map the fields whose server keys differ in letter case. Image
 * values are ImageSource objects, which can be set directly or built from a path string through
 * ImageSource.parse. The nickname and song-name getters turn null into an empty string. The image
 * getters and the other string getters return whatever is stored, null included.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

/**
 * <p>
 * 新歌TOP音乐作品返回字段:
 * <ul>
 * <li>用户编号:Int</li>
 * <li>花籃数量:Int</li>
 * <li>听过数量:Int</li>
 * <li>转发数量:Int</li>
 * <li>留言数量:Int</li>
 * <li>点歌顺序:String</li>
 * <li>是否本地:bit</li>
 * <li>音乐编号:Int</li>
 * <li>首拼:String</li>
 * <li>全拼:String</li>
 * <li>尾拼:String</li>
 * <li>发布时间:String</li>
 * <li>歌曲编号:String</li>
 * <li>歌曲名称:String</li>
 * </ul>
 * </p>
 */
public class SongNewTopInfoEntity implements IUnconfusable {

	/**
	 * 注解中是服务端返回中的实际字段名称,如果Java和服务端字段名称一样,可以缺省.
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "Userid")
	private int UserId;
	/**
	 * Bound to the server key Usernick. getUserNick reports a missing value as an empty string, so
	 * callers can display it without a null check.
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "Usernick")
	private String UserNick;
	/**
	 * Reached only through the userHeadPath and userHead accessors; no accessor carries this
	 * field's own name.
	 */
	private ImageSource HeadPicPath;
	/**
	 * Written either as an ImageSource by setMusicBasicPath or from a path string by setMusicPath;
	 * both end in this field.
	 */
	private ImageSource MusicBasicPath;
	private int MusicId;
	private int ListenCount;
	private int FlowerCount;
	private int IsLocal;
	private String MusicName;
	private int MusicSize;
	/**
	 * Bound to the server key Musictime; the value is kept as a plain int with no unit conversion.
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "Musictime")
	private int MusicTime;

	/**
	 * Bound to the server key Ischorus; read back through getIsChorus rather than an is-prefixed
	 * getter.
	 */
	@com.alibaba.fastjson.annotation.JSONField(name = "Ischorus")
	private boolean IsChorus;
	@com.alibaba.fastjson.annotation.JSONField(name = "Chorusid")
	private int ChorusID;
	@com.alibaba.fastjson.annotation.JSONField(name = "Chorususerid")
	private int ChorusUserID;
	private String ChorusNick;
	/**
	 * Filled from a path string by setChorusHead or directly as an ImageSource; the last call
	 * wins.
	 */
	private ImageSource StartChorusUserHead200;
	private int RemarkCount;// 留言数量
	private int ShareCount; // 转发数量
	/**
	 * Unlike the nickname and song-name getters, getStickOrder returns this value even when it is
	 * null.
	 */
	private String StickOrder; // 歌曲状态，置顶、插队、点歌
	private String MusicJp; // 首拼
	private String MusicQp; // 全拼
	private String MusicTail; // 尾拼
	private String UpLoadDate; // 上传时间
	private String Musicno; // 歌曲编号
	/**
	 * Each of the three theme images can only be set from a path string, which is parsed on the
	 * spot. Their getters return ImageSource, so setter and getter types differ.
	 */
	private ImageSource ThemePic;
	private ImageSource ThemePic320;
	private ImageSource ThemePic200;
	private String Musicmessage;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getFlowerCount() {
		return FlowerCount;
	}

	public void setFlowerCount(int flowerCount) {
		FlowerCount = flowerCount;
	}

	public int getListenCount() {
		return ListenCount;
	}

	public void setListenCount(int listenCount) {
		ListenCount = listenCount;
	}

	public int getMusicId() {
		return MusicId;
	}

	public void setMusicId(int musicId) {
		MusicId = musicId;
	}

	public String getUserNick() {
		// Null becomes an empty string, but the text is not trimmed.
		return UserNick == null ? "" : UserNick;
	}

	public void setUserNick(String userNick) {
		UserNick = userNick;
	}

	public String getMusicName() {
		return MusicName == null ? "" : MusicName;
	}

	public void setMusicName(String musicName) {
		MusicName = musicName;
	}

	public ImageSource getUserHeadPath() {
		return HeadPicPath == null ? null : HeadPicPath;
	}

	public void setUserHeadPath(ImageSource headPicPath) {
		HeadPicPath = headPicPath;
	}

	/**
	 * Parses the string and delegates to setUserHeadPath, so both setters write the same field.
	 */
	public void setUserHead(String path) {
		setUserHeadPath(ImageSource.parse(path));
	}

	public ImageSource getMusicBasicPath() {
		return MusicBasicPath == null ? null : MusicBasicPath;
	}

	public void setMusicBasicPath(ImageSource musicBasicPath) {
		MusicBasicPath = musicBasicPath;
	}

	/**
	 * Same pattern as setUserHead: the string is parsed, then stored through setMusicBasicPath.
	 */
	public void setMusicPath(String path) {
		setMusicBasicPath(ImageSource.parse(path));
	}

	public int getMusicSize() {
		return MusicSize;
	}

	public void setMusicSize(int musicSize) {
		MusicSize = musicSize;
	}

	public int getMusicTime() {
		return MusicTime;
	}

	public void setMusicTime(int musicTime) {
		MusicTime = musicTime;
	}

	public String getChorusNick() {
		// Null becomes an empty string, matching getUserNick and getMusicName.
		return ChorusNick == null ? "" : ChorusNick;
	}

	public void setChorusNick(String chorusNick) {
		ChorusNick = chorusNick;
	}

	public boolean getIsChorus() {
		return IsChorus;
	}

	public void setIsChorus(boolean isChorus) {
		IsChorus = isChorus;
	}

	public int getChorusID() {
		return ChorusID;
	}

	public void setChorusID(int chorusID) {
		ChorusID = chorusID;
	}

	public int getChorusUserID() {
		return ChorusUserID;
	}

	public void setChorusUserID(int chorusUserID) {
		ChorusUserID = chorusUserID;
	}

	public ImageSource getStartChorusUserHead200() {
		return StartChorusUserHead200 == null ? null : StartChorusUserHead200;
	}

	public void setStartChorusUserHead200(ImageSource startChorusUserHead200) {
		StartChorusUserHead200 = startChorusUserHead200;
	}

	/**
	 * Parses the path and stores it through setStartChorusUserHead200.
	 */
	public void setChorusHead(String path) {
		setStartChorusUserHead200(ImageSource.parse(path));
	}

	public int getRemarkCount() {
		return RemarkCount;
	}

	public void setRemarkCount(int remarkCount) {
		RemarkCount = remarkCount;
	}

	public int getShareCount() {
		return ShareCount;
	}

	public void setShareCount(int shareCount) {
		ShareCount = shareCount;
	}

	public String getStickOrder() {
		// Returns the stored value unchanged, so callers must handle null.
		return StickOrder;
	}

	public void setStickOrder(String stickOrder) {
		StickOrder = stickOrder;
	}

	public int getIsLocal() {
		return IsLocal;
	}

	public void setIsLocal(int isLocal) {
		IsLocal = isLocal;
	}

	public String getMusicJp() {
		return MusicJp;
	}

	public void setMusicJp(String musicJp) {
		MusicJp = musicJp;
	}

	public String getMusicQp() {
		return MusicQp;
	}

	public void setMusicQp(String musicQp) {
		MusicQp = musicQp;
	}

	public String getMusicTail() {
		return MusicTail;
	}

	public void setMusicTail(String musicTail) {
		MusicTail = musicTail;
	}

	public String getUpLoadDate() {
		return UpLoadDate;
	}

	public void setUpLoadDate(String upLoadDate) {
		UpLoadDate = upLoadDate;
	}

	public String getMusicno() {
		return Musicno;
	}

	public void setMusicno(String musicno) {
		Musicno = musicno;
	}

	public String getMusicmessage() {
		return Musicmessage;
	}

	public void setMusicmessage(String musicmessage) {
		Musicmessage = musicmessage;
	}

	public ImageSource getThemePic() {
		return ThemePic == null ? null : ThemePic;
	}

	public void setThemePic(String path) {
		// Parses the string right away; the stored field holds only the parsed result.
		ThemePic = ImageSource.parse(path);
	}

	public ImageSource getThemePic320() {
		return ThemePic320 == null ? null : ThemePic320;
	}

	public void setThemePic320(String path) {
		ThemePic320 = ImageSource.parse(path);
	}

	public ImageSource getThemePic200() {
		return ThemePic200 == null ? null : ThemePic200;
	}

	public void setThemePic200(String path) {
		ThemePic200 = ImageSource.parse(path);
	}

}
