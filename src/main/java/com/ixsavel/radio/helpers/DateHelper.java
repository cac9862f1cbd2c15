/*
 * Gives the current UTC wall-clock time as a Date, and formats a date as a day plus a short month
 * name in the default locale.
 */
package com.ixsavel.radio.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHelper {
	
	/**
	 * 
	 * @return now date in UTC
	 */
	public static Date getNowInUTC () {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			// The UTC text is parsed in the default zone, so the Date's local fields show UTC
			// time, with milliseconds dropped.
			return new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss")
					.parse(sdf.format(new Date()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static String getDesiredFormattedDate(Date date) {
		String dateString = new SimpleDateFormat("dd MMM", Locale.getDefault())
				.format(date);
		return dateString;
	}

}
