/*
 * Holds one feed or event entry as mutable fields. The start and end times arrive as text and are
 * turned into epoch milliseconds with the shared DATE_FORMAT, with -1 standing for empty or
 * unreadable text. The getters at the end expose the same fields under event-screen names. The
 * nested ChorusSegment parses a ';'-separated list of segments on its own.
 */
package com.pelmezo.ktvdarenlib.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedItem {
	/**
	 * The pattern is "yyyy/MM/dd HH:mm:ss" in the China locale. Parsed times are read in the JVM's
	 * default time zone.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
	private int id;
	private String url;
	private String title;
	private String content;
	private String startTimeText;
	/**
	 * Holds epoch milliseconds, or -1 once setStartTimeText has seen empty or unparseable text. It
	 * stays 0 until that setter is called.
	 */
	private long startTime;
	private String endTimeText;
	private long endTime;
	private String label;
	private String author;
	private String summary;
	private String remark;
	private int likeCount;
	private int views;
	private int status;
	private int type;
	private int category;
	private boolean published;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Stores the raw text and derives startTime from it. Null or "" gives -1 without parsing, and
	 * a ParseException is printed before falling back to -1. DateFormat.parse(String) reads from
	 * the start of the text, so trailing characters after a valid date do not cause a failure.
	 */
	public void setStartTimeText(String startTimeText) {
		this.startTimeText = startTimeText;
		if (startTimeText == null || "".equals(startTimeText)) {
			startTime = -1;
			return;
		}
		try {
			startTime = DATE_FORMAT.parse(startTimeText).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			startTime = -1;
		}
	}

	/**
	 * Uses the same rules as setStartTimeText for endTime: -1 when the text is empty or fails to
	 * parse.
	 */
	public void setEndTimeText(String endTimeText) {
		this.endTimeText = endTimeText;
		if (endTimeText == null || "".equals(endTimeText)) {
			endTime = -1;
			return;
		}
		try {
			endTime = DATE_FORMAT.parse(endTimeText).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			endTime = -1;
		}
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getCategory() {
		return category;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

		/*
	 * An event as the event screen takes it, in the same reading as the event list's: the ranking
	 * rules are remark, the poster author (its size status by type), the info page summary, the
	 * join button category and the sign-up address label.
	 */

	public int getEventId() {
		return getId();
	}

	public String getEventTitle() {
		return getTitle();
	}

	public String getRankingRulesInfo() {
		return getRemark();
	}

	public String getPosterUrl() {
		return getAuthor();
	}

	public String getInfoWebpageUrl() {
		return getSummary();
	}

	/**
	 * The poster height comes from status and the width from type, as the comment above describes.
	 */
	public int getPosterOriginHeight() {
		return getStatus();
	}

	public int getPosterOriginWidth() {
		return getType();
	}

	public int getJoinButton() {
		return getCategory();
	}

	public long getBeginTime() {
		return getStartTime();
	}

	public String getButtonUrl() {
		return getLabel();
	}

	public static class ChorusSegment {
		private String label;
		private String value;
		private int kind;
		private int start;
		private int end;

		/**
		 * Parses entries of the form "value:label,kind,start,end" separated by ';'.
		 * Entries whose kind is not in VALID_TYPES are skipped; returns null when nothing is left.
		 */
		public static ChorusSegment[] parseList(String input) {
			// Returns null, not an empty array, when the input is null or "" or when every entry
			// is discarded. For example, "a:b,1,0,10;c:d,5,0,3" gives one segment with value "a",
			// label "b", kind 1, start 0 and end 10, because kind 5 is not accepted. A malformed
			// entry throws from parseSegment and ends the whole call.
			ChorusSegment[] ret = null;
			if (input == null || "".equals(input)) {
				return ret;
			}
			// String.split drops trailing empty strings, so a trailing ';' adds no entry. An empty
			// entry between two ';' still reaches parseSegment.
			String[] strs = input.split(";");
			int len = strs.length;
			List<ChorusSegment> list = new ArrayList<ChorusSegment>();
			for (int i = 0; i < len; i++) {
				ChorusSegment segment = parseSegment(strs[i]);
				if (segment != null) {
					list.add(segment);
				}
			}
			int size = list.size();
			if (size != 0) {
				ret = new ChorusSegment[size];
				for (int i = 0; i < size; i++) {
					ret[i] = list.get(i);
				}
			}
			return ret;
		}

		/**
		 * The accepted kinds are 0, 1 and 2. Their order only affects how soon the loop in
		 * parseSegment stops.
		 */
		public static final int[] VALID_TYPES = { 1, 0, 2 };

		/**
		 * Walks the entry with a begin and end index pair: value runs up to the first ':', label
		 * up to the next ',', and kind up to the ',' after that. The kind is checked before start
		 * and end are read. A missing ':' or ',' makes indexOf return -1 and substring throw.
		 * Non-numeric numbers throw NumberFormatException.
		 */
		private static ChorusSegment parseSegment(String info) {
			boolean isValidType = false;
			ChorusSegment segment = new ChorusSegment();
			int begin = 0;
			int end = info.indexOf(':');
			segment.setValue(info.substring(begin, end));
			begin = end + 1;
			end = info.indexOf(',', begin);
			// The label is assigned directly because ChorusSegment has no setter for it.
			segment.label = info.substring(begin, end);
			begin = end + 1;
			end = info.indexOf(',', begin);
			// The kind must be followed by a ',', so every entry needs at least a start field
			// after it.
			int type = Integer.parseInt(info.substring(begin, end));
			for (int t : VALID_TYPES) {
				if (t == type) {
					isValidType = true;
					break;
				}
			}
			if (!isValidType) {
				// not a valid chorus segment, discard invalid one
				segment = null;
			} else {
				segment.setKind(type);

				begin = end + 1;
				end = info.indexOf(',', begin);
				segment.setStart(Integer.parseInt(info.substring(begin, end)));

				begin = end + 1;
				end = info.indexOf(',', begin);
				// End may be the last field, in which case the slice runs to the end of the
				// string. Anything after a fifth ',' is ignored: "v:l,2,5,9,x" gives end 9.
				if (end == -1) {
					end = info.length();
				}
				segment.setEnd(Integer.parseInt(info.substring(begin, end)));
			}
			return segment;
		}

		public String getLabel() {
			return label;
		}

		public int getStart() {
			return start;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public int getKind() {
			return kind;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}

		public int getEnd() {
			return end;
		}

		public void setEnd(int end) {
			this.end = end;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
