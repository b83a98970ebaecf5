/*
 * Rate-limits actions by using a pending main-looper message as a timer: tryThrottle answers true
 * while a message is pending, and otherwise schedules one for the throttle delay and answers
 * false. With a 500 ms delay, calls at 0, 100 and 600 ms return false, true and false.
 */
package com.vk.core.util;

import android.os.Handler;
import android.os.Looper;

public final class Throttler
{
	private long delayMillis;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public Throttler(long throttleMillis)
	{
		delayMillis = throttleMillis;
	}

	private synchronized void scheduleMessage(long delayMillis)
	{
		handler.sendEmptyMessageDelayed(0, delayMillis);
	}

	public final synchronized boolean tryThrottle()
	{
		boolean result;
		result = isPending();

		if (result)
			return true;

		schedule();

		return false;
	}

	public final synchronized boolean isPending()
	{
		return handler.hasMessages(0);
	}

	public final synchronized void schedule()
	{
		scheduleMessage(delayMillis);
	}
}
