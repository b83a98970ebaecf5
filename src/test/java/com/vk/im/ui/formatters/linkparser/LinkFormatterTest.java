/*
 * Feeds one message through LinkFormatter.parse and checks each mark it places by position and by
 * span type, then checks that text with nothing to mark comes back as the very same object.
 */
package com.vk.im.ui.formatters.linkparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.text.Spanned;

import com.vk.im.ui.formatters.linkparser.spans.HashtagSpan;
import com.vk.im.ui.formatters.linkparser.spans.ProfileSpan;
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message's text with its links marked: mentions shown by name, mail before web addresses, long links shortened.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkFormatterTest {

    /**
     * Finds the first occurrence of part in the shown text and asserts that exactly one span of
     * the given type covers it, starting and ending exactly at its bounds; part is also the
     * failure message, so a miss names the text that was looked for.
     */
    private static <T> T span(Spanned text, String part, Class<T> type) {
        final int start = text.toString().indexOf(part);
        final T[] spans = text.getSpans(start, start + part.length(), type);
        assertEquals(part, 1, spans.length);
        assertEquals(start, text.getSpanStart(spans[0]));
        assertEquals(start + part.length(), text.getSpanEnd(spans[0]));
        return spans[0];
    }

    @Test
    public void marksEachKindOfLink() {
        // The result is cast to Spanned to read its spans; the plain case below shows that parse
        // can hand its input back unchanged, and a plain String would not be Spanned.
        final Spanned text = (Spanned) new LinkFormatter().parse(
                "[id2|Bob], write to bob@example.com #news or read example.com/a-very-long-address-of-a-page-here");
        // The "[id2|Bob]" markup is replaced by its display part "Bob", and the span keeps the
        // number after "id", 2, as the profile id.
        assertEquals(2, span(text, "Bob", ProfileSpan.class).getProfileId());
        // The address is matched as mail, so its URL carries the mailto: prefix instead of being
        // read as a web link to example.com.
        assertEquals("mailto:bob@example.com", span(text, "bob@example.com", UrlSpan.class).getUrl());
        assertEquals("#news", span(text, "#news", HashtagSpan.class).getHashtag());
        // 40 characters of the address are left, with an ellipsis
        assertEquals("example.com/a-very-long-address-of-a-page-here",
                span(text, "example.com/a-very-long-address-of-a-pag…", UrlSpan.class).getUrl());

        final String plain = "nothing to mark";
        // assertSame, not assertEquals: when there is no link, the input object itself is
        // returned.
        assertSame(plain, new LinkFormatter().parse(plain));
    }
}
