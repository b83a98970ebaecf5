/*
 * Reports whether the default locale lays text out right to left; the locale is read afresh on
 * each call.
 */
package com.vk.core.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Layout direction of the current locale.
 */
public final class RtlUtils {

    private RtlUtils() {
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
