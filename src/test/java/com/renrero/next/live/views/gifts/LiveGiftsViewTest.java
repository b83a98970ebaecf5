/*
 * Tests the gift sheet view on its own. It uses a presenter that records selections, sends and
 * balance loads, and a GiftAdapter filled by hand with two gifts parsed from JSON. Once attached
 * and laid out, the sheet must start hidden. Showing it asks for the balance once, setBalance
 * fills the balance line, and a tapped row goes to selectGift. The send button then either sends
 * or closes the sheet, depending on the selected state last set on it.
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

import com.renrero.next.R;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.live.base.LiveStatNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The live gift sheet lists the gifts with their prices, takes the tapped one, and sends it or closes. */
@RunWith(RobolectricTestRunner.class)
public class LiveGiftsViewTest {

    /**
     * getSelectedGift returns whatever selectGift last stored. Only selectGift, sendGift and
     * loadBalance add to calls, so the test can check both their order and their count.
     */
    static final class Presenter implements GiftSheetContract.GiftSheetPresenter {
        final LiveStatNew stat = new LiveStatNew();
        final List<String> calls = new ArrayList<>();
        CatalogedGift selected;

        @Override public CatalogedGift getSelectedGift() { return selected; }
        @Override public void selectGift(CatalogedGift gift) { selected = gift; calls.add("select " + gift.gift.id); }
        @Override public void sendGift() { calls.add("send"); }
        @Override public void cancelSending() { }
        @Override public void cancelLoading() { }
        @Override public void refreshGifts() { }
        @Override public void loadBalance() { calls.add("balance"); }
        @Override public void onViewShown() { }
        @Override public void onViewHidden() { }
        @Override public LiveStatNew getStat() { return stat; }
        @Override public void setStat(LiveStatNew stat) { }
    }

    @Test
    public void theTappedGiftIsTakenAndSentOrTheSheetCloses() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LiveGiftsView sheet = new LiveGiftsView(activity);
        Presenter presenter = new Presenter();
        sheet.setPresenter(presenter);
        GiftAdapter adapter = new GiftAdapter(presenter);
        // The first gift costs 3 and has no gifts_left. The second costs 1 and has gifts_left 2,
        // which its bound row shows as "2 left".
        adapter.getGifts().add(new CatalogedGift(new JSONObject("{\"gift\":{\"id\":5},\"price\":3}")));
        adapter.getGifts().add(new CatalogedGift(new JSONObject("{\"gift\":{\"id\":6},\"price\":1,\"gifts_left\":2}")));
        sheet.setAdapter(adapter);
        activity.setContentView(sheet);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isSheetShown());

        sheet.setHidden(false);
        assertTrue(sheet.isSheetShown());
        // A single "balance" entry shows that setHidden(false) asked for the balance exactly once.
        assertEquals(List.of("balance"), presenter.calls);
        sheet.setBalance(4);
        assertEquals("Your balance: 4 votes", ((TextView) sheet.findViewById(R.id.liveGiftsBalance)).getText().toString());

        RecyclerView list = sheet.findViewById(R.id.liveGiftsRecycle);
        // A holder is created and bound by hand at position 1, the second gift, so its views can
        // be read and clicked without the list's own layout pass.
        RecyclerView.ViewHolder second = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(second, 1);
        assertEquals("2 left", ((TextView) second.itemView.findViewById(R.id.liveGiftPrice)).getText().toString());
        second.itemView.findViewById(R.id.liveGiftImg).performClick();
        // With the button's selected state true, the send click goes to sendGift, recorded after
        // the selection of gift 6.
        sheet.setButtonSelectedState(true);
        sheet.findViewById(R.id.liveGiftsSendButt).performClick();
        assertEquals(List.of("balance", "select 6", "send"), presenter.calls);

        // With the selected state cleared, the same button closes the sheet.
        sheet.setButtonSelectedState(false);
        sheet.findViewById(R.id.liveGiftsSendButt).performClick();
        assertFalse(sheet.isSheetShown());
    }
}
