/*
 * Keeps an estimate of how far the device clock is from the server clock and, when they differ by
 * over half an hour, a fixed-offset zone used to read server time; it also turns Unix timestamps
 * in seconds into relative or calendar labels. syncServerTime asks the server for its time and
 * passes it through setServerTimeOffset to applyTimeZone, which stores both values in volatile
 * statics and in preferences. The static block reloads them when the class loads. The formatters
 * read server time through getServerTimeSeconds and getServerCalendar, so they follow whatever
 * offset was applied last.
 */
package com.renrero.next;

import android.content.Context;
import android.content.res.Resources;

import com.vk.api.base.ApiCallback;
import com.vk.api.base.ApiRequest;
import com.vk.core.preference.Preference;
import com.vk.core.util.AppContextHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.utils.L;

import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public final class TimeUtils {
	/**
	 * Local seconds minus server seconds; positive when the device clock runs ahead.
	 */
	private static volatile int timeDiff;
	/**
	 * Null means the device default zone is used; otherwise this is a fixed offset with no
	 * daylight rules.
	 */
	private static volatile TimeZone customTimeZone;
	/**
	 * timeZone is in hours and may be fractional: 5.5 gives a raw offset of 19800000 ms and the
	 * name "Custom 5:30". Zero clears the custom zone. Both values are also written to preferences
	 * on every call, including the one from the static block.
	 */
	private static void applyTimeZone(float timeZone, int diff){
		if(timeZone == 0)
			customTimeZone = null;
		else
			customTimeZone = new SimpleTimeZone(((int)(3600f * timeZone * 1000f)), String.format(Locale.ENGLISH, "Custom %d:%02d", (int)timeZone, (int)(60 * (float)timeZone % 60)));
		timeDiff = diff;
		Preference.getDefaultPrefs().edit().putFloat("custom_timezone", timeZone).putInt("time_diff", diff).apply();
	}
	public static int getServerTimeOffset() {
		// Negated so the result is server seconds minus local seconds.
		return -timeDiff;
	}
	static {
		// Reapplies the last stored values at class load; with nothing stored both default to 0,
		// which means no custom zone and no offset.
		float timeZone = Preference.getDefaultPrefs().getFloat("custom_timezone", 0);
		int diff = Preference.getDefaultPrefs().getInt("time_diff", 0);
		applyTimeZone(timeZone, diff);
	}
	/**
	 * Lengths of the time units in milliseconds, from seconds up to years.
	 */
	public static final long[] timeUnits = new long[]{
			1000, //Secs
			1000 * 60, // Minutes
			1000 * 60 * 60, // Hour
			1000 * 60 * 60 * 24, // Day
			1000 * 60 * 60 * 24 * 7, // Week
			1000L * 60L * 60L * 24L * 30L, // Month
			1000L * 60 * 60 * 24 * 365
	};

	/**
	 * verboseMonth is false, so dates in the current year use full month names.
	 */
	public static String formatDate(int time) {
		return formatDateTime(time, false);
	}


	public static String formatTimeAgo(int time, Resources res) {
		// Seconds elapsed by server time; negative for timestamps in the future.
		int diff = getServerTimeSeconds() - time;
		// At four hours or more, or in the future, a calendar date replaces the relative text.
		// Otherwise whole units are truncated, so 7300 seconds gives 2 hours; 11 to 59 seconds are
		// shown as seconds, and 10 or fewer as now.
		if (diff >= 14400 || diff < 0)
			return formatShortDate(time, false, true);
		else if (diff >= 3600)
			return res.getString(R.string.date_ago_hour_compact, diff / 3600);
		else if (diff >= 60)
			return res.getString(R.string.date_ago_minute_compact, diff / 60);
		else if (diff > 10)
			return res.getString(R.string.date_ago_second_compact, diff);
		else
			return res.getString(R.string.date_ago_now);
	}
	/**
	 * Gives tomorrow, today or yesterday, or else a day and month plus the year when it differs
	 * from the current one, always followed by the time as H:MM. Minutes are zero padded and hours
	 * are not, as in 9:05.
	 */
	public static String formatDateTime(int time, boolean verboseMonth) {
		Resources r = AppContextHolder.context.getResources();
		long ms = (long) time * 1000;
		Calendar today = getServerCalendar();
		int year = today.get(Calendar.YEAR);
		// Truncating the same calendar to midnight yields the start of the current day; each
		// neighbouring day is taken as one fixed 24-hour span from it.
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long dayStart = today.getTimeInMillis();
		long tomorrowStart = dayStart + 24 * 60 * 60 * 1000L;
		long yesterdayStart = dayStart - 24 * 60 * 60 * 1000L;
		// The calendar is reused to read the fields of the target time, so the current year has to
		// be saved before this.
		today.setTimeInMillis(ms);
		if (ms >= tomorrowStart && ms < tomorrowStart + 24 * 60 * 60 * 1000L) {
			// One o'clock gets its own at-string, separate from every other hour.
			return String.format(Locale.ENGLISH, "%s %s %d:%02d",
					r.getString(R.string.tomorrow),
					r.getString(today.get(Calendar.HOUR_OF_DAY) == 1 ? R.string.date_at_1am : R.string.date_at),
					today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
		} else if (ms >= dayStart && ms < tomorrowStart) {
			return String.format(Locale.ENGLISH, "%s %s %d:%02d",
					r.getString(R.string.today),
					r.getString(today.get(Calendar.HOUR_OF_DAY) == 1 ? R.string.date_at_1am : R.string.date_at),
					today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
		} else if (ms >= yesterdayStart && ms < dayStart) {
			return String.format(Locale.ENGLISH, "%s %s %d:%02d",
					r.getString(R.string.yesterday),
					r.getString(today.get(Calendar.HOUR_OF_DAY) == 1 ? R.string.date_at_1am : R.string.date_at),
					today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
		} else {
			String date;
			// Other years always use short month names; within the year, verboseMonth true picks
			// months_short and false picks months_full. Math.min keeps the month index at most 11.
			if (today.get(Calendar.YEAR) != year)
				date = r.getString(R.string.date_format_day_month_year, today.get(Calendar.DAY_OF_MONTH), r.getStringArray(R.array.months_short)[Math.min(today.get(Calendar.MONTH), 11)], today.get(Calendar.YEAR));
			else
				date = r.getString(R.string.date_format_day_month, today.get(Calendar.DAY_OF_MONTH), r.getStringArray(verboseMonth ? R.array.months_short : R.array.months_full)[Math.min(today.get(Calendar.MONTH), 11)]);
			date += String.format(Locale.ENGLISH, " %s %d:%02d",
					r.getString(today.get(Calendar.HOUR_OF_DAY) == 1 ? R.string.date_at_1am : R.string.date_at),
					today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
			return date;
		}
	}

	/**
	 * Any time from the start of today on, future ones included, gives the word today when
	 * timeIfToday is true, or only H:MM when it is false. Yesterday gives its word, and older
	 * times give a date without a time.
	 */
	public static String formatShortDate(int time, boolean timeIfToday, boolean verboseMonth) {
		Resources r = AppContextHolder.context.getResources();
		long ms = (long) time * 1000;
		Calendar today = getServerCalendar();
		int year = today.get(Calendar.YEAR);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long dayStart = today.getTimeInMillis();
		long yesterdayStart = dayStart - 24 * 60 * 60 * 1000L;
		today.setTimeInMillis(ms);
		if (ms >= dayStart) {
			if (timeIfToday) {
				return r.getString(R.string.today);
			} else {
				return String.format(Locale.ENGLISH, "%d:%02d",
						today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));
			}
		} else if (ms >= yesterdayStart && ms < dayStart) {
			return r.getString(R.string.yesterday);
		} else {
			String date;
			// timeIfToday also forces the year into the date, even within the current year.
			if (today.get(Calendar.YEAR) != year || timeIfToday)
				date = r.getString(R.string.date_format_day_month_year, today.get(Calendar.DAY_OF_MONTH), r.getStringArray(verboseMonth ? R.array.months_short : R.array.months_full)[Math.min(today.get(Calendar.MONTH), 11)], today.get(Calendar.YEAR));
			else
				date = r.getString(R.string.date_format_day_month, today.get(Calendar.DAY_OF_MONTH), r.getStringArray(verboseMonth ? R.array.months_short : R.array.months_full)[Math.min(today.get(Calendar.MONTH), 11)]);
			return date;
		}
	}

	/**
	 * Uses the same day buckets as formatDateTime but returns only the label, with no time of day;
	 * other-year dates use short month names and same-year dates full names.
	 */
	public static String formatDayLabel(int time) {
		Resources r = AppContextHolder.context.getResources();
		long ms = (long) time * 1000;
		Calendar today = getServerCalendar();
		int year = today.get(Calendar.YEAR);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long dayStart = today.getTimeInMillis();
		long tomorrowStart = dayStart + 24 * 60 * 60 * 1000L;
		long yesterdayStart = dayStart - 24 * 60 * 60 * 1000L;
		today.setTimeInMillis(ms);
		if (ms >= tomorrowStart && ms < tomorrowStart + 24 * 60 * 60 * 1000L) {
			return r.getString(R.string.tomorrow);
		} else if (ms >= dayStart && ms < tomorrowStart) {
			return r.getString(R.string.today);
		} else if (ms >= yesterdayStart && ms < dayStart) {
			return r.getString(R.string.yesterday);
		} else if (today.get(Calendar.YEAR) != year) {
			return r.getString(R.string.date_format_day_month_year, today.get(Calendar.DAY_OF_MONTH), r.getStringArray(R.array.months_short)[Math.min(today.get(Calendar.MONTH), 11)], today.get(Calendar.YEAR));
		} else {
			return r.getString(R.string.date_format_day_month, today.get(Calendar.DAY_OF_MONTH), r.getStringArray(R.array.months_full)[Math.min(today.get(Calendar.MONTH), 11)]);
		}
	}

	/**
	 * The argument is read as seconds and turned into elapsed milliseconds against the local
	 * clock, not server time. Units are scanned from year down to second and the first one
	 * strictly exceeded wins, so 3 days and 5 hours gives 3 followed by periods[3]. The string
	 * array must hold at least seven suffixes. Under one second gives 0 with the seconds suffix.
	 */
	public static String formatElapsedShort(long ms, Context context) {
		String[] periods = context.getResources().getStringArray(R.array.short_time);
		ms = System.currentTimeMillis() - ms * 1000;
		int range = timeUnits.length - 1;
		while (range >= 0) {
			if (ms > timeUnits[range]) {
				// From five years up, the count plus 1970 is returned as a bare number instead of
				// a count with a suffix.
				if (range == timeUnits.length - 1 && ms / timeUnits[range] >= 5) {
					return String.valueOf(ms / timeUnits[range] + 1970);
				} else {
					return ms / timeUnits[range] + periods[range];
				}
			}
			range--;
		}
		return "0" + periods[0];
	}

	public static int getServerTimeSeconds() {
		// The seconds value is cast to int before the offset is subtracted.
		return ((int) (System.currentTimeMillis() / 1000)) - timeDiff;
	}

	/**
	 * With a custom zone, the calendar is set to server time in that zone. Otherwise it is the
	 * default calendar at the device clock, without timeDiff.
	 */
	public static Calendar getServerCalendar() {
		if (customTimeZone != null) {
			Calendar cal = Calendar.getInstance(customTimeZone);
			cal.setTimeInMillis(getServerTimeSeconds() * 1000L);
			return cal;
		}
		return Calendar.getInstance();
	}

	public static long getServerTimeMillis() {
		return getServerTimeSeconds() * 1000L;
	}

	/**
	 * Hours are not counted but picked from three fixed entries: 1 hour, 2 hours, and 3 hours or
	 * more map to indexes 0, 1 and 2 of date_ago_hrs. Minutes and seconds use plural forms with
	 * the count as the argument.
	 */
	public static String formatTimeAgoDetailed(int time, Resources res) {
		int diff = getServerTimeSeconds() - time;
		if (diff >= 14400 || diff < 0)
			return formatDateTime(time, false);
		else if (diff >= 3600 * 3)
			return res.getStringArray(R.array.date_ago_hrs)[2];
		else if (diff >= 3600 * 2)
			return res.getStringArray(R.array.date_ago_hrs)[1];
		else if (diff >= 3600)
			return res.getStringArray(R.array.date_ago_hrs)[0];
		else if (diff >= 60)
			return res.getQuantityString(R.plurals.date_ago_mins, diff / 60, diff / 60);
		else if (diff > 10)
			try{
				// Any failure while formatting the seconds plural falls back to the now string.
				return res.getQuantityString(R.plurals.date_ago_secs, diff, diff);
			} catch (Exception E){
				return res.getString(R.string.date_ago_now);
			}
		else
			return res.getString(R.string.date_ago_now);
	}
	/**
	 * Same output as formatTimeAgoDetailed, except that a failure while formatting the seconds
	 * plural is thrown to the caller.
	 */
	public static String formatTimeAgoSimple(int time, Resources res) {
		int diff = getServerTimeSeconds() - time;
		if (diff >= 14400 || diff < 0)
			return formatDateTime(time, false);
		else if (diff >= 3600 * 3)
			return res.getStringArray(R.array.date_ago_hrs)[2];
		else if (diff >= 3600 * 2)
			return res.getStringArray(R.array.date_ago_hrs)[1];
		else if (diff >= 3600)
			return res.getStringArray(R.array.date_ago_hrs)[0];
		else if (diff >= 60)
			return res.getQuantityString(R.plurals.date_ago_mins, diff / 60, diff / 60);
		else if (diff > 10)
			return res.getQuantityString(R.plurals.date_ago_secs, diff, diff);
		else
			return res.getString(R.string.date_ago_now);
	}


	/**
	 * time is the server clock in seconds. A skew of up to 1800 seconds is kept only as timeDiff,
	 * with no custom zone. Above that, the skew is rounded to whole hours and added to the device
	 * zone offset: a device at UTC+3 running 7200 seconds ahead gives 2 + 3, a custom zone of +5.
	 */
	static void setServerTimeOffset(int time) {
		int localTs = (int) (System.currentTimeMillis() / 1000);
		int diff = localTs - time;
		if (Math.abs(time - localTs) > 1800) {
			float tz = Math.round((float) diff / 3600f) + (float) TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000f / 3600f;
			applyTimeZone(tz, diff);
			L.logInfo("vk", "Using custom timezone with offset " + tz);
		} else {
			applyTimeZone(0, diff);
		}
	}

	/**
	 * Errors are ignored and leave the stored offset as it was; the response field of the reply
	 * holds the server time in seconds.
	 */
	static void syncServerTime() {
		final long t0 = System.currentTimeMillis();
		new ApiRequest<>("getServerTime")
				.buildCall(new ApiCallback() {
					@Override
					public final void onError(VKApiExecutionException ex) {
					}

					@Override
					public final void onSuccess(Object resp) {
						JSONObject jsonObject = (JSONObject) resp;
						try {
							// half of the round trip, in seconds
							int latency = Math.round((System.currentTimeMillis() - t0) / 2000f);
							// A 3000 ms round trip gives 1.5, which rounds to 2 seconds added to
							// the server value.
							setServerTimeOffset(jsonObject.getInt("response") + latency);
						} catch (JSONException ignored) {
						}
					}
				}).exec();
	}
}
