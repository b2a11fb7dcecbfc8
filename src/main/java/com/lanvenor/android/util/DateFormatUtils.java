package com.lanvenor.android.util;

import android.content.res.Resources;

import com.lanvenor.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Day labels for lists grouped by day.
 */
public final class DateFormatUtils {

	private static final String DAY_PATTERN = "yyyy-MM-dd";

	private DateFormatUtils() {
	}

	/**
	 * The local day of timestamp as "yyyy-MM-dd".
	 */
	public static String toDateString(long timestamp) {
		return new SimpleDateFormat(DAY_PATTERN, Locale.ROOT).format(new Date(timestamp));
	}

	/**
	 * The label of a day given as "yyyy-MM-dd": "Today", "Yesterday", else the date in the
	 * device's medium format.
	 */
	public static String formatDayLabel(String day, Resources resources) {
		Calendar calendar = Calendar.getInstance();
		if (day.equals(toDateString(calendar.getTimeInMillis()))) {
			return resources.getString(R.string.date_today);
		}
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(toDateString(calendar.getTimeInMillis()))) {
			return resources.getString(R.string.date_yesterday);
		}
		try {
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDateFormat(DAY_PATTERN, Locale.ROOT).parse(day));
		} catch (ParseException e) {
			return day;
		}
	}
}
