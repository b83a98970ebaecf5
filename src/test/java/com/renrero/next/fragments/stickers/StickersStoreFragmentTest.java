/*
 * Exercises the sticker store screens opened through StickerFeatures' navigator, on a tablet-sized
 * configuration set by the Config qualifiers. Each test starts from a plain activity, catches the
 * started Intent with StickersDetailsFragmentTest.nextStarted and builds a TabletDialogActivity
 * from it. The helpers find the first RecyclerView in a view tree, force a list through measure
 * and layout so it creates rows without a window, and poll a condition while idling the main
 * looper. The first test walks the catalogue's tabs, takes a free pack and clicks a banner. The
 * second marks a pack purchased on the server, reloads the store, opens one's packs and turns Cats
 * off.
 */
package com.renrero.next.fragments.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.api.store.StoreGetStickerStockItem;
import com.vk.stickers.StickerStore;
import com.vk.stickers.bridge.StickerFeatures;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The sticker store opens on the server's catalogue, a tab a section, and takes a free pack; one's
 * packs, opened from the keyboard, turn a pack off on the server.
 */
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class StickersStoreFragmentTest extends ApiServerTest {

    @After
    public void clearStore() {
        // StickerStore is shared across tests; clearing it keeps a pack taken or reloaded here out
        // of the next test.
        StickerStore.getInstance().clear();
    }

    /**
     * Checks the condition up to 200 times, 25 ms apart (about 5 seconds), idling the main looper
     * between checks. It then asserts the condition once more, so a timeout fails here.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /**
     * Depth-first search returning the first RecyclerView, which is the view itself if it is one;
     * a view that is not a ViewGroup ends the loop at once and yields null.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView)
            return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Without an attached window the list never lays out, so it is given an exact 760 by 1200
        // pixel size; only then does it bind rows and count them as children. Because it is called
        // inside the poll, it lays the list out again on every check, so items that arrive later
        // also become child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 760, 1200);
        return list;
    }

    private static TabletDialogActivity opened(Intent intent) throws Exception {
        // Fails with a plain assertion when nextStarted timed out and returned null, instead of
        // building an activity from no Intent.
        assertNotNull(intent);
        return Robolectric.buildActivity(TabletDialogActivity.class, intent).setup().get();
    }

    @Test
    public void theStoreShowsItsSectionsAndTakesAFreePack() throws Exception {
        signIn(1);
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The navigator is expected to start a TabletDialogActivity, which opened then builds.
        StickerFeatures.get().getNavigator().openStickerBatch(chat, Collections.singletonList(2));
        TabletDialogActivity store = opened(StickersDetailsFragmentTest.nextStarted(chat));

        ViewPager pager = store.findViewById(R.id.pager);
        // The pager's adapter may still be null while the catalogue loads; two pages are expected,
        // New then Free.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals("New", pager.getAdapter().getPageTitle(0));
        assertEquals("Free", pager.getAdapter().getPageTitle(1));

        // the new packs: Cats for free, Dogs for votes
        RecyclerView packs = list(pager.getChildAt(0));
        // Both items must be in the adapter and bound as child views before
        // findViewHolderForAdapterPosition can return a holder for position 0.
        await(() -> laidOut(packs).getAdapter().getItemCount() == 2 && packs.getChildCount() == 2);
        View cats = packs.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Cats", ((TextView) cats.findViewById(R.id.title)).getText().toString());
        cats.findViewById(R.id.sticker_button).performClick();
        // Success is read from the server: a fresh request for pack 101 must report it purchased.
        await(() -> new StoreGetStickerStockItem(101).executeBlocking().isPurchased());

        // the banner opens the free section
        ViewPager banners = store.findViewById(R.id.banners);
        // Banners load on their own; clicking the first one is expected to switch the main pager
        // to Free, index 1.
        await(() -> banners.getChildCount() > 0);
        banners.getChildAt(0).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void onesPacksFromTheKeyboardTurnAPackOff() throws Exception {
        signIn(1);
        // Marks stock item 1 purchased on the server and reloads the store, so one's packs include
        // it. The reload callback sets a one-element array because a lambda can only capture
        // effectively final variables.
        server.store().setPurchased(1, true);
        final boolean[] loaded = {false};
        StickerStore.getInstance().reload(() -> loaded[0] = true);
        await(() -> loaded[0]);

        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opening the store with the keyboard source is expected to show one's packs rather than
        // the catalogue.
        StickerFeatures.get().getNavigator().openStickerStore(chat, "keyboard");
        TabletDialogActivity mine = opened(StickersDetailsFragmentTest.nextStarted(chat));

        RecyclerView list = mine.findViewById(R.id.list);
        // the two settings, the header of the active packs and Cats
        // the two settings, the header of the active packs and Cats
        await(() -> laidOut(list).getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        // Cats is the fourth row, index 3.
        View cats = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Cats", ((TextView) cats.findViewById(R.id.title)).getText().toString());
        // The action asks for confirmation, and pressing the latest AlertDialog's positive button
        // sends it; the poll then waits until the server reports pack 101 inactive.
        cats.findViewById(R.id.action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !new StoreGetStickerStockItem(101).executeBlocking().isActive());
    }
}
