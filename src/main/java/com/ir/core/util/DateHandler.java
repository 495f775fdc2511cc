/*
 * Static helpers that count whole days until a date and convert between dates and strings in fixed
 * patterns.
 */
package com.ir.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHandler {

	public static int getLastDayFromCurrent(Date endDated){
		// A null date yields -1 instead of a day count.
		if(endDated==null) return -1;
		
		Calendar endDate = Calendar.getInstance();
		//失败时间转换
		endDate.setTime(endDated);
		//获得系统当天时间
		Calendar curDate = Calendar.getInstance();
		curDate.setTime(new Date());
		
		//获得失败时间与系统当前时间的天数差
		String temp = Long.toString(endDate.getTimeInMillis()-
				curDate.getTimeInMillis());
		// Ceiling rounds partial days up: 36 hours ahead gives 1.5, so 2; 12 hours past gives
		// -0.5, so 0.
		Double t = Math.ceil(Double.parseDouble(temp)/(1000*60*60*24));
		
		return t.intValue();
	}
	/**
	 * 获取当前时间
	 * @return String
	 */
	public static String getNowDate(){
		// Each call builds its own SimpleDateFormat because instances are not safe to share across
		// threads.
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		return formatter.format(new Date());
	}

	/**
	 * Input must start with yyyy-MM-dd HH:mm:ss, otherwise a ParseException is thrown.
	 */
	public static Date translateToDate(String dateString) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return formatter.parse(dateString);
	}

	/**
	 * 格式化日期时间
	 * 
	 * @param day
	 * @param style
	 * @return String
	 */
	public static String translateToString(Date day, int style) {
		SimpleDateFormat formatter = null;
		if (day == null)
			return null;
		// The style number picks a pattern listed beside each case; the same date prints
		// differently per style.
		switch (style) {
		case 1:// 1.yyyy-MM-dd HH:mm:ss
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case 2:// 2.yyyy年MM月dd日
			formatter = new SimpleDateFormat("yyyy年MM月dd日");
			break;
		case 3:// 3.yyyy年MM月dd日 HH时mm分ss秒
			formatter = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
			break;
		case 4:// 4.yyyy.MM.dd.
			formatter = new SimpleDateFormat("yyyy.MM.dd.");
			break;
		case 5:// 5.yyyy-MM-dd
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case 6:// 6.MM月dd日
			formatter = new SimpleDateFormat("MM月dd日");
			break;
		case 7:// 7.yyyy年MM月dd日 HH时mm分
			formatter = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
			break;
		}

		return formatter.format(day);
	}
}
