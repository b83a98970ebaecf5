/*
 * Converts an Online presence value into an integer code for callers, with 0 as the default.
 */
package com.renrero.next.im.bridge;

import com.vk.im.engine.models.Online;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class OnlineStatusMapper {
    public static final OnlineStatusMapper INSTANCE;
    private static final Map<Online, Integer> onlineTypeIds;

    private OnlineStatusMapper() {
    }

    static {
        INSTANCE = new OnlineStatusMapper();
        // The map is built once at class load. Online.MOBILE maps to 3 and Online.WEB maps to 1.
        onlineTypeIds = MapsKt.mapOf(TuplesKt.to(Online.NONE, 0), TuplesKt.to(Online.MOBILE, 3), TuplesKt.to(Online.VK_MOBILE, 4), TuplesKt.to(Online.WEB, 1));
    }

    public static final int getOnlineCode(final Online online) {
        Integer code;
        if ((code = OnlineStatusMapper.onlineTypeIds.get(online)) == null) {
            // Any Online value without an entry falls back to 0, the same code as Online.NONE.
            code = 0;
        }
        return code;
    }
}
