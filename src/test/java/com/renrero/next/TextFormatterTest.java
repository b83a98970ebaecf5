package com.renrero.next;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextFormatterTest {

    /**
     * Expects a Spanned, so text given back without spans fails with a ClassCastException.
     */
    private static String links(CharSequence text) {
        StringBuilder out = new StringBuilder();
        Spanned spanned = (Spanned) text;
        for (LinkSpan span : spanned.getSpans(0, spanned.length(), LinkSpan.class))
            out.append(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span))).append('=').append(span.getLink()).append(';');
        return out.toString();
    }

    @Test
    public void mentionsShowTheirNamesAndAddressesAndHashtagsBecomeLinks() {
        CharSequence text = TextFormatter.format("[id1|Anna] and [club2|Travel]: mail anna@example.com, see example.org #trip");
        assertEquals("Anna and Travel: mail anna@example.com, see example.org #trip", text.toString());
        // Here getSpans returns the spans in text order, which the expected string relies on.
        assertEquals("Anna=id1;Travel=club2;anna@example.com=mailto:anna@example.com;example.org=http://example.org;#trip=#trip;", links(text));
    }

    @Test
    public void flagsChooseTheLinksAndASecondPassKeepsTheFirst() {
        CharSequence mentions = TextFormatter.format("[id1|Anna] at example.org", TextFormatter.MENTIONS);
        assertEquals("Anna=id1;", links(mentions));
        // A second pass with true over the mentions-only text keeps Anna's id1 span and adds the
        // web link. stripFormatting instead gives plain text with mentions reduced to their names.
        assertEquals("Anna=id1;example.org=http://example.org;", links(TextFormatter.format(mentions, true)));
        assertEquals("Anna at example.org", TextFormatter.stripFormatting("[id1|Anna] at example.org"));
    }
}
