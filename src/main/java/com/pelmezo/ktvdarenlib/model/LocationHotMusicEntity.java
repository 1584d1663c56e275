/*
 * Holds one user recording from XML, with its uploader, counts, chorus partner and theme pictures.
 * Simple XML fills only the annotated string and number fields. Every ImageSource field is
 * unannotated and stays null after parsing; its getter parses the matching string once and caches
 * the result. The setStr methods store the string and refresh the cached ImageSource together,
 * whereas the ImageSource setters leave the string untouched, so the two forms can then differ.
 * Unknown elements are ignored because strict is false, but any element without required = false
 * must be present or parsing fails.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="UserMusicModel", strict = false)
public class LocationHotMusicEntity implements IUnconfusable, Serializable {
//	<Rid>449327509</Rid> 识别码
	@Element
	private int Userid;
	/**
	 * Parsed form of strMusicPath, filled lazily by getMusicPath. It carries no annotation, so the
	 * XML value lands only in the string field.
	 */
	private ImageSource MusicPath;
	@Element(name = "MusicPath", required = false)
	private String strMusicPath;
	@Element
	private String MusicTail;//	<MusicTail>aac</MusicTail>
	@Element(required = false)
	private int MusicSize;//	<MusicSize>2276370</MusicSize>
	@Element(required = false)
	private int FlowerCount;//	<FlowerCount>4</FlowerCount>
	@Element(required = false)
	private int RemarkCount;//	<RemarkCount>5</RemarkCount>
	@Element
	private boolean IsLocal;//	<IsLocal>0</IsLocal>
	@Element(required = false)
	private int ShareCount;//	<ShareCount>0</ShareCount>
	
	/**
	 * UserHead must be present. ChorusHead below is optional, so strChorusHead can stay null, and
	 * getChorusHead then passes null to ImageSource.parse.
	 */
	@Element(name = "UserHead")
	private String StrUserHead;
	@Element(name = "ChorusHead", required = false)
	private String StrChorusHead;
	
	/**
	 * The XML MusicName element is stored as SongTitle and may be absent.
	 */
	@Element(name = "MusicName", required = false)
	private String SongTitle;
	@Element
	private int StickOrder;
	public void setSongTitle(String songTitle) {
		SongTitle = songTitle;
	}
	public String getSongTitle() {
		return SongTitle;
	}
	public void setStickOrder(int stickOrder) {
		StickOrder = stickOrder;
	}
	public int getStickOrder() {
		return StickOrder;
	}
	/**
	 * Takes a boxed Boolean but stores a primitive, so passing null throws NullPointerException on
	 * unboxing.
	 */
	public void setIsLocal(Boolean isLocal) {
		IsLocal = isLocal;
	}
	public boolean getIsLocal() {
		return IsLocal;
	}
	
	@Element
	private int MusicId;
	/**
	 * Optional, so it stays null when the element is absent, unlike the required MusicId above.
	 */
	@Element(required = false, name = "Musicno")
	private String Musicno;
	public void setMusicId(int musicId) {
		MusicId = musicId;
	}
	public int getMusicId() {
		return MusicId;
	}
	public void setUserid(int userid) {
		Userid = userid;
	}
	public int getUserid() {
		return Userid;
	}
	public void setMusicSize(int musicSize) {
		MusicSize = musicSize;
	}
	public int getMusicSize() {
		return MusicSize;
	}
	public void setMusicPath(ImageSource musicPath) {
		MusicPath = musicPath;
	}
	/**
	 * Parses only while the cache is null. After setStrMusicPath the cache is already set and is
	 * returned as is.
	 */
	public ImageSource getMusicPath() {
		if(MusicPath==null){
			MusicPath=ImageSource.parse(getStrMusicPath());
		}
		return MusicPath;
	}
	public void setMusicTail(String musicTail) {
		MusicTail = musicTail;
	}
	public String getMusicTail() {
		return MusicTail;
	}
	public void setFlowerCount(int flowerCount) {
		FlowerCount = flowerCount;
	}
	public int getFlowerCount() {
		return FlowerCount;
	}
	public void setRemarkCount(int remarkCount) {
		RemarkCount = remarkCount;
	}
	public int getRemarkCount() {
		return RemarkCount;
	}
	public void setShareCount(int shareCount) {
		ShareCount = shareCount;
	}
	public int getShareCount() {
		return ShareCount;
	}
	@Element(required = false)
	private int ListenCount;
	public void setListenCount(int listenCount) {
		ListenCount = listenCount;
	}
	public int getListenCount() {
		return ListenCount;
	}
	
	@Element(required = false)
	private String UpLoadDate;
	public void setUpLoadDate(String date) {
		UpLoadDate = date;
	}
	public String getUpLoadDate() {
		return UpLoadDate;
	}
	
	@Element(required = false)
	private int Musictime;
	public void setMusictime(int musictime) {
		Musictime = musictime;
	}
	public int getMusictime() {
		return Musictime;
	}
	
	@Element(required = false)
	private String Musicmessage;
	public void setMusicmessage(String musicmessage) {
		Musicmessage = musicmessage;
	}
	public String getMusicmessage() {
		return Musicmessage;
	}
	
	//听众加入合唱
	@Element(required = false)
	private int Chorusid;
	public void setChorusid(int chorusid) {
		Chorusid = chorusid;
	}
	public int getChorusid() {
		return Chorusid;
	}
	@Element(required = false)
	private int Chorususerid;
	public void setChorususerid(int chorususerid) {
		Chorususerid = chorususerid;
	}
	public int getChorususerid() {
		return Chorususerid;
	}
	@Element(required = false)
	private boolean Ischorus;
	public void setIschorus(boolean ischorus) {
		Ischorus = ischorus;
	}
	public boolean getIschorus() {
		return Ischorus;
	}
	@Element(required = false)
	private String ChorusNick;
	public void setChorusNick(String chorusnick) {
		ChorusNick = chorusnick;
	}
	public String getChorusNick() {
		return ChorusNick;
	}
	/**
	 * Cache for strChorusHead, following the same lazy rule as MusicPath.
	 */
	private ImageSource ChorusHead;
	public void setChorusHead(ImageSource chorushead) {
		ChorusHead = chorushead;
	}
	public ImageSource getChorusHead() {
		if(ChorusHead==null){
			ChorusHead=ImageSource.parse(getStrChorusHead());
		}
		return ChorusHead;
	}
	
	@Element(required = false)
	private String Usernick;
	public void setUsernick(String usernick) {
		Usernick = usernick;
	}
	public String getUsernick() {
		return Usernick;
	}
	private ImageSource UserHead;
	public void setUserHead(ImageSource head) {
		UserHead = head;
	}
	public ImageSource getUserHead() {
		if(UserHead==null){
			UserHead=ImageSource.parse(getStrUserHead());
		}
		return UserHead;
	}
	/**
	 * The three theme picture caches each pair with a required string element (ThemePic,
	 * ThemePic320, ThemePic200). Each is parsed on its first get.
	 */
	private ImageSource ThemePic;
	public void setThemePic(ImageSource themepic) {
		ThemePic = themepic;
	}
	public ImageSource getThemePic() {
		if(ThemePic==null){
			ThemePic=ImageSource.parse(getStrThemePic());
		}
		return ThemePic;
	}
	private ImageSource ThemePic320;
	public void setThemePic320(ImageSource themepic320) {
		ThemePic320 = themepic320;
	}
	public ImageSource getThemePic320() {
		if(ThemePic320==null){
			ThemePic320=ImageSource.parse(getStrThemePic320());
		}
		return ThemePic320;
	}
	private ImageSource ThemePic200;
	public void setThemePic200(ImageSource themepic200) {
		ThemePic200 = themepic200;
	}
	public ImageSource getThemePic200() {
		if(ThemePic200==null){
			ThemePic200=ImageSource.parse(getStrThemePic200());
		}
		return ThemePic200;
	}
	

	/**
	 * Optional: Rid stays 0 when the element is missing.
	 */
	@Element(required = false)
	private int Rid;
	public void setRid(int rid) {
		Rid = rid;
	}
	public int getRid() {
		return Rid;
	}
	/**
	 * Required: a missing ThemePic, ThemePic320 or ThemePic200 element makes Simple XML reject the
	 * whole record.
	 */
	@Element(name = "ThemePic")
	private String strThemePic;
	public void setStrThemePic(String themepic) {
		strThemePic = themepic;
		setThemePic(ImageSource.parse(themepic));
	}
	public String getStrThemePic() {
		return strThemePic;
	}
	@Element(name = "ThemePic320")
	private String strThemePic320;
	public void setStrThemePic320(String themepic) {
		strThemePic320 = themepic;
		setThemePic320(ImageSource.parse(themepic));
	}
	public String getStrThemePic320() {
		return strThemePic320;
	}
	@Element(name = "ThemePic200")
	private String strThemePic200;
	public void setStrThemePic200(String themepic) {
		strThemePic200 = themepic;
		setThemePic200(ImageSource.parse(themepic));
	}
	public String getStrThemePic200() {
		return strThemePic200;
	}
	/**
	 * Also replaces the cached MusicPath, so a later getMusicPath reflects the new string without
	 * parsing again.
	 */
	public void setStrMusicPath(String musicpath) {
		strMusicPath=musicpath;
		setMusicPath(ImageSource.parse(musicpath));
	}
	public String getStrMusicPath() {
		return strMusicPath;
	}
	public void setStrUserHead(String head) {
		StrUserHead=head;
		setUserHead(ImageSource.parse(head));
	}
	public String getStrUserHead() {
		return StrUserHead;
	}
	public void setStrChorusHead(String head) {
		StrChorusHead=head;
		setChorusHead(ImageSource.parse(head));
	}
	public String getStrChorusHead() {
		return StrChorusHead;
	}
	
	public void setMusicno(String musicno) {
		Musicno=musicno;
	}
	public String getMusicno() {
		return Musicno;
	}
}
