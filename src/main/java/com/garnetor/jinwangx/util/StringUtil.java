/*
 * Regex and substring checks on strings. Every method needs a non-null argument.
 */
package com.garnetor.jinwangx.util;

public class StringUtil {
	// s 中是否含有子串 sub
	public static boolean contains(String s, String sub) {
		return s.contains(sub);
	}

	public static boolean isEmail(String s) {
		return s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isPhoneNum(String s) {
		// Eleven digits: 1, then 3 to 9, then nine more, for example 13812345678.
		return s.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isNum(String s) {
		// The empty string fails, since + needs at least one digit.
		return s.matches("^\\d+$");
	}

	// 只保留数字，如 "/Date(1434567890000)/" 得 "1434567890000"
	public static String screeningDigital(String s) {
		return s.replaceAll("\\D", "");
	}

	// 去掉所有空格和回车换行
	public static String trimSpace(String s) {
		return s.replaceAll("\\s", "");
	}
}
