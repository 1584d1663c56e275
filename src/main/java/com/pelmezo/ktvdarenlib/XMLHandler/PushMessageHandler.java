/*
 * Parses a push-message XML stream with SAX into a list of UserProfileInfo objects, one per
 * pushmsg element. The shared text buffer is cleared at each start tag, so at an end tag it holds
 * the text since the latest opening tag, which for a leaf element is its own content. When msgtype
 * ends, its number is stored as the message's userId and decides which payload object is created
 * and which later leaf elements fill it. When pushmsg ends, the message is checked against the two
 * filters and, if kept, gets that payload attached and is appended, so msgtype must come before
 * the payload elements.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AlbumInfo;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.model.Product;
import com.pelmezo.ktvdarenlib.model.UserProfileInfo;
import com.pelmezo.ktvdarenlib.model.UserStats;
import com.pelmezo.ktvdarenlib.model.VipInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 推送消息解析
 * 
 */
public class PushMessageHandler extends DefaultHandler
{
	/**
	 * Result list, replaced at every startDocument; it stays null until a parse begins.
	 */
	private ArrayList<UserProfileInfo> messages = null;
	/**
	 * Message being built, created at each pushmsg start; elements that end before the first
	 * pushmsg are ignored because this is still null.
	 */
	private UserProfileInfo currentMessage = null;
	
	/**
	 * Payload holders for message types 0, 1, 2, 4, 3 and 9 respectively; each is replaced only
	 * when a msgtype of that type ends, and is attached to the message when pushmsg ends.
	 */
	private AlbumInfo currentUrlMessage = null;
	private FeedItem currentActivity = null;
	private UserStats currentUser = null;
	private Product currentStore = null;
	private MediaDetail currentNews = null;
	private VipInfo currentVersion = null;
	
	/**
	 * Created lazily on the first start tag and reused for the whole parse.
	 */
	private StringBuilder textBuffer;
	
	/**
	 * A negative value, such as the default -1, turns a filter off; otherwise the number wrapped
	 * in commas is searched for in the message's version list (userFilter) or channel list
	 * (channelFilter).
	 */
	private int userFilter = -1;
	private int channelFilter = -1;
	public PushMessageHandler(int userFilter, int channelFilter) {
		this.userFilter = userFilter;
		this.channelFilter = channelFilter;
	}
	
	/**
	 * Returns the list from the latest parse, or null if no parse has started.
	 */
	public ArrayList<UserProfileInfo> getMessages()
	{
		return messages;
	}

	@Override
	public void startDocument() throws SAXException
	{
		//定义一个消息列表
		messages = new ArrayList<UserProfileInfo>();
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException
	{
		// A pushmsg start only begins a new message; the buffer reset below still runs for every
		// element, pushmsg included.
		if("pushmsg".equals(localName))
		{
			//新建一个消息
			currentMessage = new UserProfileInfo();
		}
		//新建一个字符缓冲对象
		if(textBuffer == null)
			textBuffer = new StringBuilder();
		else
			textBuffer.delete(0, textBuffer.length());
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		
		// Filtering waits until pushmsg closes because androidversion and androidchannel may
		// appear anywhere inside the message.
		if("pushmsg".equals(localName)) {
			//filter the message.
			boolean add_object = true;
			
			// Example: userFilter 5 and an androidversion of ",3,5,7," contains ",5,", so the
			// message is dropped; a blank or missing value keeps it. The match needs the number
			// wrapped in commas, so each entry in the value must have commas on both sides.
			if(userFilter >= 0 && currentMessage.getSchool() != null && !currentMessage.getSchool().trim().equals("")) {
				String filter = "," + userFilter + ",";
				add_object = !currentMessage.getSchool().contains(filter);
			}
			// Runs after the version check and can only clear add_object, so a message is kept
			// only if neither list contains its filter value.
			if(channelFilter >= 0 && currentMessage.getCompany() != null && !currentMessage.getCompany().trim().equals("")) {
				String filter = "," + channelFilter + ",";
				if(currentMessage.getCompany().contains(filter))
					add_object = false;
			}
			
			if(add_object) {
				//添加到List中
				switch(currentMessage.getUserId()) {
					case 0:
						// For type 0 with no cover set, the pushtitle text (stored as nickname)
						// becomes the cover.
						if(currentUrlMessage.getCover() == null)
							currentUrlMessage.setCover(currentMessage.getNickname());
						currentMessage.setPhotoAlbum(currentUrlMessage);
						break;
					
					case 1:
						currentMessage.setProfile(currentActivity);
						break;
					
					case 2:
						currentMessage.setStats(currentUser);
						break;
					
					case 3:
						currentMessage.setContact(currentNews);
						break;
					
					case 4:
						currentMessage.setPrivacy(currentStore);
						break;
					
					case 9:
						currentMessage.setVip(currentVersion);
						break;
				}
				messages.add(currentMessage);
			}
		}
		// Runs for every end tag; the trim strips whitespace around the element's content.
		String text = textBuffer.toString().trim();
		if(currentMessage != null)
		{
			// msgtype must end before its message's payload elements, because the payload object
			// created here is what the else branch below fills.
			if("msgtype".equals(localName)) {
				currentMessage.setUserId(MiscUtils.toInt(text));
				switch(currentMessage.getUserId()) {
					case 0:
						currentUrlMessage = new AlbumInfo();
						break;
					
					case 1:
						currentActivity = new FeedItem();
						break;
					
					case 2:
						currentUser = new UserStats();
						break;
					
					case 3:
						currentNews = new MediaDetail();
						break;
					
					case 4:
						currentStore = new Product();
						break;
					
					case 9:
						currentVersion = new VipInfo();
						break;					
				}
				
				
			} else if("pushtitle".equals(localName))
				currentMessage.setNickname(text);
			else if("message".equals(localName))
			{
				// The push fields go into UserProfileInfo setters: body in avatarUrl, date in
				// signature, version list in school and channel list in company, and the filters
				// above read school and company back.
				currentMessage.setAvatarUrl(text);
			}
			else if("msgdate".equals(localName))
			{
				currentMessage.setSignature(text);
			}
			else if("androidversion".equals(localName))
			{
				currentMessage.setSchool(text);
			}
			else if("androidchannel".equals(localName))
			{
				currentMessage.setCompany(text);
			}
			else if("laseid_a".equals(localName))
			{
				currentMessage.setAge(MiscUtils.toInt(text));
			}
			else if("laseid_b".equals(localName))
			{
				currentMessage.setGender(MiscUtils.toInt(text));
			}
			else
			{
				
				// Any other element is routed by the current message type; names not listed for
				// that type are ignored, and the null checks skip payload elements that arrive
				// before any msgtype of that type.
				switch(currentMessage.getUserId()) {
					case 0:
						if(currentUrlMessage != null) {
							if("msgandroidurl".equals(localName))
								currentUrlMessage.setCaption(text);
						}
						break;
					
					case 1:
						if(currentActivity != null) {
							if("ActivityId".equals(localName))
							{
								// Integer.parseInt throws NumberFormatException on blank or
								// non-numeric text, which stops the parse; most other numeric
								// fields go through MiscUtils.toInt instead.
								currentActivity.setId(Integer.parseInt(text));
							}
							else if("ActivityTabs".equals(localName))
							{
								currentActivity.setRemark(text.trim());
							}
							else if("ActivityName".equals(localName))
							{
								currentActivity.setTitle(text.trim());
							}
							else if("RuleUrl".equals(localName))
							{
								currentActivity.setSummary(text.trim());
							}
							else if("ActivityImage".equals(localName))
							{
								currentActivity.setContent(text.trim());
							}
							else if("ActivityImageSize".equals(localName))
							{
								// The size is split on a literal '*': "640*320" sets views 640 and
								// likeCount 320; anything that does not give exactly two numbers
								// is ignored.
								int[] values = MiscUtils.splitToInts(text, "\\*");
								if(values != null && values.length == 2) {
									currentActivity.setViews(values[0]);
									currentActivity.setLikeCount(values[1]);
								}
							}
							else if("RuleImage".equals(localName))
							{
								currentActivity.setAuthor(text.trim());
							}
							else if("RuleImageSize".equals(localName))
							{
								// Same "a*b" split as ActivityImageSize, stored in type and
								// status.
								int[] values = MiscUtils.splitToInts(text, "\\*");
								if(values != null && values.length == 2) {
									currentActivity.setType(values[0]);
									currentActivity.setStatus(values[1]);
								}
							}
							else if("BeginTime".equals(localName))
							{
								currentActivity.setStartTimeText(text);
							}
							else if("EndTime".equals(localName))
							{
								currentActivity.setEndTimeText(text);
							}
							else if("IsTimeDown".equals(localName))
							{
								// published is true only when the trimmed text is exactly "0".
								currentActivity.setPublished(text.trim().equals("0"));
							}
							else if("ActivityDesc".equals(localName))
							{
								currentActivity.setUrl(text);
							}
							else if("JoinButton".equals(localName))
							{
								currentActivity.setCategory(Integer.parseInt(text));
							}
							else if("ButtonUrl".equals(localName))
							{
								currentActivity.setLabel(text);
							}
						}
						
						break;
					
					case 2:
						if(currentUser != null) {
							if("UserId".equals(localName))
							{
								currentUser.setCount(MiscUtils.toInt(text));
							}
							else if("UserNick".equals(localName))
							{
								currentUser.setLabel(text);
							}
						}
						break;
					
					case 3:
						if(currentNews != null) {
							if("NewsActorID".equals(localName))
							{
								// MediaDetail numbers go through MiscUtils.toInt and image paths
								// through ImageSource.parse.
								currentNews.setActorId(MiscUtils.toInt(text));
							}
							else if("NewsActorName".equals(localName))
							{
								currentNews.setActorName(text);
							}
							else if("NewsID".equals(localName))
							{
								currentNews.setNewsId(MiscUtils.toInt(text));
							}
							else if("NewsContent".equals(localName))
							{
								currentNews.setContent(text);
							}
							else if("NewsType".equals(localName))
							{
								currentNews.setNewsType(MiscUtils.toInt(text));
							}
							else if("NewsActorHeadPic200".equals(localName))
							{
								currentNews.setBanner(ImageSource.parse(text));
							}
							else if("Newsdatediff".equals(localName))
							{
								currentNews.setDateDiff(text);
							}
							else if("SongID".equals(localName))
							{
								currentNews.setYear(MiscUtils.toInt(text));
							}
							else if("SongName".equals(localName))
							{
								currentNews.setName(text);
							}
							else if("FlowersCount".equals(localName))
							{
								currentNews.setCommentCount(MiscUtils.toInt(text));
							}
							else if("ShitsCount".equals(localName))
							{
								currentNews.setShitCount(MiscUtils.toInt(text));
							}
							else if("NewsShareCount".equals(localName))
							{
								currentNews.setFavoriteCount(MiscUtils.toInt(text));
							}
							else if("NewsActorHeadPic100".equals(localName))
							{
								currentNews.setLogo(ImageSource.parse(text));
							}
							else if("ThemePicPath100".equals(localName))
							{
								currentNews.setPoster(ImageSource.parse(text));
							}
							else if("ThemePicPath200".equals(localName))
							{
								currentNews.setBackdrop(ImageSource.parse(text));
							}
							else if("MusicTime".equals(localName))
							{
								currentNews.setTrackCount(MiscUtils.toInt(text));
							}
							else if("MusicSize".equals(localName))
							{
								currentNews.setPlayCount(MiscUtils.toInt(text));
							}
							else if("NewsReMarkeTotal".equals(localName))
							{
								currentNews.setDislikeCount(MiscUtils.toInt(text));
							}
							else if("SongOrigin".equals(localName))
							{
								currentNews.setAlias(text);
							}
							else if("ListenCount".equals(localName))
							{
								currentNews.setShareCount(MiscUtils.toInt(text));
							}
							else if("MusicBasicPath".equals(localName))
							{
								currentNews.setCover(ImageSource.parse(text));
							}
							else if("IsChorus".equals(localName))
							{
								currentNews.setHd(MiscUtils.toBoolean(text));
							}
							else if("ChorusID".equals(localName))
							{
								currentNews.setQuality(MiscUtils.toInt(text));
							}
							else if("ChorusUserID".equals(localName))
							{
								currentNews.setRank(MiscUtils.toInt(text));
							}
							else if("ChorusNick".equals(localName))
							{
								currentNews.setDirector(text);
							}
							else if("StartChorusUserHead100".equals(localName))
							{
								currentNews.setTrailer(ImageSource.parse(text));
							}
							else if("StartChorusUserHead200".equals(localName))
							{
								currentNews.setThumbnail(ImageSource.parse(text));
							}
						}
						
						break;
					
					case 4:
						if(currentStore != null) {
							if("StoreName".equals(localName))
							{
								currentStore.setName(text);
							}
							else if("StoreID".equals(localName))
							{
								currentStore.setId(MiscUtils.toInt(text));
							}
							else if("StoreParentID".equals(localName))
							{
								currentStore.setSortOrder(MiscUtils.toInt(text));
							}
							else if("StoreImg".equals(localName))
							{
								currentStore.setThumb(text);
							}
							else if("RecommendImg".equals(localName))
							{
								currentStore.setDesc(text);
							}
							else if("ShopFrontImg".equals(localName))
							{
								currentStore.setAuthor(text);
							}
							else if("ShopFrontImgSize".equals(localName))
							{
								currentStore.setSource(text);
							}
							else if("PictureBasicPath".equals(localName))
							{
								currentStore.setRemark(text);
							}
							else if("StoreOtherInfo".equals(localName))
							{
								currentStore.setUrl(text);
							}
						}
						
						break;
					
					case 9:
						if(currentVersion != null) {
							if("Edition".equals(localName))
							{
								currentVersion.setToken(text);
							}
							else if("VersionHeight".equals(localName))
							{
								currentVersion.setLevel(MiscUtils.toInt(text));
							}
							else if("VersionSize".equals(localName))
							{
								currentVersion.setPoints(MiscUtils.toInt(text));
							}
							else if("EditionPath".equals(localName))
							{
								currentVersion.setExpireDate(text);
							}
							else if("UpdateLog".equals(localName))
							{
								currentVersion.setBadge(text);
							}
						}
						break;					
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Appends rather than replaces because SAX may deliver one element's text in several
		// chunks; relies on startElement having already created the buffer.
		textBuffer.append(ch, start, length);
	}

}
