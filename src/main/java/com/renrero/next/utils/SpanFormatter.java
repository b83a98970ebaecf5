/*
 * Copies the format into a SpannableStringBuilder and rewrites placeholders in place, so spans in
 * the format and in CharSequence arguments carry into the result.
 */
package com.renrero.next.utils;

import android.text.SpannableStringBuilder;

/**
 * Replaces positional {@code %1$s} and {@code %1$,d} placeholders
 * like {@link String#format String.format}, but can take Spanned inputs.
 */
public final class SpanFormatter {

    private static char charAtOrSpace(SpannableStringBuilder s, int pos) {
        return pos >= 0 && pos < s.length() ? s.charAt(pos) : ' ';
    }

    private static SpannableStringBuilder replaceSpan(SpannableStringBuilder s, int start,
                                                      int end, Object replacement) {
        // Other arguments are inserted through toString, and null becomes empty text.
        if (replacement instanceof CharSequence)
            return s.replace(start, end, (CharSequence)replacement);
        else
            return s.replace(start, end, replacement == null ? "" : replacement.toString());
    }

    public static SpannableStringBuilder format(CharSequence fmt, Object... args) {
        SpannableStringBuilder out = new SpannableStringBuilder(fmt);

        int i = 0;
        while (i < out.length()) {
            int start = i;
            if (out.charAt(i++) != '%')
                continue;
            // Only one digit is read after %, so arguments 1 to 9 are reachable; "%1" gives index
            // 0.
            int index = charAtOrSpace(out, i) - '0' - 1;
            if (index < 0 || index >= args.length)
                continue;
            int length = out.length();
            if (charAtOrSpace(out, start + 3) == 's') {
                out = replaceSpan(out, start, start + 4, args[index]);
                // Example: in "Hi %1$s!" with "Bob", start is 3 and the 8-char text becomes 7
                // chars, so i = 3+4+7-8 = 6, just past "Bob".
                i = start + 4 + out.length() - length;
            } else if (charAtOrSpace(out, start + 3) == ',' && charAtOrSpace(out, start + 4) == 'd') {
                out = replaceSpan(out, start, start + 5, args[index]);
                i = start + 5 + out.length() - length;
            }
        }

        return out;
    }
}
