/*
 * Holds a flat hot-song record with lowercase field names and 0/1 int flags, used for list
 * replies. parse2OldEntity converts it into a HotMusicEntity so code written for that type can use
 * it. No image parsing happens here. The raw strings are passed through HotMusicEntity's string
 * setters, which parse them.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * 热唱实体（List）
 * 
 * 
 */
public class HotMusicNewEntity implements IUnconfusable {
	private int stickorder; // 置顶显示
	private int islocal; // 是否是本地热唱
	private int musicid; // 热唱ID
	private int userid; // 唱歌人ID
	private String nick; // 唱歌人昵称
	private String userhead; // 唱歌人头像
	private String musicname; // 歌名
	private int musicsize; // 文件大小
	private String musicpath; // 音频文件路径
	private String tail; // 音频文件后缀格式
	private int flower; // 鲜花数目
	private int remark; // 点评数目
	private int share; // 分享数目
	private int listen; // 收听数目
	private String theme_big; // 原始大小图片路径
	private String theme_medium; // 中等大小图片路径
	private String theme_small; // 小图标大小图片路径
	private int hot; // 热度
	private String uploadtime; // 热唱上传时间
	private String musicno; // 音频服务器存储ID
	private int musictime; // 录音时间
	private int chorusid; // 合唱热唱ID
	private int chorususerid; // 合唱用户ID
	private int ischorus; // 是否合唱  1是 0 否
	private String chorusnick; // 合唱用户昵称
	private String chorushead; // 合唱头像路径
	private String message; // 热唱留言

	public int getStickorder() {
		return stickorder;
	}

	public void setStickorder(int stickorder) {
		this.stickorder = stickorder;
	}

	public int getIslocal() {
		return islocal;
	}

	public void setIslocal(int islocal) {
		this.islocal = islocal;
	}

	public int getMusicid() {
		return musicid;
	}

	public void setMusicid(int musicid) {
		this.musicid = musicid;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUserhead() {
		return userhead;
	}

	public void setUserhead(String userhead) {
		this.userhead = userhead;
	}

	public String getMusicname() {
		return musicname;
	}

	public void setMusicname(String musicname) {
		this.musicname = musicname;
	}

	public int getMusicsize() {
		return musicsize;
	}

	public void setMusicsize(int musicsize) {
		this.musicsize = musicsize;
	}

	public String getMusicpath() {
		return musicpath;
	}

	public void setMusicpath(String musicpath) {
		this.musicpath = musicpath;
	}

	public String getTail() {
		return tail;
	}

	public void setTail(String tail) {
		this.tail = tail;
	}

	public int getFlower() {
		return flower;
	}

	public void setFlower(int flower) {
		this.flower = flower;
	}

	public int getRemark() {
		return remark;
	}

	public void setRemark(int remark) {
		this.remark = remark;
	}

	public int getShare() {
		return share;
	}

	public void setShare(int share) {
		this.share = share;
	}

	public int getListen() {
		return listen;
	}

	public void setListen(int listen) {
		this.listen = listen;
	}

	public String getTheme_big() {
		return theme_big;
	}

	public void setTheme_big(String theme_big) {
		this.theme_big = theme_big;
	}

	public String getTheme_medium() {
		return theme_medium;
	}

	public void setTheme_medium(String theme_medium) {
		this.theme_medium = theme_medium;
	}

	public String getTheme_small() {
		return theme_small;
	}

	public void setTheme_small(String theme_small) {
		this.theme_small = theme_small;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}

	public String getMusicno() {
		return musicno;
	}

	public void setMusicno(String musicno) {
		this.musicno = musicno;
	}

	public int getMusictime() {
		return musictime;
	}

	public void setMusictime(int musictime) {
		this.musictime = musictime;
	}

	public int getChorusid() {
		return chorusid;
	}

	public void setChorusid(int chorusid) {
		this.chorusid = chorusid;
	}

	public int getChorususerid() {
		return chorususerid;
	}

	public void setChorususerid(int chorususerid) {
		this.chorususerid = chorususerid;
	}

	public int getIschorus() {
		return ischorus;
	}

	public void setIschorus(int ischorus) {
		this.ischorus = ischorus;
	}

	public String getChorusnick() {
		return chorusnick;
	}

	public void setChorusnick(String chorusnick) {
		this.chorusnick = chorusnick;
	}

	public String getChorushead() {
		return chorushead;
	}

	public void setChorushead(String chorushead) {
		this.chorushead = chorushead;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	//转成原来的对象
	public HotMusicEntity parse2OldEntity(){
		// Builds a new HotMusicEntity on each call, renaming fields as it goes. nick becomes
		// Usernick, musicname becomes SongTitle, message becomes Musicmessage, uploadtime becomes
		// UpLoadDate, and the three theme sizes become ThemePic, ThemePic320 and ThemePic200. hot
		// has no target and is dropped.
		HotMusicEntity entity = new HotMusicEntity();
		entity.setStickOrder(stickorder);
		// Only exactly 1 becomes true; 0, 2 or -1 all become false. ischorus is converted the same
		// way.
		entity.setIsLocal((islocal==1)?true:false);
		entity.setMusicId(musicid);
		entity.setUserid(userid);
		entity.setSongTitle(musicname);
		entity.setMusicSize(musicsize);
		// The setStr* setters used here and below also parse each string into an ImageSource
		// immediately, so the returned entity has both forms filled.
		entity.setStrMusicPath(musicpath);
		entity.setMusicTail(tail);
		entity.setFlowerCount(flower);
		entity.setRemarkCount(remark);
		entity.setShareCount(share);
		entity.setListenCount(listen);
		entity.setUpLoadDate(uploadtime);
		entity.setMusicno(musicno);
		entity.setMusictime(musictime);
		entity.setMusicmessage(message);
		entity.setChorusid(chorusid);
		entity.setChorususerid(chorususerid);
		entity.setIschorus((ischorus==1)?true:false);
		entity.setChorusNick(chorusnick);
		entity.setStrChorusHead(chorushead);
		entity.setUsernick(nick);
		entity.setStrUserHead(userhead);
		entity.setStrThemePic(theme_big);
		entity.setStrThemePic320(theme_medium);
		entity.setStrThemePic200(theme_small);
		return entity;
	}
}
