/*
 * Date helpers: one parses a string with a given pattern into a Calendar, and one formats the
 * current time as text.
 */
package br.com.qualevex.amip002.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtil {



	public static Calendar converterStringParaCalendar(String data, String formatoData) {

		Calendar c = null;
		try {
			// The English locale makes month and weekday names in the pattern parse as English
			// words on any device language.
			SimpleDateFormat sdf = new SimpleDateFormat(formatoData, Locale.ENGLISH);

			c = Calendar.getInstance();
			c.setTime(sdf.parse(data));
		} catch (ParseException e) {
			FirebaseCrashlytics.getInstance().log(e.getMessage());
		}

		// Null when parsing fails; the error message is only logged.
		return c;

	}


	public static String getCurrentTime() {
	    Calendar calendar = Calendar.getInstance();
        // HH is the 24-hour field while a adds the AM/PM marker, so 14:05 with an English locale
        // prints as "14:05 PM"; the device's default locale applies here.
        SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm a");
        return mdformat.format(calendar.getTime());
	}
}
