/*
 * Text checks: whether a position falls inside an existing span, whether a character occurs, how
 * many ASCII digits appear, and a substring search that works on any CharSequence without turning
 * it into a String.
 */
package com.vk.im.ui.formatters.linkparser;

import android.text.Spannable;

public final class LinkParserUtils {

        private LinkParserUtils() {
        }

        public static boolean hasSpanAt(Spannable span, int start, int end) {
            if (span.length() == 0) {
                return false;
            }
            for (Object object : span.getSpans(0, span.length(), Object.class)) {
                int objectSpanStart = span.getSpanStart(object);
                // getSpanEnd is exclusive, so one is subtracted to get the last covered index. A
                // span set over 2..5 covers indices 2 to 4, so start 4 matches but start 5 with
                // end 7 does not. Only the two endpoints are tested, not the range between them.
                int objectSpanEnd = span.getSpanEnd(object) - 1;
                if ((objectSpanStart <= start && objectSpanEnd >= start) ||
                        (objectSpanStart <= end && objectSpanEnd >= end)) {
                    return true;
                }
            }
            return false;
        }

        public static boolean containsChar(CharSequence text, char character) {
            if (text.length() == 0) {
                return false;
            }
            for (int i = 0, len = text.length(); i < len; i++) {
                if (text.charAt(i) == character) {
                    return true;
                }
            }
            return false;
        }

        public static int countDigits(CharSequence text) {
            if (text.length() == 0) {
                return 0;
            }
            int digits = 0;
            for (int i = 0, len = text.length(); i < len; i++) {
                final char character = text.charAt(i);
                // Only ASCII 0 to 9 count; other Unicode digits are skipped.
                if ('0' <= character && character <= '9') {
                    digits++;
                }
            }
            return digits;
        }

        public static boolean containsSubstring(CharSequence source, CharSequence stringToFind) {
            if (source.length() == 0 || stringToFind.length() == 0) {
                return false;
            }
            if (stringToFind.length() > source.length()) {
                return false;
            }
            char firstCharFind = stringToFind.charAt(0);
            int maxPos = source.length() - stringToFind.length();
            for (int i = 0; i <= maxPos; i++) {
                // When the current char is not the pattern's first char, the while skips ahead to
                // the next one. If none remains, i ends past maxPos and the check below ends the
                // search.
                if (source.charAt(i) != firstCharFind) {
                    while (++i <= maxPos && source.charAt(i) != firstCharFind) ;
                }
                if (i <= maxPos) {
                    int j = i + 1;
                    int end = j + stringToFind.length() - 1;
                    // Compares the pattern from its second char on. For source abcab and pattern
                    // ab, i is 0 and j runs from 1 to end 2; reaching end means every char
                    // matched.
                    for (int k = 1; j < end && source.charAt(j) == stringToFind.charAt(k); k++, j++) ;
                    if (j == end) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
