/*
 * Static helpers that format the current time and convert or inspect date strings with
 * SimpleDateFormat patterns. Parsing helpers catch ParseException and return an empty string, and
 * getTimeDiffer reports whether a timestamp is at least a full day old.
 */
package com.lorvinia.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtile {
	private static SimpleDateFormat formatBuilder;

	
	/**
	 * Each call builds a new formatter for the given pattern, stores it in the shared static
	 * field, and formats the current moment.
	 */
	public static String getDate(String format) {
		formatBuilder = new SimpleDateFormat(format);
		return formatBuilder.format(new Date());
	}

	public static String getDate() {
		return getDate("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 获得时间 yyyy-MM-dd
	 */
	public static String getMMdd() {
		return getDate("yyyy-MM-dd");
	}

	/**
	 * 获得时间 HH：mm
	 */
	public static String getHHmm() {
		return getDate("HH:mm");
	}

	public static String getYyyyMMddHHmmssDate() {
		return getDate("yyyyMMddHHmmss");
	}
	/**
	 * 将 yyyy-MM-dd HH:mm:ss 转为 yyyyMMddHHmmss
	 */
	public static String getsimpleDateForString(String date) {
		String strTIme ="";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		
		Date dt;
		try {
			dt = simpleDateFormat.parse(date);
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			   strTIme = sdf.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
	return strTIme;
	}
	/**
	 * 获得时间格式
	 * @param sdf  格式
	 */
	public static String getsimpleDateForString(String date ,String sdf) {
		// Parses and formats with the same pattern, which normalizes the text: lenient parsing
		// rolls month 13 over to January of the next year and pads one-digit fields.
		String strTIme ="";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				sdf);
		Date dt;
		try {
			dt = simpleDateFormat.parse(date);
			 SimpleDateFormat simpleSimpleDateFormat = new SimpleDateFormat(sdf);
			 strTIme = simpleSimpleDateFormat.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
	return strTIme;
	}
	/**
	 * 返回时间格式 yyyy-MM-dd
	 */
	public static String getyyyyMMdd(String date) {
		String strTIme ="";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date dt;
		try {
			dt = simpleDateFormat.parse(date);
			strTIme = simpleDateFormat.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
	return strTIme;
	}
	/**
	 * 返回 yyyy-MM-dd 日期对应的星期
	 */
	public static String getWEEK(String date) {
		String strWeek ="";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		Date dt;
		try {
			dt = simpleDateFormat.parse(date);
			   Calendar calendar = Calendar.getInstance();
		        calendar.setTime(dt);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so every parsed date maps to
			// one of the seven names.
			int week = calendar.get(Calendar.DAY_OF_WEEK);

			switch (week) {
			case 1:
				strWeek = "星期天";
				break;
			case 2:
				strWeek = "星期一";
				break;
			case 3:strWeek = "星期二";
				break;
			case 4:
				strWeek = "星期三";
				break;
			case 5:
				strWeek = "星期四";
				break;
			case 6:
				strWeek = "星期五";
				break;
			case 7:
				strWeek = "星期六";
				break;

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
	return strWeek;
	}
	/**
	 * 获得时间差，是否相差一天以上
	 */
	public static boolean getTimeDiffer(String date) {
		boolean bReturn =false;
		// Formatting now and parsing it back drops milliseconds, so both sides have second
		// precision.
		String t1 = getDate("yyyy-MM-dd HH:mm:ss"); // 当前时间
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = df.parse(t1);
			Date d1 = df.parse(date);
			long days;
			// Integer division truncates: 30 hours ago gives 1 and true, 23 hours gives 0 and
			// false, and a future time gives zero or less and false; any parse failure also
			// returns false.
			days = (d.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);
		
		     if(days>0)
		    	 bReturn =true;
		
			System.out.println(days + "天");
		} catch (Exception e) {
		}
		return bReturn;
		
	}
}
