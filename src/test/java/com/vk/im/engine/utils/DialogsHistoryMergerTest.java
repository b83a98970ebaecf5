/*
 * Merges a cached dialog history with a newer page through DialogsHistoryMerger. It checks the
 * list, weights, expired ids and end flag that come out. It then checks that a page not marked as
 * joined to the cache is answered alone.
 */
package com.vk.im.engine.utils;

import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A newer page of the dialog list keeps the older dialogs below it once, with the old bottom of the history.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsHistoryMergerTest {

    private static Dialog dialog(int id, long weight) {
        final Dialog d = new Dialog(id);
        // Each list below is built with weights falling, newest first.
        d.setWeight(new Weight(weight));
        return d;
    }

    @Test
    public void aNewerPageKeepsTheOlderDialogsOnce() {
        final DialogsHistory old = new DialogsHistory();
        old.list.add(dialog(3, 30));
        old.list.add(dialog(2, 20));
        old.list.add(dialog(1, 10));
        old.expired.add(1);

        final DialogsHistory page = new DialogsHistory();
        page.list.add(dialog(4, 40));
        // Dialog 3 is also in the old history, with weight 30; the merged list must keep one copy,
        // with the page's 35.
        page.list.add(dialog(3, 35));
        page.hasHistoryBefore = true;
        page.hasHistoryBeforeCached = true;

        // Expected result, top to bottom: 4 (40), 3 (35), 2 (20), 1 (10), with id 1 still expired.
        final DialogsHistory merged = DialogsHistoryMerger.INSTANCE.mergeHistory(old, page, new Weight(40));
        assertEquals(4, merged.list.size());
        assertEquals(4, merged.list.get(0).getId());
        assertEquals(35, merged.list.get(1).getWeight().getValue());
        assertEquals(1, merged.list.get(3).getId());
        assertTrue(merged.expired.contains(1));
        assertFalse("the old bottom is the end of the history", merged.hasHistoryBefore);

        // The same old and page objects are merged again with only this flag changed, so the count
        // of 2 is the page's own two dialogs.
        page.hasHistoryBeforeCached = false;
        assertEquals("a page not joined to the cache stands alone", 2,
                DialogsHistoryMerger.INSTANCE.mergeHistory(old, page, new Weight(40)).list.size());
    }
}
