/*
 * Stand-in for the myTarget ad SDK (not served by a registry; the ad service is not rebuilt): the
 * targeting parameters an ad request carries (the user's id and named custom values).
 */
package com.my.target.common;

import java.util.HashMap;
import java.util.Map;

public final class b {
    private String userId;
    private final Map<String, String> custom = new HashMap<>();

    public void a(String userId) {
        this.userId = userId;
    }

    public void b(String key, String value) {
        custom.put(key, value);
    }
}
