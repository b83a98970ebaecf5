/*
 * Process-wide static settings for the dto layer. configure stores a debug flag and a Host that
 * supplies a context, density, screen width, dp conversion and privacy rule parsing. Until
 * configure runs, host is null and debug is false.
 */
package com.vk.dto;

import android.content.Context;

import com.renrero.next.data.PrivacySetting;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class DtoEnvironment {
    public static Host host;
    public static boolean debug;

    public static void configure(Host h, boolean debug) {
        DtoEnvironment.debug = debug;
        host = h;
    }

    public interface Host {
        Context getContext();

        int dpToPx(float f);

        float getDensity();

        int getScreenWidth();

        List<PrivacySetting.PrivacyRule> parsePrivacyRules(JSONObject obj) throws JSONException;
    }
}
