/*
 * Formats today's date as a dd/MM/yy string and estimates the days elapsed since a date in that
 * same format, treating every month as 31 days and every year as 365.
 */
package de.Fentezo.BananaRegion;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {
	// Rough day count between the given dd/MM/yy date and today
	public int getDaysSince(String date){
		String[] parts = this.getDateTime().split("/");
		int nowDay = Integer.parseInt(parts[0]);
		int nowMonth = Integer.parseInt(parts[1]);
		int nowYear = Integer.parseInt(parts[2]);
		parts = date.split("/");
		int day = Integer.parseInt(parts[0]);
		int month = Integer.parseInt(parts[1]);
		int year = Integer.parseInt(parts[2]);
		day = nowDay - day;
		// For example, 31/01/24 to 01/02/24 gives (1-31) + (2-1)*31 = 1 day.
		month = (nowMonth - month) * 31;
		year = (nowYear - year) * 365;
		return day + month + year;
	}
	
	public String getDateTime() {
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
