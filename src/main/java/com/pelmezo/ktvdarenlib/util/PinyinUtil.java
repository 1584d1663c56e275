/*
 * Converts Chinese text to pinyin with pinyin4j, producing either the capitalized first letter of
 * each character or each full toneless syllable with its first letter capitalized. getFirstLetter
 * buckets a string by its leading Latin letter. Characters outside U+4E00–U+9FA5 are copied
 * unchanged, and a character with several readings uses only the first one.
 */
package com.pelmezo.ktvdarenlib.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinyinUtil {

	/**
	 * It is matched against one character at a time, so it accepts exactly one ASCII letter.
	 */
	final static Pattern alphaPattern = Pattern.compile("^[A-Za-z]+$");

	public static String toPinyinAbbr(String text) {
		// Null or blank input gives an empty string.
		if (text == null || ((text != null) && "".equals(text.trim())))
			return "";
		StringBuffer pinyin = new StringBuffer();
		char[] nameChar = text.toCharArray();

		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]+")) {

				try {
					String[] pys = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
					if (pys != null && pys.length > 0) {
						pinyin.append(String.valueOf(pys[0].charAt(0)).toUpperCase());
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				// Non-Chinese characters are kept here, and anything other than letters, digits
				// and underscore is stripped at the end, so "中国 KTV!" becomes "ZGKTV".
				pinyin.append(nameChar[i]);
			}
		}
		// Return all characters except special characters
		return pinyin.toString().replaceAll("\\W", "").trim();
	}

	public static String toPinyin(String text) {
		if (text == null || ((text != null) && "".equals(text.trim())))
			return "";
		StringBuffer pinyin = new StringBuffer();
		char[] nameChar = text.toCharArray();

		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (Character.toString(nameChar[i]).matches("[\\u4E00-\\u9FA5]+")) {

				try {
					String[] pys = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
					if (pys != null && pys.length > 0) {
						// Appends the full syllable with its first letter capitalized, so "中国"
						// gives "ZhongGuo". Unlike toPinyinAbbr, spaces and punctuation are kept.
						pinyin.append(String.valueOf(pys[0].charAt(0)).toUpperCase().concat(pys[0].substring(1)));
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyin.append(nameChar[i]);
			}
		}
		return pinyin.toString();
	}

	public static String getFirstLetter(String inputValue) {

		if ((null == inputValue) || (inputValue.trim().length() == 0)) {
			return "#";
		}
		// Only ASCII letters count, so a leading Chinese character or digit maps to "#", as does
		// null or blank input. For example, "  apple" gives "A".
		char firstEngLetter = inputValue.trim().substring(0, 1).charAt(0);
		Matcher matcher = alphaPattern.matcher(firstEngLetter + "");
		if (matcher.matches()) {
			return (firstEngLetter + "").toUpperCase();
		} else {
			return "#";
		}
	}
}
