/*
 * Turns chat text containing face codes and @-mentions into styled spans on a TextView. A static
 * initializer pairs each drawable id in faceResIds with the comma-separated codes at the same
 * index of faceCodeTable. It fills faceCodeMap and builds one regex, facePattern, that every span
 * pass shares. applyFaceInput is the entry point. For an EditText it first trims newly inserted
 * text to a UTF-8 byte limit, using snapToTokenStart so no face code or mention is cut in half.
 * applyFaceSpans then replaces known codes with images and mentions with drawn text, and the
 * result is set on the view with the cursor restored.
 */
package com.pelmezo.ktvdaren.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FaceHelper {

	/**
	 * Index-aligned with faceCodeTable: entry i here is the image for entry i there, so adding or
	 * removing a row in only one array shifts every later face onto the wrong image.
	 */
	private static int[] faceResIds = new int[]{
		R.drawable.im_staticface_1,
		R.drawable.im_staticface_2,
		R.drawable.im_staticface_3,
		R.drawable.im_staticface_4,
		R.drawable.im_staticface_5,
		R.drawable.im_staticface_6,
		R.drawable.im_staticface_7,
		R.drawable.im_staticface_8,
		R.drawable.im_staticface_9,
		R.drawable.im_staticface_10,
		
		R.drawable.im_staticface_11,
		R.drawable.im_staticface_12,
		R.drawable.im_staticface_13,
		R.drawable.im_staticface_14,
		R.drawable.im_staticface_15,
		R.drawable.im_staticface_16,
		R.drawable.im_staticface_17,
		R.drawable.im_staticface_18,
		R.drawable.im_staticface_19,
		R.drawable.im_staticface_20,
		
		R.drawable.im_staticface_21,
		R.drawable.im_staticface_22,
		R.drawable.im_staticface_23,
		R.drawable.im_staticface_24,
		R.drawable.im_staticface_25,
		R.drawable.im_staticface_26,
		R.drawable.im_staticface_27,
		R.drawable.im_staticface_28,
		R.drawable.im_staticface_29,
		R.drawable.im_staticface_30,
		
		R.drawable.im_staticface_31,
		R.drawable.im_staticface_32,
		R.drawable.im_staticface_33,
		R.drawable.im_staticface_34,
		R.drawable.im_staticface_35,
		R.drawable.im_staticface_36,
		R.drawable.im_staticface_37,
		R.drawable.im_staticface_38,
		R.drawable.im_staticface_39,
		R.drawable.im_staticface_40,
		
		R.drawable.im_staticface_41,
		R.drawable.im_staticface_42,
		R.drawable.im_staticface_43,
		R.drawable.im_staticface_44,
		R.drawable.im_staticface_45,
		R.drawable.im_staticface_46,
		R.drawable.im_staticface_47,
		R.drawable.im_staticface_48,
		R.drawable.im_staticface_49,
		R.drawable.im_staticface_50,
		
		R.drawable.im_staticface_51,
		R.drawable.im_staticface_52,
		R.drawable.im_staticface_53,
		R.drawable.im_staticface_54,
		R.drawable.im_staticface_55,
		R.drawable.im_staticface_56,
		R.drawable.im_staticface_57,
		R.drawable.im_staticface_58,
		R.drawable.im_staticface_59,
		R.drawable.im_staticface_60,
		
		R.drawable.im_staticface_61,
		R.drawable.im_staticface_62,
		R.drawable.im_staticface_63,
		R.drawable.im_staticface_64,
		R.drawable.im_staticface_65,
		R.drawable.im_staticface_66,
		R.drawable.im_staticface_67,
		R.drawable.im_staticface_68,
		R.drawable.im_staticface_69,
		R.drawable.im_staticface_70,
		
		R.drawable.im_staticface_71,
		R.drawable.im_staticface_72,
		R.drawable.im_staticface_73,
		R.drawable.im_staticface_74,
		R.drawable.im_staticface_75,
		R.drawable.im_staticface_76,
		R.drawable.im_staticface_77,
		R.drawable.im_staticface_78,
		R.drawable.im_staticface_79,
		R.drawable.im_staticface_80,
		
		R.drawable.im_staticface_81,
		R.drawable.im_staticface_82,
		R.drawable.im_staticface_83,
		R.drawable.im_staticface_84,
		R.drawable.im_staticface_85,
		R.drawable.im_staticface_86,
		R.drawable.im_staticface_87,
		R.drawable.im_staticface_88,
		R.drawable.im_staticface_89,
		R.drawable.im_staticface_90,
		
		R.drawable.im_staticface_91,
		
		R.drawable.emoji_000,
		R.drawable.emoji_001,
		R.drawable.emoji_002,
		R.drawable.emoji_003,
		R.drawable.emoji_004,
		
		R.drawable.emoji_005,
		R.drawable.emoji_006,
		R.drawable.emoji_007,
		R.drawable.emoji_008,
		R.drawable.emoji_009,
		
		R.drawable.emoji_010,
		R.drawable.emoji_011,
		R.drawable.emoji_012,
		R.drawable.emoji_013,
		R.drawable.emoji_014,
		
		R.drawable.emoji_015,
		R.drawable.emoji_016,
		R.drawable.emoji_017,
		R.drawable.emoji_018};
	
	/**
	 * Each entry lists, separated by commas, the codes that all map to the image at the same index
	 * of faceResIds; an entry without a comma maps a single code.
	 */
	private static String[] faceCodeTable = new String[]{
		"/微笑,/wx",
		"/撇嘴,/pz",
		"/色,/se",
		"/发呆,/fd",
		"/得意,/dy",
		
		"/流泪,/ll",
		"/害羞,/hx",
		"/闭嘴,/bz",
		"/睡,/shui",
		"/大哭,/dk",
		
		"/尴尬,/gg",
		"/发怒,/fn",
		"/调皮,/tp",
		"/呲牙,/cy",
		"/惊讶,/jy",
		
		"/难过,/ng",
		"/酷,/kuk",
		"/冷汗,/lengh",
		"/抓狂,/zk",
		"/吐,/tuu",
		
		"/偷笑,/tx",
		"/可爱,/ka",
		"/白眼,/baiy",
		"/傲慢,/am",
		"/饥饿,/jie",
		
		"/困,/kun",
		"/惊恐,/jk",
		"/流汗,/lh",
		"/憨笑,/hanx",
		"/大兵,/db",
		
		"/奋斗,/fendou",
		"/咒骂,/zhm",
		"/疑问,/yiwi",
		"/嘘...,/xu",
		"/晕,/yun",
		
		"/折磨,/zhem",
		"/衰,/shuai",
		"/骷髅,/kl",
		"/敲打,/qiao",
		"/再见,/zj",
		
		"/擦汗,/ch",
		"/抠鼻,/kb",
		"/鼓掌,/gz",
		"/糗大了,/qd",
		"/坏笑,/huaix",
		
		"/左哼哼,/zhh",
		"/右哼哼,/yhh",
		"/哈欠,/hq",
		"/鄙视,/bs",
		"/委屈,/wq",
		
		"/快哭了,/kk",
		"/阴险,/yx",
		"/亲亲,/qq",
		"/吓,/xia",
		"/可怜,/kel",
		
		"/菜刀,/cd",
		"/西瓜,/xig",
		"/啤酒,/pj",
		"/篮球,/lq",
		"/乒乓,/pp",
		
		"/咖啡,/kf",
		"/饭,/fan",
		"/猪头,/zt",
		"/玫瑰,/mg",
		"/凋谢,/dx",
		
		"/示爱,/sa",
		"/爱心,/xin",
		"/心碎,/xs",
		"/蛋糕,/dg",
		"/闪电,/shd",
		
		"/炸弹,/zhd",
		"/刀,/dao",
		"/足球,/zq",
		"/瓢虫,/pch",
		"/便便,/bb",
		
		"/月亮,/yl",
		"/太阳,/ty",
		"/礼物,/lw",
		"/拥抱,/yb",
		"/强,/qiang",
		
		"/弱,/ruo",
		"/握手,/ws",
		"/胜利,/shl",
		"/抱拳,/bq",
		"/勾引,/gy",
		
		"/拳头,/qt",
		"/差劲,/cj",
		"/爱你,/an",
		"/不,/bu",
		"/好,/hd",
		
		"/钱",
		
		"E401",
		"E402",
		"E403",
		"E404",
		"E405",
		
		"E107",
		"E407",
		"E417",
		"E409",
		"E40A",
		
		"E40B",
		"E40C",
		"E40D",
		"E40E",
		"E40F",
		
		"E410",
		"E411",
		"E105",
		"E418"};
	
	/**
	 * Filled once by the static initializer; it stays null when no code is read, so callers of
	 * getEmotionMap must allow for null.
	 */
	private static HashMap<String, Integer> faceCodeMap = null;
	
	/**
	 * Every face code, regex-quoted and joined with '|'; snapToTokenStart compiles it alone to
	 * find face codes without mentions.
	 */
	private static String faceCodeAlternation = null;
	
	/**
	 * Plain mention: '@', one or more non-space characters, then one whitespace character that
	 * ends the token.
	 */
	private static String mentionRegex = "@([\\S]+)\\s";
	
	private static Pattern facePattern;
	
	static{
		
		// Only indexes present in both arrays are paired; surplus entries in the longer array are
		// ignored.
		final int countFaceResId = Math.min(faceResIds.length, faceCodeTable.length);
		
		final StringBuilder faceCodeAlternationBuilder = new StringBuilder();
		
		for(int i = 0; i < countFaceResId; i++){
			
			// Example: an entry "/a,/b" yields the codes "/a" and "/b", both mapped to
			// faceResIds[i] and both added to the alternation.
			final StringTokenizer stFaceCodes = new StringTokenizer(faceCodeTable[i], ",");
			
			if(stFaceCodes == null || stFaceCodes.countTokens() <= 0){
				
				continue;
			}
			
			while(stFaceCodes.hasMoreElements()){
				
				if(faceCodeMap == null){
					
					faceCodeMap = new HashMap<String, Integer>();
				}
				
				final String faceCode = (String)stFaceCodes.nextElement();
				
				// A code repeated in a later entry replaces the earlier mapping here, while both
				// copies stay in the alternation.
				faceCodeMap.put(faceCode, faceResIds[i]);
				
				if(faceCodeAlternationBuilder.length() > 0){
					
					faceCodeAlternationBuilder.append('|');
				}
				
				// Quoting keeps characters such as '.' literal, so a code containing "..." matches
				// only real dots.
				faceCodeAlternationBuilder.append(Pattern.quote(faceCode));
			}
		}
		
		faceCodeAlternation = faceCodeAlternationBuilder.toString();
		
		// Alternatives are tried left to right at each position: face codes first, then "@name[id]
		// " mentions, then plain "@name " mentions. A code that is a prefix of a later code
		// therefore hides the longer one, and a bracketed mention is never read as a plain one.
		facePattern = Pattern.compile(faceCodeAlternation + "|@([\\S]+)\\[([\\S]+)\\]\\s|" + mentionRegex, Pattern.CASE_INSENSITIVE);
	}
	
	/**
	 * Emotion code to drawable id, for each code of the face table.
	 */
	public static HashMap<String, Integer> getEmotionMap(){
		
		// Returns the shared static map itself, so a caller's changes affect every later span
		// pass.
		return faceCodeMap;
	}
	
	public static Pattern getFacePattern(){
		
		return facePattern;
	}
	
	/**
	 * Builds one FaceItem per paired index, in table order, holding that index's drawable id and
	 * codes. It returns null rather than an empty list when no index is paired.
	 */
	public static ArrayList<FaceItem> getFaceItems(){
		
		final int countFaceResId = Math.min(faceResIds.length, faceCodeTable.length);
		
		ArrayList<FaceItem> faceItems = null;
		
		for(int i = 0; i < countFaceResId; i++){
			
			final FaceItem faceItem = new FaceItem();
			
			faceItem.setResId(faceResIds[i]);
			
			final StringTokenizer stFaceCodes = new StringTokenizer(faceCodeTable[i], ",");
			
			String[] faceCodes = null;
			
			// An empty entry yields no tokens and leaves codes null, so that item's getFirstCode
			// returns an empty string.
			if(stFaceCodes != null && stFaceCodes.countTokens() > 0){
				
				faceCodes = new String[stFaceCodes.countTokens()];
				
				int iFaceCode = 0;
				
				while(stFaceCodes.hasMoreElements()){
					
					faceCodes[iFaceCode] = (String)stFaceCodes.nextElement();
					
					iFaceCode++;
				}
			}
			
			faceItem.setCodes(faceCodes);
			
			if(faceItems == null){
				
				faceItems = new ArrayList<FaceItem>();
			}
			
			faceItems.add(faceItem);
		}
		
		return faceItems;
	}
	
	/**
	 * Scans sb with facePattern and attaches one kind of span per match; it does nothing when
	 * spanConfig is null. Matches that are neither mentions nor known face codes stay plain text.
	 */
	private static void applyFaceSpans(Context ctx, SpannableString sb, SpanConfig spanConfig){
		
		if(spanConfig == null){
			
			return;
		}
		
		final Matcher matcher = getFacePattern().matcher(sb);
		
		while (matcher.find()) {   
			
			final String group = matcher.group();
			
			if(group == null || group.equals("")){
				
				continue;
			}
			
			final int start = matcher.start();
			
			// Same as matcher.end(), since group is exactly the matched text.
			final int end = matcher.start() + group.length();
			
			// Bracketed mention, e.g. "@Tom[42] ": the clickable span covers all 9 characters,
			// while the drawn replacement shows only "@Tom " in the configured display size and
			// color.
			if(group.startsWith("@") && group.contains("[") && group.endsWith("] ")){
				
				sb.setSpan(new FriendClickableSpan(group), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); 
				
				final String newGroup = group.substring(0, group.indexOf('[')) + " ";
				
				sb.setSpan(new TextDrawableSpan(ctx, newGroup, spanConfig.getDisplaySize(), spanConfig.getColor()), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				
				continue;
			}
			else if(group.startsWith("@")){
			    
			    // A plain mention is drawn as itself in a fixed color, ignoring spanConfig's
			    // color, and has no click handling.
			    sb.setSpan(new TextDrawableSpan(ctx, group, spanConfig.getDisplaySize(), 0xffcd38e4), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			    
			    continue;
			}
			
			int faceResId = 0;
			
			if(faceCodeMap != null){
			    
			    // A match in other letters ("/WX") names no face and stays text.
			    Integer resId = faceCodeMap.get(group);
			    faceResId = resId == null ? 0 : resId;
			}
			
			if(faceResId != 0){
				
				final Drawable d = ctx.getResources().getDrawable(faceResId);
				
				// A square as tall as one line of text at spanConfig's text size, so the face sits
				// inline with the text.
				d.setBounds(0, 0, measureTextHeight(spanConfig.getTextSize()), measureTextHeight(spanConfig.getTextSize()));
				
				sb.setSpan(new DrawableImageSpan(d), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
	}
	
	public static int snapToTokenStart(Context ctx, String text, int index){
		
		Pattern pattern = Pattern.compile(faceCodeAlternation, Pattern.CASE_INSENSITIVE);
		
		Matcher macher = pattern.matcher(text);
		
		while(macher.find()){
			
			//在EMOJI表情内部
			if(macher.start() < index && macher.end() > index){
				
				index = macher.start();
				
				break;
			}
		}
		
		String mentionRegex = "@([\\S]+)\\[([\\S]+)\\]\\s";
		
		pattern = Pattern.compile(mentionRegex, Pattern.CASE_INSENSITIVE);
		
		macher = pattern.matcher(text);
		
		// Checked against the index already moved by the face pass.
		while(macher.find()){
			
			//在艾特内部
			if(macher.start() < index && macher.end() > index){
				
				index = macher.start();
				
				break;
			}
		}
		
		return index;
	}
	
	public static int getMentionOffset(Context ctx, String text, int oldIndex){
		
		String mentionRegex = "@([\\S]+)\\[([\\S]+)\\]\\s";
		
		Matcher mentionMatcher = Pattern.compile(mentionRegex, Pattern.CASE_INSENSITIVE).matcher(text);
		
		if(mentionMatcher.find()){
			
			return 3;
		}
		
		return oldIndex;
	}
	
	/**
	 * The ascent is negative, so descent minus ascent is the full line height, rounded up.
	 * Example: ascent -18.5 and descent 4.9 give 23.4, returned as 24.
	 */
	public static int measureTextHeight(float fontSize){
		
		Paint p = new Paint();
		
		p.setTextSize(fontSize);
		
		Paint.FontMetrics fm = p.getFontMetrics();
		
		double fontHeight = Math.ceil (fm.descent - fm.ascent); 
		
		return (int)fontHeight;
	}
	
	/**
	 * Re-renders curStr on tv with face and mention spans and returns the text it built. It
	 * returns null when an argument is null or the cursor start is out of range. spanConfig's
	 * cursorStart must be the offset in preStr where new text begins. Only an EditText gets byte
	 * trimming and cursor placement; other views keep selectedIndex at 0.
	 */
	public static String applyFaceInput(Context ctx, TextView tv, String preStr, String curStr, SpanConfig spanConfig){
		
		if(tv == null || preStr == null || curStr == null){
			
			return null;
		}
		
		int selectedIndex = 0;
		
		if(tv instanceof EditText){
			
			int differenceStart = 0;
			
			int differenceEnd = 0;
			
			int maxBytes = 300;
			
			if(spanConfig != null){
				
				differenceStart = spanConfig.getCursorStart();
				
				maxBytes = spanConfig.getMaxBytes();
			}
			
			if(differenceStart < 0 || differenceStart > preStr.length()){
				
				return null;
			}
			
			// End of the inserted text in curStr. Example: preStr "abc", curStr "abXYc" and
			// cursorStart 2 give 2 + 5 - 3 = 4, so the insertion is curStr[2,4) = "XY".
			differenceEnd = curStr.length() + differenceStart - preStr.length();
			
			int startIndex = differenceStart;
			
			Log.d("FaceHelperLog", "preStr = " + preStr + ", curStr = " + curStr);
			
			Log.d("FaceHelperLog", "1.differenceStart = " + differenceStart + ", differenceEnd = " + differenceEnd + ", startIndex = " + startIndex);
			
			// A maxBytes of zero or less turns the limit off.
			if(maxBytes > 0){
			
				try {
					if(curStr.getBytes("utf-8").length > maxBytes){
						
						int validCount = 0;
						
						String start = curStr.substring(0, startIndex);
						
						String middle = curStr.substring(startIndex, differenceEnd);
						
						String end = curStr.substring(differenceEnd);
						
						// Bytes used by the text around the insertion, which is kept whole when it
						// fits.
						validCount = start.getBytes("utf-8").length + end.getBytes("utf-8").length;
						
						// If the surrounding text alone reaches the limit, the whole string is
						// trimmed from its end instead, and validCount 0 marks that case.
						if(validCount >= maxBytes){
							
							middle = start + end;
							
							validCount = 0;
						}
						
						int midLen = middle.length();
						
						// trim the inserted text until it fits, never cutting an emoji or mention in half
						while((middle.getBytes("utf-8").length + validCount) > maxBytes && !middle.equals("")){
							
							// Drops one char, then steps further back if the cut lands inside a
							// token. Example: with maxBytes 300 and 294 bytes kept, three inserted
							// CJK characters at 3 bytes each in UTF-8 make 303. One is removed,
							// and 300 fits.
							midLen--;
							
							midLen = snapToTokenStart(ctx, middle, midLen);
							
							middle = middle.substring(0, midLen);
						}
						
						// Rebuilds the text with the trimmed insertion and puts the cursor right
						// after it.
						if(validCount > 0){
							
							curStr = start + middle + end;
							
							differenceEnd = (start + middle).length();
						}
						else{
							
							// Whole-string case: the trimmed text replaces everything, and the
							// cursor goes to its end.
							curStr = middle;
							
							differenceStart = middle.length();
							
							differenceEnd = differenceStart;
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					
					// If UTF-8 is reported unsupported, the edit is dropped: the old text is kept
					// and the cursor returns to the insertion start.
					curStr = preStr;
					
					differenceStart = startIndex;
					
					differenceEnd = startIndex;
				}
			}
			
			selectedIndex = differenceEnd;
		}
		
		Log.d("FaceHelperLog", "selectedIndex = " + selectedIndex);
		
		final SpannableString sb = new SpannableString(curStr);
		
		try{
			
			// Without a config, spans use the view's own text size with SpanConfig defaults.
			applyFaceSpans(ctx, sb, (spanConfig == null) ? (new SpanConfig(tv.getTextSize())) : spanConfig);
			
			tv.setText(sb);
			
			if(tv instanceof EditText){
				
				final EditText et = (EditText)tv;
				
				// Clamped so the cursor never passes the end of the text set on the view.
				et.setSelection(Math.min(selectedIndex, tv.getText().length()));
			}
		}
		catch(Exception ex){
		}
		
		// Returned even when span work threw, so the caller still gets the trimmed text.
		return sb.toString();
	}
}
