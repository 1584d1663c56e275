/*
 * Holds one hot-song record bound from XML by Simple XML, with root UserMusicModel; strict = false
 * makes unknown elements be ignored. Each picture, avatar or audio address is kept twice: as the
 * raw string annotated for XML and as a derived ImageSource. The string setters parse straight
 * into the ImageSource field. Because the XML binder writes annotated fields directly rather than
 * calling setters, each ImageSource getter parses lazily from the string while its field is still
 * null. HotMusicNewEntity.parse2OldEntity builds instances through the string setters.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 热唱消息实体
 * 
 * 
 */
@Root(name = "UserMusicModel", strict = false)
public class HotMusicEntity implements IUnconfusable, Serializable {

	/**
	 * Elements without required = false are mandatory: this one, UserHead, the three ThemePic
	 * sizes, StickOrder, IsLocal, MusicId and MusicTail. Reading fails if any of them is missing
	 * from the XML.
	 */
	@Element
	private int Userid;
	@Element(name = "UserHead")
	private String StrUserHead;
	/**
	 * Keeps the raw string and parses it at once, so getStrUserHead and getUserHead agree after a
	 * setter call. The other string setters follow the same pattern.
	 */
	public void setStrUserHead(String userHead) {
		StrUserHead = userHead;
		setUserHead(ImageSource.parse(StrUserHead));
	}
	public String getStrUserHead() {
		return StrUserHead;
	}

	@Element(name = "ChorusHead", required = false)
	private String StrChorusHead;
	public void setStrChorusHead(String chorusHead) {
		StrChorusHead = chorusHead;
		setChorusHead(ImageSource.parse(StrChorusHead));
	}
	public String getStrChorusHead() {
		return StrChorusHead;
	}

	@Element(name = "MusicPath", required = false)
	private String strMusicPath;
	public void setStrMusicPath(String strMusicPath) {
		this.strMusicPath = strMusicPath;
		setMusicPath(ImageSource.parse(this.strMusicPath));
	}
	public String getStrMusicPath() {
		return strMusicPath;
	}

	@Element(name = "ThemePic200")
	private String strThemePic200;
	public void setStrThemePic200(String strThemePic200) {
		this.strThemePic200 = strThemePic200;
		setThemePic200(ImageSource.parse(this.strThemePic200));
	}
	public String getStrThemePic200() {
		return strThemePic200;
	}

	@Element(name = "ThemePic320")
	private String strThemePic320;
	public void setStrThemePic320(String strThemePic320) {
		this.strThemePic320 = strThemePic320;
		setThemePic320(ImageSource.parse(this.strThemePic320));
	}
	public String getStrThemePic320() {
		return strThemePic320;
	}

	@Element(name = "ThemePic")
	private String strThemePic;
	public void setStrThemePic(String strThemePic) {
		this.strThemePic = strThemePic;
		setThemePic(ImageSource.parse(this.strThemePic));
	}
	public String getStrThemePic() {
		return strThemePic;
	}

	@Element(name = "MusicName", required = false)
	private String SongTitle;
	public void setSongTitle(String songTitle) {
		SongTitle = songTitle;
	}
	public String getSongTitle() {
		return SongTitle;
	}

	@Element
	private int StickOrder;
	public void setStickOrder(int stickNumber) {
		StickOrder = stickNumber;
	}
	public int getStickOrder() {
		return StickOrder;
	}

	@Element
	private boolean IsLocal;
	/**
	 * Takes a boxed Boolean; passing null throws NullPointerException on unboxing.
	 */
	public void setIsLocal(Boolean isLocale) {
		IsLocal = isLocale;
	}
	public boolean getIsLocal() {
		return IsLocal;
	}

	@Element
	private int MusicId;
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

	@Element(required = false)
	private int MusicSize;
	public void setMusicSize(int musicSize) {
		MusicSize = musicSize;
	}
	public int getMusicSize() {
		return MusicSize;
	}

	private ImageSource MusicPath;
	public void setMusicPath(ImageSource musicPath) {
		MusicPath = musicPath;
	}
	public ImageSource getMusicPath() {
		// Parses only while the field is null. If ImageSource.parse returns null, for example when
		// the string is also null, the parse is repeated on every call. Otherwise the first result
		// is cached and returned afterwards.
		if (MusicPath == null) {
			MusicPath = ImageSource.parse(getStrMusicPath());
		}
		return MusicPath;
	}

	@Element
	private String MusicTail;
	public void setMusicTail(String musicTail) {
		MusicTail = musicTail;
	}
	public String getMusicTail() {
		return MusicTail;
	}

	@Element(required = false)
	private int FlowerCount;
	public void setFlowerCount(int hotCount) {
		FlowerCount = hotCount;
	}
	public int getFlowerCount() {
		return FlowerCount;
	}

	@Element(required = false)
	private int RemarkCount;
	public void setRemarkCount(int commentCount) {
		RemarkCount = commentCount;
	}
	public int getRemarkCount() {
		return RemarkCount;
	}

	@Element(required = false)
	private int ShareCount;
	public void setShareCount(int shareCount) {
		ShareCount = shareCount;
	}
	public int getShareCount() {
		return ShareCount;
	}

	@Element(required = false)
	private int ListenCount;
	public void setListenCount(int hearCount) {
		ListenCount = hearCount;
	}
	public int getListenCount() {
		return ListenCount;
	}

	@Element(required = false)
	private String UpLoadDate;
	public void setUpLoadDate(String updateDate) {
		UpLoadDate = updateDate;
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
		this.Musicmessage = musicmessage;
	}
	public String getMusicmessage() {
		return Musicmessage;
	}

	@Element(required = false)
	private int Chorusid;
	public void setChorusid(int chorusid) {
		this.Chorusid = chorusid;
	}
	public int getChorusid() {
		return Chorusid;
	}

	@Element(required = false)
	private int Chorususerid;
	public void setChorususerid(int chorususerid) {
		this.Chorususerid = chorususerid;
	}
	public int getChorususerid() {
		return Chorususerid;
	}

	@Element(required = false)
	private boolean Ischorus;
	public void setIschorus(boolean ischorus) {
		this.Ischorus = ischorus;
	}
	public boolean getIschorus() {
		return Ischorus;
	}

	@Element(required = false)
	private String ChorusNick;
	public void setChorusNick(String chorusNick) {
		ChorusNick = chorusNick;
	}
	public String getChorusNick() {
		return ChorusNick;
	}

	/**
	 * Derived from StrChorusHead in the same way, whether the record is a chorus or not.
	 */
	private ImageSource ChorusHead;
	public void setChorusHead(ImageSource chorusHead) {
		ChorusHead = chorusHead;
	}
	public ImageSource getChorusHead() {
		if (ChorusHead == null) {
			ChorusHead = ImageSource.parse(getStrChorusHead());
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
	public void setUserHead(ImageSource userHead) {
		UserHead = userHead;
	}
	public ImageSource getUserHead() {
		if (UserHead == null) {
			UserHead = ImageSource.parse(getStrUserHead());
		}
		return UserHead;
	}

	/**
	 * Full-size picture paired with ThemePic320 and ThemePic200. parse2OldEntity maps theme_big,
	 * theme_medium and theme_small onto these three.
	 */
	private ImageSource ThemePic;
	public void setThemePic(ImageSource roomPic) {
		ThemePic = roomPic;
	}
	public ImageSource getThemePic() {
		if (ThemePic == null) {
			ThemePic = ImageSource.parse(getStrThemePic());
		}
		return ThemePic;
	}

	private ImageSource ThemePic320;
	public void setThemePic320(ImageSource themePic320) {
		ThemePic320 = themePic320;
	}
	public ImageSource getThemePic320() {
		if (ThemePic320 == null) {
			ThemePic320 = ImageSource.parse(getStrThemePic320());
		}
		return ThemePic320;
	}

	private ImageSource ThemePic200;
	public void setThemePic200(ImageSource themePic200) {
		ThemePic200 = themePic200;
	}
	public ImageSource getThemePic200() {
		if (ThemePic200 == null) {
			ThemePic200 = ImageSource.parse(getStrThemePic200());
		}
		return ThemePic200;
	}

	@Element(required = false)
	private int Rid;
	public void setRid(int rid) {
		this.Rid = rid;
	}
	public int getRid() {
		return Rid;
	}

	@Element(required = false)
	private String Musicno;
	public void setMusicno(String musicno) {
		Musicno = musicno;
	}
	public String getMusicno() {
		return Musicno;
	}
}
