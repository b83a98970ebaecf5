package com.vk.im.ui.formatters.linkparser;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * The address patterns links are found by: Android's own web address and e-mail patterns
 */
public final class LinkPatterns {
    public static final Pattern URL = Patterns.WEB_URL;
    public static final Pattern EMAIL = Patterns.EMAIL_ADDRESS;

    private LinkPatterns() {
    }
}
