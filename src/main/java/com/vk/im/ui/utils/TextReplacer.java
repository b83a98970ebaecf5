package com.vk.im.ui.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.List;

public final class TextReplacer {

    public static final class Replacement {
        /**
         * Source string to replace
         */
        public String source;
        /**
         * String to insert in corresponding source's place
         */
        @SuppressWarnings("WeakerAccess")
        public String target;
        /**
         * Spans to apply for corresponding replacement's target string
         */
        public List<?> spans;
    }

    /**
     * Spans are set inclusive at both edges, so text inserted at either edge extends them. A
     * Spannable source is modified in place; any other source is copied. An empty span list
     * returns the source untouched.
     */
    private static CharSequence applySpans(CharSequence source, int start, int end, List<?> spans) {
        if (spans.size() > 0) {
            Spannable spannable;
            if (source instanceof Spannable) {
                spannable = (Spannable) source;
            } else {
                spannable = new SpannableStringBuilder(source);
            }
            for (int i = 0; i < spans.size(); i++) {
                spannable.setSpan(spans.get(i), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            return spannable;
        } else {
            return source;
        }
    }

    /**
     * Each position is taken in the text as already changed by the earlier replacements, not in
     * the original source, and moved by the later ones.
     */
    public CharSequence replaceLinks(String source, List<Replacement> replacements) {
        // 1. get source replaced
        SpannableStringBuilder result;
        int innerModifiedSourcePositions[] = new int[replacements.size()];
        {
            String modifiedSource = source;
            for (int i = 0; i < replacements.size(); i++) {
                Replacement replacement = replacements.get(i);
                innerModifiedSourcePositions[i] = modifiedSource.indexOf(replacement.source);
                if (innerModifiedSourcePositions[i] >= 0) {
                    // Earlier positions move by what this replacement changes before them.
                    for (int j = 0; j < i; j++) {
                        if (innerModifiedSourcePositions[j] >= 0) {
                            innerModifiedSourcePositions[j] = modifiedSource.substring(0, innerModifiedSourcePositions[j]).replace(replacement.source, replacement.target).length();
                        }
                    }
                    // replace() swaps every occurrence, but spans go only on the first one, at the
                    // recorded position.
                    modifiedSource = modifiedSource.replace(replacement.source, replacement.target);
                }
            }
            result = new SpannableStringBuilder(modifiedSource);
        }
        // 2. set spans
        for (int i = 0; i < replacements.size(); i++) {
            Replacement replacement = replacements.get(i);
            // A source that was not found gets no spans.
            if (innerModifiedSourcePositions[i] < 0) {
                continue;
            }
            // The cast holds because result is a Spannable, so applySpans returns the same
            // builder.
            result = (SpannableStringBuilder) applySpans(result, innerModifiedSourcePositions[i], innerModifiedSourcePositions[i] + replacement.target.length(), replacement.spans);
        }
        return result;
    }
}
