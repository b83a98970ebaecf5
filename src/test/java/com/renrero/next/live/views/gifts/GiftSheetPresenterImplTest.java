/*
 * Builds the gift sheet through the live page's createGiftsView, wires a GiftSheetPresenterImpl to
 * it, and runs it through ApiServerTest's signIn and server store, with user 1 holding a balance
 * of 100. Loading gifts, loading the balance and sending all finish on later main looper turns, so
 * each step waits with idleUntil before asserting. In order, the list fills with one gift, showing
 * the sheet shows the balance, and choosing the gift and tapping send closes the sheet and clears
 * the choice. Reopening the sheet then shows the lower balance.
 */
package com.renrero.next.live.views.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.NetworkStateReceiver;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.live.views.live.LiveView;
import com.vk.dto.common.VideoFile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * A broadcast's gift sheet, made as the live screen makes it, lists the server's gifts and the
 * viewer's balance, and a chosen gift is sent to the broadcast and paid from that balance.
 */
public class GiftSheetPresenterImplTest extends ApiServerTest {

    /**
     * Drains the main looper every 20 ms until the condition holds or ten seconds of wall-clock
     * time pass. On timeout it just returns, so the next assertion reports the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aChosenGiftIsSentAndPaidFromTheBalance() throws Exception {
        signIn(1);
        server.store().setBalance(1, 100);
        VideoFile video = new VideoFile();
        video.ownerId = video.oid = 2;
        video.videoId = video.vid = 1;
        UserProfile me = new UserProfile();
        me.uid = 1;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        NetworkStateReceiver.checkState(activity); // as MainActivity does at start
        LiveView page = new LiveView(activity);
        activity.setContentView(page);

        LiveGiftsView sheet = (LiveGiftsView) page.createGiftsView(false);
        GiftSheetPresenterImpl presenter = new GiftSheetPresenterImpl(video, me, sheet);
        sheet.setPresenter(presenter);
        presenter.start();
        RecyclerView list = sheet.findViewById(R.id.liveGiftsRecycle);
        // An adapter plus at least one child means the gift list has arrived and a row is laid
        // out, so getChildAt(0) below is not null.
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());

        // Showing the sheet is what asks for the balance, so the balance text is awaited only
        // after setHidden(false).
        sheet.setHidden(false);
        TextView balance = sheet.findViewById(R.id.liveGiftsBalance);
        idleUntil(() -> balance.getText().length() > 0);
        assertEquals("Your balance: 100 votes", balance.getText().toString());

        list.getChildAt(0).findViewById(R.id.liveGiftImg).performClick();
        // Tapping the only row's image selects it; the server's single gift has id 1002.
        assertEquals(1002, presenter.getSelectedGift().gift.id);
        sheet.findViewById(R.id.liveGiftsSendButt).performClick();
        // After send the sheet hides itself and the presenter drops its selection, which the next
        // two assertions check.
        idleUntil(() -> !sheet.isSheetShown());
        assertFalse(sheet.isSheetShown());
        assertEquals(null, presenter.getSelectedGift());
        sheet.setHidden(false);
        // The wait and the check stop at the number 1, leaving the word after it unchecked.
        idleUntil(() -> balance.getText().toString().contains(" 1 "));
        assertTrue(balance.getText().toString(), balance.getText().toString().startsWith("Your balance: 1 "));
    }
}
