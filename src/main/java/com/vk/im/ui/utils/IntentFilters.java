package com.vk.im.ui.utils;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The broadcasts the IM screens listen to.
 */
public final class IntentFilters {

    private IntentFilters() {
    }

    /**
     * The clock, the date or the time zone changed: shown times must be formatted again.
     */
    public static IntentFilter timeChange() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }
}
