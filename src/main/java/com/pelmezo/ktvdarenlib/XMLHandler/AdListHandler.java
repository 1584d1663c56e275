/*
 * Parses an ad-list XML response into PlayItem objects, each of which may carry one nested object
 * chosen by its AdType. Each tagAd opening resets the per-ad type, and its child elements fill the
 * ad in endElement. The AdType element both records the type and allocates the matching FeedItem,
 * MediaDetail, Product or Track, and later fields are routed to that object by a switch on adType.
 * When tagAd closes, the nested object is attached through a setter chosen by the same type, and
 * the ad is appended to the list. Total is read on its own, and all text passes through one shared
 * buffer.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.model.PlayItem;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AdListHandler extends DefaultHandler {
	
	/**
	 * Created in startDocument, so it is null before a parse and replaced on each new parse.
	 */
	private ArrayList<PlayItem> ads;
	
	/**
	 * The nested object for the current ad. Only the one that matches adType is read when tagAd
	 * closes.
	 */
	private PlayItem currentAd;
	private FeedItem currentActivity;
	private com.pelmezo.ktvdarenlib.model.Product currentStore;
	private MediaDetail currentNews;
	private com.pelmezo.ktvdarenlib.model.Track currentClass;
	
	private StringBuilder textBuffer;
	
	private int total = -1;
	/**
	 * Type of the current ad. It is -1 until an AdType or a non-empty URL is seen, 0 after a
	 * non-empty URL, and otherwise the parsed AdType value. It decides both how child fields are
	 * routed and which nested object is attached.
	 */
	private int adType = -1;
	
	public AdListHandler() {
	}
	
	public ArrayList<PlayItem> getAds() {
		return ads;
	}

	public int getTotal() {
		return total;
	}
	
	@Override
	public void startDocument() throws SAXException {
		ads = new ArrayList<PlayItem>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagAd".equals(localName)) {
			// Each new ad starts at type -1, so nothing is attached at its close unless an AdType
			// or URL element sets a type.
			currentAd = new PlayItem();
			currentActivity = null;
			currentStore = null;
			currentNews = null;
			adType = -1;
		}
		// The buffer is also cleared at tagAd, so text before the ad's first child never reaches a
		// field.
		if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer.delete(0, textBuffer.length());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagAd".equals(localName)) {
			// Example: an ad whose AdType was 3 gets its MediaDetail through setExtra. Type 0,
			// type 2 or any unlisted value attaches nothing; type 2 fields were already written
			// straight onto the ad.
			switch (adType) {
			case 1:
				currentAd.setOwner(currentActivity);
				break;
			case 3:
				currentAd.setExtra(currentNews);
				break;
			case 4:
				currentAd.setDetail(currentStore);
				break;
			case 12:
				currentAd.setSection(currentClass);
				break;
			default:
				break;
			}
			ads.add(currentAd);
		} else {
			String content = textBuffer.toString().trim();
			if ("Total".equals(localName)) {
				total = MiscUtils.toInt(content);
			} else if ("AdId".equals(localName)) {
				currentAd.setSongId(MiscUtils.toInt(content));
			} else if ("ImgPath".equals(localName)) {
				currentAd.setCover(ImageSource.parse(content));
			} else if ("OrderStr".equals(localName)) {
				currentAd.setChannel(MiscUtils.toInt(content));
			} else if ("ImgSize".equals(localName)) {
				// The size text is split on a literal asterisk, so "640*320" becomes {640, 320},
				// which calls setType(640) and setBitrate(320). Text that does not yield exactly
				// two numbers leaves both values untouched.
				int[] size = MiscUtils.splitToInts(content, "\\*");
				if (size != null && size.length == 2) {
					currentAd.setType(size[0]);
					currentAd.setBitrate(size[1]);
				}
			} else if ("URL".equals(localName)) {
				currentAd.setTitle(content);
				// a non-empty URL switches the ad to type 0
				if (!"".equals(content)) {
					adType = 0;
				}
			} else if ("BeginTime".equals(localName)) {
				// BeginTime is matched here for every ad type, before the type switch below is
				// reached.
				currentAd.setArtist(content);
			} else if ("ValidTime".equals(localName)) {
				currentAd.setRank(MiscUtils.toInt(content));
			} else if ("ShowTime".equals(localName)) {
				currentAd.setStatus(MiscUtils.toInt(content));
			} else if (adType == 0) {
				currentAd.setScore(adType);
			} else if ("AdType".equals(localName)) {
				// The score mirrors the type, and the matching nested object is created here. Its
				// fields must therefore come after AdType in the document. Type 2 needs no object
				// because its fields go onto the ad itself.
				adType = MiscUtils.toInt(content);
				currentAd.setScore(adType);
				switch (adType) {
				case 1:
					currentActivity = new FeedItem();
					break;
				case 3:
					currentNews = new MediaDetail();
					break;
				case 4:
					currentStore = new com.pelmezo.ktvdarenlib.model.Product();
					break;
				case 12:
					currentClass = new com.pelmezo.ktvdarenlib.model.Track();
					break;
				default:
					break;
				}
			} else if ("DataId".equals(localName)) {
				currentAd.setOrder(MiscUtils.toInt(content));
			} else {
				// Fields are routed by the type read earlier. With type -1 or an unlisted type
				// they are dropped.
				switch (adType) {
				case 1:
					if ("ActivityId".equals(localName)) {
						currentActivity.setId(MiscUtils.toInt(content));
					} else if ("ActivityTabs".equals(localName)) {
						currentActivity.setRemark(content);
					} else if ("ActivityName".equals(localName)) {
						currentActivity.setTitle(content);
					} else if ("RuleUrl".equals(localName)) {
						currentActivity.setSummary(content);
					} else if ("ActivityImage".equals(localName)) {
						currentActivity.setContent(content);
					} else if ("ActivityImageSize".equals(localName)) {
						// This uses the same asterisk split as ImgSize: "750*300" gives views 750
						// and like count 300.
						int[] size = MiscUtils.splitToInts(content, "\\*");
						if (size != null && size.length == 2) {
							currentActivity.setViews(size[0]);
							currentActivity.setLikeCount(size[1]);
						}
					} else if ("RuleImage".equals(localName)) {
						currentActivity.setAuthor(content);
					} else if ("RuleImageSize".equals(localName)) {
						int[] size = MiscUtils.splitToInts(content, "\\*");
						if (size != null && size.length == 2) {
							currentActivity.setType(size[0]);
							currentActivity.setStatus(size[1]);
						}
					} else if ("BeginTime".equals(localName)) {
						currentActivity.setStartTimeText(content);
					} else if ("EndTime".equals(localName)) {
						currentActivity.setEndTimeText(content);
					} else if ("IsTimeDown".equals(localName)) {
						// Published is true only when the text is exactly "0"; any other value,
						// including empty text, gives false.
						currentActivity.setPublished(content.trim().equals("0"));
					} else if ("ActivityDesc".equals(localName)) {
						currentActivity.setUrl(content);
					} else if ("JoinButton".equals(localName)) {
						currentActivity.setCategory(MiscUtils.toInt(content));
					} else if ("ButtonUrl".equals(localName)) {
						currentActivity.setLabel(content);
					}
					break;
				case 2:
					if ("UserId".equals(localName)) {
						currentAd.setCount(MiscUtils.toInt(content));
					} else if ("UserNick".equals(localName)) {
						currentAd.setSource(content);
					}
					break;
				case 3:
					if ("NewsID".equals(localName)) {
						currentNews.setNewsId(MiscUtils.toInt(content));
					} else if ("NewsType".equals(localName)) {
						currentNews.setNewsType(MiscUtils.toInt(content));
					} else if ("NewsContent".equals(localName)) {
						currentNews.setContent(content);
					} else if ("NewsActorID".equals(localName)) {
						currentNews.setActorId(MiscUtils.toInt(content));
					} else if ("NewsActorHeadPic200".equals(localName)) {
						currentNews.setBanner(ImageSource.parse(content));
					} else if ("NewsActorHeadPic100".equals(localName)) {
						currentNews.setLogo(ImageSource.parse(content));
					} else if ("NewsActorName".equals(localName)) {
						currentNews.setActorName(content);
					} else if ("Newsdatediff".equals(localName)) {
						currentNews.setDateDiff(content);
					} else if ("SongID".equals(localName)) {
						currentNews.setYear(MiscUtils.toInt(content));
					} else if ("SongName".equals(localName)) {
						currentNews.setName(content);
					} else if ("FlowersCount".equals(localName)) {
						currentNews.setCommentCount(MiscUtils.toInt(content));
					} else if ("ShitsCount".equals(localName)) {
						currentNews.setShitCount(MiscUtils.toInt(content));
					} else if ("NewsShareCount".equals(localName)) {
						currentNews.setFavoriteCount(MiscUtils.toInt(content));
					} else if ("ThemePicPath100".equals(localName)) {
						currentNews.setPoster(ImageSource.parse(content));
					} else if ("ThemePicPath200".equals(localName)) {
						currentNews.setBackdrop(ImageSource.parse(content));
					} else if ("MusicTime".equals(localName)) {
						currentNews.setTrackCount(MiscUtils.toInt(content));
					} else if ("MusicSize".equals(localName)) {
						currentNews.setPlayCount(MiscUtils.toInt(content));
					} else if ("NewsReMarkeTotal".equals(localName)) {
						currentNews.setDislikeCount(MiscUtils.toInt(content));
					} else if ("SongOrigin".equals(localName)) {
						currentNews.setAlias(content);
					} else if ("ListenCount".equals(localName)) {
						currentNews.setShareCount(MiscUtils.toInt(content));
					} else if ("MusicBasicPath".equals(localName)) {
						currentNews.setCover(ImageSource.parse(content));
					} else if ("IsChorus".equals(localName)) {
						currentNews.setHd(MiscUtils.toBoolean(content));
					} else if ("ChorusID".equals(localName)) {
						currentNews.setQuality(MiscUtils.toInt(content));
					} else if ("ChorusUserID".equals(localName)) {
						currentNews.setRank(MiscUtils.toInt(content));
					} else if ("ChorusNick".equals(localName)) {
						currentNews.setDirector(content);
					} else if ("StartChorusUserHead100".equals(localName)) {
						currentNews.setTrailer(ImageSource.parse(content));
					} else if ("StartChorusUserHead200".equals(localName)) {
						currentNews.setThumbnail(ImageSource.parse(content));
					}
					break;
				case 4:
					if ("StoreID".equals(localName)) {
						currentStore.setId(MiscUtils.toInt(content));
					} else if ("StoreName".equals(localName)) {
						currentStore.setName(content);
					} else if ("StoreParentID".equals(localName)) {
						currentStore.setSortOrder(MiscUtils.toInt(content));
					} else if ("StoreImg".equals(localName)) {
						currentStore.setThumb(content);
					} else if ("RecommendImg".equals(localName)) {
						currentStore.setDesc(content);
					} else if ("ShopFrontImg".equals(localName)) {
						currentStore.setAuthor(content);
					} else if ("ShopFrontImgSize".equals(localName)) {
						currentStore.setSource(content);
					} else if ("PictureBasicPath".equals(localName)) {
						currentStore.setRemark(content);
					} else if ("StoreOtherInfo".equals(localName)) {
						currentStore.setUrl(content);
					}
					break;
				case 12:
					if ("classid".equals(localName)) {
						currentClass.setSongId(MiscUtils.toInt(content));
					} else if ("classname".equals(localName)) {
						currentClass.setTitle(content);
					} else if ("classdetailbigimage".equals(localName)) {
						currentClass.setPreview(ImageSource.parse(content));
					} else if ("classdetailbigsize".equals(localName)) {
						// The whole parsed array is stored, whatever its length.
						currentClass.setFrameSizes(MiscUtils.splitToInts(content, "\\*"));
					} else if ("classremark".equals(localName)) {
						currentClass.setArtist(content);
					} else if ("classremarkurl".equals(localName)) {
						currentClass.setAlbum(content);
					} else if ("classdirtype".equals(localName)) {
						currentClass.setDuration(MiscUtils.toInt(content));
					} else if ("showstyle".equals(localName)) {
						currentClass.setPlays(MiscUtils.toInt(content));
					} else if ("tiaojian".equals(localName)) {
						currentClass.setLyricsUrl(content);
					} else if ("tiaojianval".equals(localName)) {
						currentClass.setLyricsPath(content);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks of one element's text are appended until the next opening tag clears the buffer.
		textBuffer.append(ch, start, length);
	}
}
