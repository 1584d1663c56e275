/*
 * Parses an operation-history reply into three results: one TransferInfo for the usercollectiondb
 * element, a list of Placement entries with one per ophis element (each carrying a SongDetail),
 * and an integer total. startElement creates those objects at their opening tags and clears the
 * shared text buffer for all other elements. endElement copies each child's trimmed text into the
 * collection, the current Placement or the current SongDetail, according to its local name.
 * Numeric text that Integer.valueOf rejects is replaced by 0, or by -1 for optype.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.Placement;
import com.pelmezo.ktvdarenlib.model.SongDetail;
import com.pelmezo.ktvdarenlib.model.TransferInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OperationCollectionHandler extends DefaultHandler {

	private StringBuilder textBuffer;
	private Placement currentOpItem = null;
	private SongDetail currentUser = null;
	private ArrayList<Placement> operations = null;
	/**
	 * Stays -1 when no total element appears.
	 */
	private int total = -1;
	private TransferInfo collection = null;

	public ArrayList<Placement> getOperations() {
		return operations;
	}

	public TransferInfo getCollection() {
		return collection;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		operations = new ArrayList<Placement>();
		// The buffer is created here and again on demand in startElement, since endDocument sets
		// it to null.
		textBuffer = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("usercollectiondb".equals(localName)) {
			collection = new TransferInfo();
		} else if ("ophis".equals(localName)) {
			currentUser = new SongDetail();
			// Each ophis element gets a new pair; the SongDetail is linked to its Placement at the
			// end tag.
			currentOpItem = new Placement();
		} else { 
			if (textBuffer == null) {
				textBuffer = new StringBuilder();
			} else {
				textBuffer.delete(0, textBuffer.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("ophis".equals(localName)) {
			// The entry is listed only when ophis closes, after its children have filled both
			// objects; those children must therefore sit inside an ophis element.
			currentOpItem.setDetail(currentUser);
			operations.add(currentOpItem);
		} else {
			String data = textBuffer.toString().trim();
			// Collection fields require that a usercollectiondb element opened earlier, since the
			// collection object is created only there.
			if ("dbuserid".equals(localName)) {
				try {
					// Any text that Integer.valueOf rejects, empty text included, falls back to 0
					// here and in the other numeric branches.
					collection.setProgress(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					collection.setProgress(0);
				}
			} else if ("dblastopid".equals(localName)) {
				try {
					collection.setTotal(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					collection.setTotal(0);
				}
			} else if ("dburl".equals(localName)) {
				collection.setName(data);
			} else if ("dbdate".equals(localName)) {
				collection.setFilePath(data);
			} else if ("dbid".equals(localName)) {
				try {
					collection.setRank(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					collection.setRank(0);
				}
			} else if ("dbfilesize".equals(localName)) {
				try {
					collection.setSize(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					collection.setSize(0L);
				}
			} else if ("total".equals(localName)) {
				try {
					total = Integer.valueOf(data);
				} catch (NumberFormatException e) {
					total = 0;
				}
			} else if ("opid".equals(localName)) {
				try {
					currentOpItem.setRow(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentOpItem.setRow(0);
				}
			} else if ("optype".equals(localName)) {
				try {
					int i = Integer.valueOf(data);
					// Only 1, 2 and 3 are kept as the column; any other number (5, for example) or
					// unparsable text gives -1.
					if (i == 1 ||
							i == 3 ||
							i == 2) {
						currentOpItem.setColumn(i);
					} else {
						currentOpItem.setColumn(-1);
					}
				} catch (NumberFormatException e) {
					currentOpItem.setColumn(-1);
				}
			} else if ("userno".equals(localName)) {
				try {
					currentUser.setSongId(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setSongId(0);
				}
			} else if ("usernick".equals(localName)) {
				currentUser.setName(data);
			} else if ("chorususerno".equals(localName)) {
				try {
					currentUser.setSort(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setSort(0);
				}
			} else if ("chorususernick".equals(localName)) {
				currentUser.setGenre(data);
			} else if ("musicid".equals(localName)) {
				try {
					// The same musicid value goes to both objects, and a bad value sets both to 0.
					currentUser.setTrackNo(Integer.valueOf(data));
					currentOpItem.setSlot(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setTrackNo(0);
					currentOpItem.setSlot(0);
				}
			} else if ("musicname".equals(localName)) {
				currentUser.setArtist(data);
			} else if ("collectionid".equals(localName)) {
				try {
					currentUser.setCategory(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setCategory(0);
				}
			} else if ("musicpath".equals(localName)) {
				currentUser.setFileName(data);
			} else if ("musicbasicpath".equals(localName)) {				
				currentUser.setFolder(data);
			} else if ("userhead".equals(localName)) {
				currentUser.setCoverName(data);
			} else if ("headbasicpath".equals(localName)) {
				currentUser.setCoverPath(data);
			} else if ("MusicSize".equals(localName)) {
				try {
					// A number beyond int range fails Integer.valueOf and is stored as 0.
					currentUser.setDuration(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setDuration(0L);
				}
			} else if ("MusicTime".equals(localName)) {
				try {
					currentUser.setTimestamp(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setTimestamp(0L);
				}
			} else if ("ListenCount".equals(localName)) {
				try {
					currentUser.setVersion(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setVersion(0);
				}
			} else if ("FlowerCount".equals(localName)) {
				try {
					currentUser.setRank(Integer.valueOf(data));
				} catch (NumberFormatException e) {
					currentUser.setRank(0);
				}
			} else if ("IsChorus".equals(localName)) {
				try {
					// Only the value 1 sets explicit to 1; any other number leaves the field
					// untouched, while unparsable text sets 0.
					if (Integer.valueOf(data) == 1) {
						currentUser.setExplicit(1);
					}
				} catch (NumberFormatException e) {
					currentUser.setExplicit(0);
				}
			} else if ("chorusheadbasicpath".equals(localName)) {
				currentUser.setPhotoFolder(data);
			} else if ("chorushead".equals(localName)) {
				currentUser.setPhotoName(data);
			} else if ("themebasicpath".equals(localName)) {
				currentUser.setNote(data);
			} else if ("themepic".equals(localName)) {
				currentUser.setRemark(data);
			} else if ("BzPath".equals(localName)) {
				currentUser.setTag(data);
			} else if ("lyricversion".equals(localName)) {
				// One-element arrays act as out-parameters for parseFirstLyricTag; only the
				// opening value is kept, as the rating.
				int opentag[] = new int[1];
				int closetag[] = new int[1];
				AccompanyTrack.parseFirstLyricTag(data, opentag, closetag);
				currentUser.setRating(opentag[0]);
			} else if ("MusicMessage".equals(localName)) {
				currentUser.setCaption(data);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
