/*
 * Feeds sticker packs and recent and favorite lists into StickerListAdapter, then flattens its
 * items into a short string so the whole row order can be checked at once. The same flattening
 * checks that the favorites section is replaced on its own and dropped when empty. Fractions and
 * row indices are checked through the fast-scroll helpers. The chooser adapter's tabs and its
 * single selection are checked separately.
 */
package com.vk.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.stickers.items.RecyclerItem;
import com.vk.stickers.items.StickerBuyRecyclerItem;
import com.vk.stickers.items.StickerHeaderRecyclerItem;
import com.vk.stickers.items.StickerRecyclerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The stickers keyboard's rows: favorites, recent, then the user's packs and the packs on offer, each under
 * its header or buy row; the fast scroller lands on a section's start; its tabs follow the same order.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerListAdapterTest {

    /**
     * Only the id matters to these tests; every other field is null and the last flag is true.
     */
    private static StickerItem sticker(int id) {
        return new StickerItem(id, null, null, null, true);
    }

    /**
     * The purchased value fills two constructor arguments. The title is "Pack " plus the id, and
     * available decides whether an unpaid pack is still offered.
     */
    private static StickerStockItem pack(int id, boolean purchased, boolean available, StickerItem... stickers) {
        return new StickerStockItem(id, "Pack " + id, null, null, purchased, purchased, false, false, 0, "Free", null,
                null, null, null, Arrays.asList(stickers), 0, available);
    }

    /**
     * Each row becomes "h" plus the header's sticker id, "buy" plus the item id for a buy row, or
     * "s" plus the sticker id. Any other item type would fail the cast to StickerRecyclerItem.
     */
    private static String rows(StickerListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (RecyclerItem item : adapter.getItems()) {
            if (item instanceof StickerHeaderRecyclerItem) rows.add("h" + ((StickerHeaderRecyclerItem) item).getStickerId());
            else if (item instanceof StickerBuyRecyclerItem) rows.add("buy" + item.getId());
            else rows.add("s" + ((StickerRecyclerItem) item).getSticker().getId());
        }
        return String.join(" ", rows);
    }

    @Test
    public void sectionsFollowTheirOrderAndFavoritesAreReplacedInPlace() {
        StickerListAdapter adapter = new StickerListAdapter();
        // The second list is the recent one (sticker 12) and the third is the favorites (sticker
        // 11). The favorites section, h-3, comes before recent, h-1. Purchased pack 1 gets a
        // header, while unpaid pack 2 gets a buy row.
        adapter.setStickers(Arrays.asList(pack(1, true, true, sticker(11), sticker(12)), pack(2, false, true, sticker(21)),
                pack(3, false, false, sticker(31))), Collections.singletonList(sticker(12)), Collections.singletonList(sticker(11)));
        // An unpaid pack the store no longer offers is left out.
        assertEquals("h-3 s11 h-1 s12 h1 s11 s12 buy2 s21", rows(adapter));

        // Only the favorites section changes. Its stickers 21 and 12 appear in the order given,
        // and every row below stays as it was.
        adapter.setFavoriteStickers(Arrays.asList(sticker(21), sticker(12)));
        assertEquals("h-3 s21 s12 h-1 s12 h1 s11 s12 buy2 s21", rows(adapter));
        // An empty list removes the favorites header too, rather than leaving it with no stickers
        // under it.
        adapter.setFavoriteStickers(Collections.<StickerItem>emptyList());
        assertEquals("h-1 s12 h1 s11 s12 buy2 s21", rows(adapter));
        assertFalse(adapter.hasFavorites());
    }

    @Test
    public void fastScrollLandsOnASectionStart() {
        StickerListAdapter adapter = new StickerListAdapter();
        // Pack 1 has three stickers and pack 2 has two, so there are seven rows with the buy row
        // at index 4.
        adapter.setStickers(Arrays.asList(pack(1, true, true, sticker(11), sticker(12), sticker(13)), pack(2, false, true, sticker(21), sticker(22))),
                Collections.<StickerItem>emptyList(), Collections.<StickerItem>emptyList());
        // h1 s11 s12 s13 buy2 s21 s22: 0.5 is row 3, inside the first pack; 1.0 is the last row, in the second.
        assertEquals(0, adapter.getPositionForFraction(0.5f));
        // Index 4 is the second section's buy row, the start of the section that holds the last
        // row.
        assertEquals(4, adapter.getPositionForFraction(1f));
        // Row 6, the last sticker of the second pack, maps to selectable position 2 rather than to
        // its own row index.
        assertEquals(2, adapter.getSelectablePosition(6));
    }

    @Test
    public void tabsRunRecentThenPacksThenSettingsAndOneIsSelected() {
        // Both callbacks are empty because this test only checks the items and the selection.
        StickerChooserAdapter tabs = new StickerChooserAdapter(RuntimeEnvironment.getApplication(), new StickerChooserAdapter.ChooserListener() {
            @Override
            public void onStickerChosen(int stickerId) {
            }

            @Override
            public void onSettingsClicked() {
            }
        });
        // Two purchased packs with no stickers produce four tabs: one before the packs, one for
        // each pack, and one after them.
        tabs.updateItems(Arrays.asList(pack(1, true, true), pack(2, true, true)), true, false);
        assertEquals(4, tabs.getItemCount());
        // Sticker id -1 marks the leading tab and -2 the trailing one. Before any selection is
        // made, the selected id is -1.
        assertEquals(-1, tabs.getItem(0).getStickerId());
        assertEquals(-2, tabs.getItem(3).getStickerId());
        assertEquals(-1, tabs.getSelectedItemId());

        // Selecting 2 and then 1 clears the earlier choice, so only the tab for pack 1 reports
        // itself as selected.
        tabs.setSelectedId(2);
        tabs.setSelectedId(1);
        assertEquals(1, tabs.getSelectedItemId());
        assertTrue(tabs.getItem(1).getSelected());
        assertFalse(tabs.getItem(2).getSelected());
    }
}
