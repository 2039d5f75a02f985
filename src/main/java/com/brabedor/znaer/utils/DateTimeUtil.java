/*
 * Static helpers that convert dates between "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss" strings, Date
 * objects and epoch milliseconds, shift a date by whole days, and count days between two points.
 * Each method builds its own SimpleDateFormat and Calendar, so nothing is shared between calls.
 * Day shifts write an out-of-range DAY_OF_YEAR into a lenient Calendar and let it roll into the
 * neighbouring year. Day counts divide a millisecond difference by 86400000 and drop the
 * remainder. A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss".
 */
package com.brabedor.znaer.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * No pattern here is given a Locale, so parsing and formatting follow the device default locale;
 * the annotation only silences the lint check about that.
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

	// 获取当前时间
	public static String getCurDateTime() {
		Date currentTime = new Date();
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return date.format(currentTime);
	}

	// 获取当前时间
	public static String getCurDate(String dateFormat) {
		Date currentTime = new Date();
		// The pattern comes straight from the caller; an invalid pattern makes the
		// SimpleDateFormat constructor throw IllegalArgumentException.
		SimpleDateFormat date = new SimpleDateFormat(dateFormat);
		return date.format(currentTime);
	}

	// 和当前相差的天数
	public static int daysBeforeNow(String time) {
		// A blank string returns 0 without parsing, the same result as an input equal to today.
		if (time.trim().length() > 0) {
			SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
			Calendar myDate = Calendar.getInstance();
			myDate.setTime(new Date());
			Date date = myDate.getTime();
			// Today is formatted and parsed again so that both dates sit at midnight and only
			// whole calendar days are compared.
			String nowdate = simpleFormat.format(date);
			try {
				Date inputdate = simpleFormat.parse(time);
				Date xianzaidate = simpleFormat.parse(nowdate);
				// An input three days before today gives 3; a future input gives a negative count;
				// the division truncates toward zero.
				long t = (xianzaidate.getTime() - inputdate.getTime())
						/ (60 * 60 * 24 * 1000);
				return (int) t;
			} catch (ParseException e) {
				// An unparseable string is only logged and ends in the same 0 as today's date.
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 根据输入的日期，获取n天前的日期
	 * 
	 * @param dateString
	 *            格式xxxx-xx-xx
	 * @return
	 * @throws ParseException
	 */
	public static Date getBeforeDate(String dateString, int before_days)
			throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date inputDate = dateFormat.parse(dateString);

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTime(inputDate);
		int inputDayOfYear = cal.get(Calendar.DAY_OF_YEAR);// 当前日期
		// Calendar is lenient, so a day of year below 1 rolls back into the previous year: day 2
		// minus 5 days sets -3, which lands on a late-December day.
		cal.set(Calendar.DAY_OF_YEAR, inputDayOfYear - before_days);// 设置为前几天
		return cal.getTime();

	}

	/**
	 * 根据输入的日期，获取n天后的日期
	 * 
	 * @param dateString
	 *            格式xxxx-xx-xx
	 * @return
	 * @throws ParseException
	 */
	public static Date getAfterDate(String dateString, int after_days)
			throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date inputDate = dateFormat.parse(dateString);

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTime(inputDate);
		int inputDayOfYear = cal.get(Calendar.DAY_OF_YEAR);// 当前日期
		// A day of year past the year's end rolls into the next year the same way; the time of day
		// stays at midnight from the parsed date.
		cal.set(Calendar.DAY_OF_YEAR, inputDayOfYear + after_days);// 设置为后几天
		return cal.getTime();

	}

	/**
	 * 根据输入的日期，获取n天后的日期
	 * 
	 * @param dateString
	 *            格式xxxx-xx-xx
	 * @return
	 * @throws ParseException
	 */
	public static String getNextDate(String dateString, int after_days)
			throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date inputDate = dateFormat.parse(dateString);

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTime(inputDate);
		cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + after_days);
		// Same shift as getAfterDate, but the result is formatted back to "yyyy-MM-dd" instead of
		// returned as a Date.
		return dateFormat.format(cal.getTime());

	}

	/**
	 * 日期转换成long型时间戳
	 * 
	 * @param dateString
	 *            需要转化成long类型时间戳的日期
	 * @param dateFormat
	 *            日期的模式(可传null)
	 * @throws ParseException
	 */
	public static long dateToLong(String dateString, String dateFormat)
			throws ParseException {
		long time = 0;
		if (dateFormat == null || dateFormat.equals("")) {
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		}
		// A null or empty date string returns 0 instead of throwing; any other text that does not
		// match the pattern throws ParseException.
		if (dateString != null && !dateString.equals("")) {
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			Date date = format.parse(dateString);
			time = date.getTime();
		}

		return time;
	}

	/**
	 * long型时间戳转换成日期
	 * 
	 * @param l
	 *            long型时间戳
	 * @return
	 * @param dateFormat
	 *            需要转化成日期的格式(可传null)，例如"yyyy-MM-dd HH:mm:ss"
	 * @throws ParseException
	 */
	public static String longToDate(Long l, String dateFormat)
			throws ParseException {
		// Stays null for negative timestamps, so callers get null rather than a date before the
		// epoch.
		String s = null;
		if (dateFormat == null || dateFormat.equals("")) {
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		}
		// 负数时间戳返回null
		if (l >= 0) {
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(l);
			s = format.format(cal.getTime());
		}

		return s;
	}

	/**
	 * 根据两个long型的日期，获取他们之间相隔的天数
	 * 
	 * @param d1
	 *            日期 parameter
	 * @param d2
	 *            日期 parameter
	 * @return int 两个日期间相隔的天数
	 * @Title: twoDatePrepare
	 */
	public static int twoDatePrepare(long d1, long d2) {
		// The difference is positive when d1 is later; 1.5 days (129600000 ms) yields 1, because
		// integer division truncates.
		return (int) ((d1 - d2) / 86400000L);
	}

	/**
	 * 根据输入的日期，获取n天前的日期
	 * 
	 * @param dateString
	 *            日期 parameter
	 * @return String 日期
	 * @throws ParseException
	 * @Title: getLastDate
	 */
	public static String getLastDate(String dateString, int before_days)
			throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date inputDate = dateFormat.parse(dateString);

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTime(inputDate);// 设置为输入的日期
		cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR)
				- before_days);// 设置为前几天

		return dateFormat.format(cal.getTime());
	}

	public static String padNum(int num) {
		// 7 becomes "07" and 12 stays "12".
		return num < 10 ? "0" + num : "" + num;
	}

	/**
	 * 判断 strDate 是否在 strDateBegin 到 strDateEnd 区间
	 * 
	 * @param strDate
	 * @param strDateBegin
	 * @param strDateEnd
	 * @return 是否在指定时间段内
	 */
	public static boolean isInDates(String strDate, String strDateBegin,
			String strDateEnd) {
		// All three strings must match the full date-time pattern; if any of them fails to parse,
		// the method returns false.
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date myDate = null;
		Date dateBegin = null;
		Date dateEnd = null;

		try {
			myDate = sd.parse(strDate);
			dateBegin = sd.parse(strDateBegin);
			dateEnd = sd.parse(strDateEnd);

		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}

		// Date.toString() 格式为 "EEE MMM dd HH:mm:ss zzz yyyy"，从中截取时分秒
		String ss = String.valueOf(myDate);
		String s1 = String.valueOf(dateBegin);
		String s2 = String.valueOf(dateEnd);
		// Date.toString() starts with "EEE MMM dd ", so the hour sits at index 11, the minute at
		// 14 and the second at 17, in the default time zone.
		int strDateH = Integer.parseInt(ss.substring(11, 13));
		int strDateM = Integer.parseInt(ss.substring(14, 16));
		int strDateS = Integer.parseInt(ss.substring(17, 19));

		int strDateBeginH = Integer.parseInt(s1.substring(11, 13));
		int strDateBeginM = Integer.parseInt(s1.substring(14, 16));
		int strDateBeginS = Integer.parseInt(s1.substring(17, 19));

		int strDateEndH = Integer.parseInt(s2.substring(11, 13));
		int strDateEndM = Integer.parseInt(s2.substring(14, 16));
		int strDateEndS = Integer.parseInt(s2.substring(17, 19));

		// Only the time of day is compared, and the calendar dates are ignored; with begin
		// 09:00:00, end 18:30:00 and a value of 12:15:00, the hour 12 lies strictly between 9 and
		// 18, so the method returns true.
		if ((strDateH >= strDateBeginH && strDateH <= strDateEndH)) {
			// 当前时间小时数在开始时间和结束时间小时数之间
			if (strDateH > strDateBeginH && strDateH < strDateEndH) {
				return true;
				// 当前时间小时数等于开始时间小时数，分钟数大于开始时间分钟数
			} else if (strDateH == strDateBeginH && strDateM > strDateBeginM
					&& strDateH < strDateEndH) {
				return true;
				// 当前时间小时数等于开始时间小时数，分钟数等于开始时间分钟数，秒数大于开始时间秒数
			} else if (strDateH == strDateBeginH && strDateM == strDateBeginM
					&& strDateS > strDateBeginS && strDateH < strDateEndH) {
				return true;
				// 当前时间小时数等于开始时间小时数，分钟数等于开始时间分钟数，秒数等于开始时间秒数
			} else if (strDateH == strDateBeginH && strDateM == strDateBeginM
					&& strDateS == strDateBeginS && strDateH < strDateEndH) {
				// An exact match with the start time counts as inside the range.
				return true;
				// 当前时间小时数大于开始时间小时数，等于结束时间小时数，分钟数小于结束时间分钟数
			} else if (strDateH > strDateBeginH && strDateH == strDateEndH
					&& strDateM < strDateEndM) {
				return true;
				// 当前时间小时数大于开始时间小时数，等于结束时间小时数，分钟数等于结束时间分钟数，秒数小于结束时间秒数
			} else if (strDateH > strDateBeginH && strDateH == strDateEndH
					&& strDateM == strDateEndM && strDateS < strDateEndS) {
				return true;
			} else if (strDateH > strDateBeginH && strDateH == strDateEndH
					&& strDateM == strDateEndM && strDateS == strDateEndS) {
				// An exact match with the end time also counts as inside, when the start lies in
				// an earlier hour.
				return true;
				// 开始和结束时间在同一小时内，比较分秒
			} else if (strDateH == strDateBeginH && strDateH == strDateEndH
					&& strDateM * 60 + strDateS >= strDateBeginM * 60 + strDateBeginS
					&& strDateM * 60 + strDateS <= strDateEndM * 60 + strDateEndS) {
				// Within a single hour, minutes and seconds are folded into a count of seconds,
				// and both ends are inclusive.
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
