/*
 * Drives a WriteBar over a real RichEditText and records, through its listener, the last mention
 * query and whether the mention list counts as shown.
 */
package com.vk.im.ui.utils.writebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vk.im.engine.models.Member;
import com.vk.im.ui.views.RichEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "@" and a query before the cursor asks for members to mention; the one picked takes the query's place.
 */
@RunWith(RobolectricTestRunner.class)
public class WriteBarTest {

    /**
     * Last query passed to onMentionQuery; stays null until the first query arrives.
     */
    private String query;
    /**
     * What isMentionsShown reports back to the bar: set on a query, cleared when the bar closes
     * the mentions.
     */
    private boolean shown;

    @Test
    public void asksForMentionsAndInsertsThePickedOne() {
        final RichEditText edit = new RichEditText(RuntimeEnvironment.getApplication());
        final WriteBar bar = new WriteBar(edit, new WriteBarListener() {
            @Override
            public boolean onMentionQuery(String q) {
                query = q;
                shown = true;
                return true;
            }

            @Override
            public void onMentionsClosed() {
                shown = false;
            }

            @Override
            public boolean isMentionsShown() {
                return shown;
            }
        });
        // An "@" inside a word, as in "a@b", starts no query, so query stays null.
        edit.setText("hi a@b");
        edit.setSelection(edit.length());
        assertNull(query);

        // Here "@" follows a space and the cursor sits after "an", so the query is the text
        // between "@" and the cursor.
        edit.setText("hi @an");
        edit.setSelection(edit.length());
        assertEquals("an", query);

        // The picked member's markup replaces "@an", a space follows it, and the bar closes the
        // mention list through onMentionsClosed.
        bar.insertMention(Member.ofUser(2), "[id2|Anton]");
        assertEquals("hi [id2|Anton] ", edit.getText().toString());
        assertEquals(false, shown);
    }
}
