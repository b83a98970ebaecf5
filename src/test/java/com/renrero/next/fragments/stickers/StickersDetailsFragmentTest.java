/*
 * Checks that StickersDetailsFragment.fetchAndOpen fetches a sticker pack and opens its details in
 * a FragmentDialogActivity, and that a free pack can be taken there. Each test asks for a pack by
 * id from a plain activity and catches the Intent that call starts with nextStarted. It then
 * builds the dialog activity from that Intent by hand. The after-hook clears the StickerStore
 * singleton, so packs taken in one test do not carry into the next.
 */
package com.renrero.next.fragments.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.api.store.StoreGetStickerStockItem;
import com.vk.stickers.StickerStore;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * A sticker's pack is fetched from the server and its details screen opens in a dialog with the
 * pack's texts; a pack with a price offers it on its button, a free one is taken from it.
 */
public class StickersDetailsFragmentTest extends ApiServerTest {

    /**
     * Polls up to 200 times, 25 ms apart (about 5 seconds), idling the main looper each round so
     * the fetch's callback can start the activity. It returns the first recorded Intent, or null
     * on timeout; StickersStoreFragmentTest reuses it.
     */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(25);
        }
        return null;
    }

    @After
    public void clearStore() {
        // StickerStore is a process-wide singleton, so it is emptied after every test.
        StickerStore.getInstance().clear();
    }

    /** A free pack taken from its screen is one's own and comes into the keyboard's packs. */
    @Test
    public void aFreePackIsTakenFromItsScreen() throws Exception {
        signIn(1);
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Pack 101 is expected to be the free pack titled Cats.
        StickersDetailsFragment.fetchAndOpen(101, "keyboard", chat, true);
        FragmentDialogActivity details = Robolectric.buildActivity(FragmentDialogActivity.class, nextStarted(chat)).setup().get();
        // Runs work posted to the main looper during setup before the views are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Cats", ((TextView) details.findViewById(R.id.title)).getText().toString());
        details.findViewById(R.id.sticker_button).performClick();
        // The take shows up locally once StickerStore holds stock item 1, and on the server, where
        // a fresh blocking request for pack 101 reports it purchased.
        waitUntil(() -> StickerStore.getInstance().hasStockItemWithId(1));
        assertTrue(new StoreGetStickerStockItem(101).executeBlocking().isPurchased());
    }

    @Test
    public void aStickersPackOpensWithItsDetails() throws Exception {
        signIn(1);
        AppCompatActivity chat = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Pack 202 is expected to be Dogs, a pack with a price.
        StickersDetailsFragment.fetchAndOpen(202, "keyboard", chat, true);
        Intent intent = nextStarted(chat);
        assertNotNull(intent);
        // The Intent must target FragmentDialogActivity, the host the details open in.
        assertEquals(FragmentDialogActivity.class.getName(), intent.getComponent().getClassName());

        FragmentDialogActivity details = Robolectric.buildActivity(FragmentDialogActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Dogs", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("Boris I.", ((TextView) details.findViewById(R.id.subtitle)).getText().toString());
        // A priced pack's button shows its price in votes.
        assertEquals("99 votes", ((TextView) details.findViewById(R.id.sticker_button)).getText().toString());
    }
}
