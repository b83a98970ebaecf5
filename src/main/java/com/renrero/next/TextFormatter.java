package com.renrero.next;

import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import com.renrero.next.data.PostInteract;
import com.vk.core.ui.Font;

import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the markup of posts, comments and profiles into clickable text: a mention written
 * "[id1|Anna]", "[club2|Travel]" or "[https://example.com|a page]" shows only its name, and web
 * addresses, mail addresses and hashtags become links (LinkSpan). Which of them are made is set
 * by the flags; text that already holds links keeps them.
 */
public final class TextFormatter {
    public static final int LINKS = 1;
    public static final int MENTIONS = 2;
    public static final int EMAILS = 4;
    public static final int HASHTAGS = 8;
    public static final int ALL = LINKS | MENTIONS | EMAILS | HASHTAGS;

    private static final Pattern MENTION = Pattern.compile("\\[((?:id|club|public|event)\\d+|https?://[^|\\]]+)\\|([^\\]]+)\\]");
    private static final Pattern HASHTAG = Pattern.compile("(?<![\\p{L}\\p{N}_#])#[\\p{L}\\p{N}_]+");

    private TextFormatter() {
    }

    public static CharSequence format(CharSequence text) {
        return format(text, ALL);
    }

    public static CharSequence format(CharSequence text, int flags) {
        return format(text, flags, null, true);
    }

    /**
     * A post's text: without links of its own (hasLinks false) no web address in it is made a
     * link. A tap on a link is tracked on the post's interact.
     */
    public static CharSequence format(CharSequence text, int flags, @Nullable PostInteract interact, boolean hasLinks) {
        if (text == null)
            return "";
        SpannableStringBuilder out = new SpannableStringBuilder(text);
        if ((flags & MENTIONS) != 0) {
            Matcher m = MENTION.matcher(out);
            int from = 0;
            while (m.find(from)) {
                String link = m.group(1);
                String name = m.group(2);
                int start = m.start();
                out.replace(start, m.end(), name);
                out.setSpan(new LinkSpan(link, interact), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = start + name.length();
                m = MENTION.matcher(out);
            }
        }
        // Mail addresses first, so that the domain of one is not taken for a web address.
        if ((flags & EMAILS) != 0)
            addLinks(out, Patterns.EMAIL_ADDRESS, "mailto:", interact);
        if ((flags & LINKS) != 0 && hasLinks)
            addLinks(out, Patterns.WEB_URL, "", interact);
        if ((flags & HASHTAGS) != 0)
            addLinks(out, HASHTAG, "", interact);
        return out;
    }

    /**
     * The second pass of a text shown with its addresses made links: web and mail addresses that
     * are not links yet become ones; without linkify the text stays as it is.
     */
    public static CharSequence format(CharSequence text, boolean linkify) {
        return linkify ? format(text, LINKS | EMAILS) : text;
    }

    /**
     * Only the mentions: "[id5|Ann Lee] tagged you" shows "Ann Lee tagged you", the name a link.
     */
    public static CharSequence parseLinks(CharSequence text) {
        return format(text, MENTIONS);
    }

    /**
     * The text as it reads, without markup: mentions give their names.
     */
    public static String stripFormatting(String text) {
        return text == null ? "" : MENTION.matcher(text).replaceAll("$2");
    }

    /**
     * Styles text written with the app's own markup: "/m" opens a medium-weight part, "/cAARRGGBB" a
     * part in that colour, "/e" closes the part opened last; "//" is a plain slash (see escape).
     */
    public static CharSequence processString(String text) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        ArrayDeque<Object[]> open = new ArrayDeque<>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
            if (c == '/' && next == '/') {
                result.append('/');
                i += 2;
            } else if (c == '/' && next == 'm') {
                open.push(new Object[]{new Font.FontSpan(Font.Medium), result.length()});
                i += 2;
            } else if (c == '/' && next == 'c' && i + 10 <= text.length() && text.substring(i + 2, i + 10).matches("[0-9a-fA-F]{8}")) {
                open.push(new Object[]{new ForegroundColorSpan((int) Long.parseLong(text.substring(i + 2, i + 10), 16)), result.length()});
                i += 10;
            } else if (c == '/' && next == 'e' && !open.isEmpty()) {
                Object[] part = open.pop();
                result.setSpan(part[0], (Integer) part[1], result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                i += 2;
            } else {
                result.append(c);
                i++;
            }
        }
        return result;
    }

    /** Text to put into processString's markup as it reads: its slashes are doubled. */
    public static String escape(String text) {
        return text.replace("/", "//");
    }

    private static void addLinks(SpannableStringBuilder text, Pattern pattern, String scheme, @Nullable PostInteract interact) {
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            if (text.getSpans(m.start(), m.end(), LinkSpan.class).length > 0)
                continue;
            String found = m.group();
            String link = scheme.isEmpty() && pattern == Patterns.WEB_URL && !found.contains("://") ? "http://" + found : scheme + found;
            text.setSpan(new LinkSpan(link, interact), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
