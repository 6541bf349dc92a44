package com.torvovio.platform.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the dates the server sends: millisecond strings, "yyyy-MM-dd HH:mm:ss",
 * "yyyy-MM-dd HH:mm" or "yyyy-MM-dd".
 */
public class DateUtils {

	private static final String[] SERVER_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
			"yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd" };

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private DateUtils() {
	}

	/**
	 * Reads a server date; null when it is in none of the known forms.
	 */
	private static Date parseDate(String date) {
		if (Utils.isEmpty(date)) {
			return null;
		}
		String str = date.trim();
		if (str.length() > 0 && str.matches("\\d+")) {
			try {
				return new Date(Long.parseLong(str));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		for (String pattern : SERVER_PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			format.setLenient(false);
			try {
				return format.parse(str);
			} catch (ParseException e) {
				// try the next form
			}
		}
		return null;
	}

	/**
	 * Re-formats a server date with pattern. A date in none of the known forms (for instance one
	 * that is already formatted) comes back unchanged; null gives "".
	 */
	public static String getStringByFormat(String date, String pattern) {
		if (date == null) {
			return "";
		}
		Date d = parseDate(date);
		if (d == null) {
			return date;
		}
		return getStringByFormat(d, pattern);
	}

	public static String getStringByFormat(long millis, String pattern) {
		return getStringByFormat(new Date(millis), pattern);
	}

	public static String getStringByFormat(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * 当前时间，按pattern格式化
	 */
	public static String getCurrentDate(String pattern) {
		return getStringByFormat(new Date(), pattern);
	}

	/**
	 * Describes a post or comment time relative to now: 刚刚, N分钟前, N小时前, then the date
	 * (MM-dd HH:mm within this year, yyyy-MM-dd before). A date in none of the known forms comes
	 * back unchanged.
	 */
	public static String formatDateStr2Desc(String date) {
		if (date == null) {
			return "";
		}
		Date d = parseDate(date);
		if (d == null) {
			return date;
		}
		long diff = System.currentTimeMillis() - d.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return (diff / MINUTE) + "分钟前";
		}
		if (diff < DAY) {
			return (diff / HOUR) + "小时前";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(d);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return getStringByFormat(d, "MM-dd HH:mm");
		}
		return getStringByFormat(d, "yyyy-MM-dd");
	}
}
