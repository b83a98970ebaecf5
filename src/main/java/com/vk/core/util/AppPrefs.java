/*
 * Typed getters and setters over two named preference groups through Preference: the default group
 * holds an article tooltip flag, an away token and the last doze on/off times, and the
 * notifications group holds the last notification time, a do-not-disturb end time and a running
 * notification id counter. Each setter writes under the key its getter reads.
 */
package com.vk.core.util;

import com.vk.core.preference.Preference;
import com.renrero.next.TimeUtils;

public final class AppPrefs
{

	public static boolean isArticleTooltipShown()
	{
		return Preference.getBoolean("default_prefs", "article_tooltip_shown");
	}

	public static void setLastNotificationTimestamp(long lastNotificationTimestamp)
	{
		Preference.putLong("notifications_prefs", "last_notification_timestamp", lastNotificationTimestamp);
	}

	public static void setDozeModeTimestamp(boolean mode)
	{
		String key;
		// true writes the on key and false the off key, each stamped with
		// TimeUtils.getServerTimeMillis().
		key = mode ? "doze_mode_on_ts" : "doze_mode_of_ts";

		Preference.putLong("default_prefs", key, TimeUtils.getServerTimeMillis());
	}

	public static String getAwayToken()
	{
		return Preference.getString("default_prefs", "get_away_token");
	}

	public static long getDozeModeOnTimestamp()
	{
		return Preference.getLong("default_prefs", "doze_mode_on_ts");
	}

	public static long getDozeModeOffTimestamp()
	{
		return Preference.getLong("default_prefs", "doze_mode_of_ts");
	}

	public static long getLastNotificationTimestamp()
	{
		return Preference.getLong("notifications_prefs", "last_notification_timestamp");
	}

	public static long getDndEnd()
	{
		return Preference.getLong("notifications_prefs", "dnd_end");
	}

	public static void setDndEnd(long dndEnd)
	{
		Preference.putLong("notifications_prefs", "dnd_end", dndEnd);
	}

	public static int nextNotificationId()
	{
		long lastId;
		lastId = Preference.getLong("notifications_prefs", "notifications_unique_id");

		long newId;
		newId = lastId + 1L;

		// A stored 0 is treated as 1, so the first id handed out is 1: stored 0 returns 1 and
		// saves 2, then stored 2 returns 2 and saves 3.
		if (lastId == 0L)
			lastId = newId;

		Preference.putLong("notifications_prefs", "notifications_unique_id", lastId + 1L);
		return (int) lastId;
	}

	public static void markArticleTooltipShown()
	{
		Preference.putBoolean("default_prefs", "article_tooltip_shown", true);
	}

}
