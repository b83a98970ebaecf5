/*
 * Writes the current access token into the WebView cookie store as a "remixat" cookie on the two
 * listed domains, and can blank that cookie or wipe every cookie. Each public method branches on
 * the API level: Lollipop and later call CookieManager directly, while older versions wrap the
 * same calls between CookieSyncManager startSync and stopSync. setAuthCookie reads the token from
 * the AuthManager singleton at call time, so it must run after that token is set.
 */
package com.renrero.next.utils;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renrero.next.auth.AuthManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class AuthCookies {
    private static final String[] DOMAINS = {".vk.com", "vk.me"};

    public static void setAuthCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        String accessToken = AuthManager.getInstance().getAccessToken();

        // The expiry is one day from now, formatted in the cookie date pattern in GMT; Locale.US
        // keeps the day and month names in English whatever the device locale.
        long alarmTimeout = TimeUnit.DAYS.toMillis(1);
        Date date = new Date(System.currentTimeMillis() + alarmTimeout);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expires = format.format(date);
        String cookieValue = "remixat=" + accessToken + "; expires=" + expires;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setCookieForDomains(cookieManager, cookieValue);
        } else {
            // Below Lollipop a CookieSyncManager instance has to exist for CookieManager changes
            // to be synced, so one is created and started around the writes.
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            setCookieForDomains(cookieManager, cookieValue);
            syncManager.stopSync();
        }
    }

    private static void setCookieForDomains(CookieManager cookieManager, String cookieValue) {
        for (String domain : DOMAINS) {
            cookieManager.setCookie(domain, cookieValue);
        }
    }

    public static void clearAuthCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Writing "remixat=" with no expires attribute replaces the stored value with an empty
            // session cookie, which removeSessionCookies then deletes; the null argument means no
            // completion callback.
            setCookieForDomains(cookieManager, "remixat=");
            cookieManager.removeSessionCookies(null);
        } else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            setCookieForDomains(cookieManager, "remixat=");
            cookieManager.removeSessionCookie();
            syncManager.stopSync();
        }
    }

    public static void clearAllCookies(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The null argument skips the completion callback, so removal may still be in progress
            // when this returns.
            cookieManager.removeAllCookies(null);
        } else {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
            syncManager.startSync();
            cookieManager.removeAllCookie();
            syncManager.stopSync();
        }
    }
}
