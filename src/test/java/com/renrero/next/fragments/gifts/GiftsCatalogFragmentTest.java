/*
 * Tests the gift catalogue opened from a profile on a tablet-sized screen. The catalogue helper
 * signs in as user 1 with 150 votes and opens the catalogue for user 2. It starts the captured
 * intent in a TabletDialogActivity and polls until the header, gift row and foot are bound. One
 * test opens a category's full list; the other taps a gift and checks the arguments handed to the
 * gift screen.
 */
package com.renrero.next.fragments.gifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.fragments.stickers.StickersDetailsFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A profile's "send a gift" opens the gift catalogue from the server, by category, with the
 * sender's balance; tapping a gift opens the gift screen for that user with the gift and the
 * balance; a category's "show all" shows its gifts in the same window.
 */
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class GiftsCatalogFragmentTest extends ApiServerTest {

    /**
     * Measures and lays out at 760 by 1200, inside the 800dp width the qualifiers set, so visible
     * rows get view holders; it returns the list for chaining.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(760, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 760, 1200);
        return list;
    }

    /** The catalogue that a profile's "send a gift" opens for Boris, once loaded. */
    private static TabletDialogActivity catalogue() throws Exception {
        signIn(1);
        server.store().setBalance(1, 150);
        AppCompatActivity profile = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserProfile boris = new UserProfile();
        boris.uid = 2;
        // The show call starts an activity instead of mounting a fragment, so its intent is
        // captured and started by hand.
        GiftsCatalogFragment.show(profile, boris, "profile");
        Intent intent = StickersDetailsFragmentTest.nextStarted(profile);
        assertNotNull(intent);

        TabletDialogActivity catalogue = Robolectric.buildActivity(TabletDialogActivity.class, intent).setup().get();
        RecyclerView list = catalogue.findViewById(R.id.list);
        // the category's header, its row of gifts and the foot
        for (int i = 0; i < 200 && laidOut(list).getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, list.getAdapter().getItemCount());
        return catalogue;
    }

    @Test
    public void aCategoryOpensWithItsGiftsInTheSameWindow() throws Exception {
        TabletDialogActivity catalogue = catalogue();
        RecyclerView list = catalogue.findViewById(R.id.list);
        // The header's action button is the category's "show all".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        ShadowLooper.idleMainLooper();
        // The category must replace the current fragment in this activity's navigation, not start
        // a new activity.
        assertTrue(catalogue.getNavigationDelegate().getCurrentFragment() instanceof GiftsFragment);
        // The new fragment's list is laid out, then the looper is idled for its load, then it is
        // laid out again before counting.
        RecyclerView gifts = laidOut((RecyclerView) catalogue.getNavigationDelegate().getCurrentFragment().getView().findViewById(R.id.list));
        ShadowLooper.idleMainLooper();
        // The category holds one gift.
        assertEquals(1, laidOut(gifts).getAdapter().getItemCount());
    }

    @Test
    public void aGiftFromTheCatalogueOpensTheGiftScreenForTheUser() throws Exception {
        TabletDialogActivity catalogue = catalogue();
        RecyclerView list = catalogue.findViewById(R.id.list);
        // Shows the 150 votes set on the server in the helper.
        assertEquals("Your balance: 150 votes", ((TextView) catalogue.findViewById(R.id.balance)).getText().toString());
        assertEquals("Stickers", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // Position 1's item view is itself a nested list of the category's gifts, so it needs its
        // own layout before holders exist.
        RecyclerView row = laidOut((RecyclerView) list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(1, row.getAdapter().getItemCount());
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping a gift starts the gift screen through an intent whose "class" extra names the
        // fragment and whose "args" bundle carries its arguments.
        Intent send = StickersDetailsFragmentTest.nextStarted(catalogue);
        assertNotNull(send);
        Bundle args = send.getBundleExtra("args");
        assertEquals(GiftSendDialog.class, send.getSerializableExtra("class"));
        // Gift 1002 is the one gift in the category.
        assertEquals(1002, ((CatalogedGift) args.getParcelable("gift")).gift.id);
        assertEquals(150, args.getInt("balance"));
        // The recipient list carries the profile's user, 2.
        assertEquals(2, (int) args.getIntegerArrayList("toUsers").get(0));
    }
}
