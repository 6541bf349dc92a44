package com.torvovio.platform.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small static helpers for strings, phone numbers, mail addresses and dates.
 */
public class Utils {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern MAIL = Pattern
			.compile("^[A-Za-z0-9_.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private Utils() {
	}

	/**
	 * true for null or "" (no trimming).
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 手机号码：11位数字，以1开头
	 */
	public static boolean isMobileNO(String mobiles) {
		if (isEmpty(mobiles)) {
			return false;
		}
		return MOBILE.matcher(mobiles).matches();
	}

	/**
	 * 邮箱格式
	 */
	public static boolean isMail(String email) {
		if (isEmpty(email)) {
			return false;
		}
		return MAIL.matcher(email).matches();
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}

	/**
	 * Parses str with the given pattern; null when str is empty or does not fit.
	 */
	public static Date StrToDate(String str, String pattern) {
		if (isEmpty(str) || isEmpty(pattern)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Formats date as yyyy-MM-dd; "" for null.
	 */
	public static String DateToStr(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/**
	 * 138****1234: the middle four digits of an 11 digit number are hidden. Shorter numbers keep
	 * their first three and last four characters when long enough, else come back unchanged.
	 */
	public static String replacePhoneWithAsterisk(String phone) {
		if (isEmpty(phone) || phone.length() < 8) {
			return phone;
		}
		int end = phone.length() - 4;
		StringBuilder sb = new StringBuilder(phone.substring(0, 3));
		for (int i = 3; i < end; i++) {
			sb.append('*');
		}
		sb.append(phone.substring(end));
		return sb.toString();
	}
}
