/*
 * Formats article timestamps for display through one lazily created shared instance. Incoming text
 * is parsed in a 12-hour pattern, shifted by the app's configured hour offset, and shown as
 * minutes ago when less than an hour old; otherwise it is shown as day, short month, year and
 * 24-hour time.
 */
package com.lanviro.utils;

import com.lanviro.app.App24;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatting {
	private static DateFormatting instance = null;

	/**
	 * hh is the 12-hour clock, so the trailing AM/PM marker is what separates morning from
	 * afternoon.
	 */
	SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a");

	SimpleDateFormat sdfOut = new SimpleDateFormat("dd MMM yyyy H:mm ");
	
	SimpleDateFormat sdfOutMicrosoft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static DateFormatting getInstance() {
		if (instance == null) {
			instance = new DateFormatting();
		}
		return instance;
	}

	/**
	 * Returns the input unchanged if parsing or reading the offset throws. The age is counted in
	 * whole minutes by integer division, so 185,000 ms becomes 3 and gives "3 minutes ago"; an age
	 * of 60 minutes or more switches to the sdfOut format.
	 */
	public String formatDateString(String dateString) {
	    Logger.info(dateString);
		Date now = new Date();
		Date articleDate;

		try {
			articleDate = sdfIn.parse(dateString);
			int offset = App24.getInstance().getAppConfig().getTimeZoneOffset();
			if (offset != 0) {
				Calendar cal = Calendar.getInstance();
			    cal.setTime(articleDate);
				// An offset of 2 turns a parsed 10:00 into 12:00 before the age is measured.
				cal.add(Calendar.HOUR_OF_DAY, offset);
				articleDate = cal.getTime();
			}
		} catch (Exception e) {
			Logger.error(String.format("Failed to parse incoming date: %s", dateString));
			return dateString;
		}

		long difference = (now.getTime() - articleDate.getTime()) / (60 * 1000);
		if (difference < 60) {
			dateString = String.format("%d minutes ago", difference);
		} else {
			try {
				dateString = sdfOut.format(articleDate);
			} catch (Exception e) {
				Logger.error(String.format("Failed to parse outgoing date: %s", dateString));
			}
		}

		return dateString;
	}
	
    public String formatDateStringToOldFormat(Date date) {
        return sdfIn.format(date);
    }    
    
    /**
     * Takes epoch milliseconds and returns null if formatting throws.
     */
    public String getMicrosoftTime(long old_date) {
        Date date = new Date();
        date.setTime(old_date);
        String dateString = null;
        
        try {
            dateString = sdfOutMicrosoft.format(date);
        } catch (Exception e) {
            Logger.error(String.format("Failed to parse outgoing date to microsoft time"));
        }
    
        return dateString;
    }    	
}
