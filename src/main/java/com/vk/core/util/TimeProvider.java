package com.vk.core.util;

/**
 * The current time, in a form that can be replaced where time is to stand still
 */
public class TimeProvider {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
