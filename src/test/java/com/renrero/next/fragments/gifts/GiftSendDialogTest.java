/*
 * Tests sending a sticker pack as a gift. The giftScreen helper binds a store row for stock item
 * 201 with recipient 2 and clicks its gift icon. It then starts the activity from the captured
 * intent and polls until the screen has its seven rows. The test gives user 1 a balance of 150,
 * presses send, and checks the two broadcasts, the new balance and the recipient's gift list on
 * the server. The tablet qualifiers on the class make the screen open as a dialog.
 */
package com.renrero.next.fragments.gifts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.api.store.StoreGetCatalog;
import com.renrero.next.api.store.StoreGetStickerStockItem;
import com.renrero.next.fragments.stickers.StoreItemHolder;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sticker pack's gift icon in the store opens the gift screen for the users the store was opened
 * for; sending it reaches the server, which takes the votes and gives the recipient the gift. On a
 * tablet the screen opens as a dialog (on a phone it needs the app's navigation config).
 */
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class GiftSendDialogTest extends ApiServerTest {

    private static FragmentDialogActivity giftScreen() throws Exception {
        AppCompatActivity store = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StoreGetCatalog.StoreCatalogSection gifts = new StoreGetCatalog.StoreCatalogSection();
        // The section's userIds become the gift's recipients, here user 2 only.
        gifts.userIds = new ArrayList<>(Arrays.asList(2));
        StoreItemHolder row = new StoreItemHolder(new FrameLayout(store), null, gifts, "store");
        // The row is bound to the stock item fetched from the server, so its gift icon reflects
        // that item.
        row.bindItem(new StoreGetStickerStockItem(201).executeBlocking());
        row.itemView.findViewById(R.id.sticker_gift).performClick();
        // The click starts an activity instead of showing the screen in place, so the intent is
        // captured and started by hand below.
        Intent intent = com.renrero.next.fragments.stickers.StickersDetailsFragmentTest.nextStarted(store);
        assertNotNull(intent);
        FragmentDialogActivity screen = Robolectric.buildActivity(FragmentDialogActivity.class, intent).setup().get();
        // Polls up to 200 times at 25 ms for the seven rows. The helper returns even if they never
        // arrive, so the caller's count check is what fails.
        for (int i = 0; i < 200 && list(screen).getAdapter().getItemCount() < 7; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    private static RecyclerView list(FragmentDialogActivity screen) {
        RecyclerView list = screen.findViewById(R.id.list);
        // The 3000-pixel height lets all seven rows be laid out, so a view holder exists for every
        // position, the last one included.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        return list;
    }

    private static void send(FragmentDialogActivity screen) {
        RecyclerView list = list(screen);
        // The last adapter position is the send row.
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
    }

    @Test
    public void aPacksGiftIsSentForVotes() throws Exception {
        signIn(1);
        // Starts user 1 with 150 votes, enough for the pack.
        server.store().setBalance(1, 150);
        FragmentDialogActivity screen = giftScreen();
        // the gift, the recipients' title, Boris, add, message, the name switch and send
        assertEquals(7, list(screen).getAdapter().getItemCount());

        // Both lists are taken before sending, so the broadcasts that send fires are among them.
        List<Intent> balance = broadcastsOf("com.vkontakte.android.actions.BALANCE_CHANGED");
        List<Intent> sent = broadcastsOf("com.vkontakte.android.ACTION_GIFT_SENT");
        send(screen);
        assertArrayEquals(new int[]{2}, first(sent).getIntArrayExtra("user_ids"));
        // The pack costs 99 votes, so the broadcast balance is 150 - 99 = 51.
        assertEquals(150 - 99, first(balance).getIntExtra("balance", -1));
        // Reads the recipient's gifts straight from the server to prove the gift was stored, not
        // just announced.
        JSONObject got = new ApiRequest<JSONObject>("gifts.get").putParam("user_id", 2).executeBlocking()
                .getJSONObject("response").getJSONArray("items").getJSONObject(0);
        assertEquals(1, got.getInt("from_id"));
        // The stored gift names sticker product 2, from sender 1.
        assertEquals(2, got.getJSONObject("gift").getInt("stickers_product_id"));
    }
}
