/*
 * Records a start time from SystemClock.elapsedRealtime, which does not jump when wall-clock time
 * is changed; start returns the logger for chaining.
 */
package com.vk.core.util;

import android.os.SystemClock;

import java.util.HashMap;

public final class TimeLogger
{
	private final HashMap<String, Long> timings;

	private final String name;

	private long startTime;

	public TimeLogger()
	{
		this("TimeLogger");
	}

	private TimeLogger(String name)
	{
		timings = new HashMap<String, Long>();
		this.name = name;
	}

	public final TimeLogger start()
	{
		startTime = SystemClock.elapsedRealtime();
		return this;
	}
}
