/*
 * Checks the spectators card built on the application context. The time line starts gone. After
 * viewers are set, the time is shown and set, and the balance is hidden, each text and visibility
 * is read back. Then presenters are swapped in to check that a click on the card's container or
 * image calls openProfile only when canOpenProfile returns true.
 */
package com.renrero.next.live.views.spectators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.api.models.LiveSpectators;
import com.renrero.next.live.base.LiveStatNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpectatorsCardViewTest {

    /**
     * canOpenProfile gives the answer fixed when the presenter is built, and openProfile only
     * counts calls; the other members do nothing.
     */
    static final class Presenter implements SpectatorsContract.SpectatorsPresenterContract {
        final boolean canOpen;
        int opened;

        Presenter(boolean canOpen) {
            this.canOpen = canOpen;
        }

        @Override public void onTimeChanged(int elapsedSeconds) { }
        @Override public void onViewersChanged(LiveSpectators spectators) { }
        @Override public void setStat(LiveStatNew stat) { }
        @Override public boolean canOpenProfile() { return canOpen; }
        @Override public void openProfile() { opened++; }
        @Override public void start() { }
        @Override public void release() { }
        @Override public void pause() { }
        @Override public void resume() { }
    }

    @Test
    public void showsViewersTimeAndBalanceAndOpensTheProfileOnlyWhenAllowed() {
        SpectatorsCardView card = new SpectatorsCardView(RuntimeEnvironment.getApplication());
        TextView time = card.findViewById(R.id.liveSpectatorsTime);
        assertEquals(View.GONE, time.getVisibility());

        card.setCurrentViewers(12);
        card.showTime();
        // 3725 seconds is 3600 + 120 + 5, that is 1 hour, 2 minutes and 5 seconds, shown as
        // 1:02:05 with minutes and seconds padded to two digits.
        card.setTimeText(3725);
        // With false, the balance view is gone and the amount of 100 is not displayed.
        card.setBalance(false, 100);
        assertEquals("12", ((TextView) card.findViewById(R.id.liveSpectatorsViewers)).getText().toString());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("1:02:05", time.getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.liveSpectatorsBalance).getVisibility());

        Presenter locked = new Presenter(false);
        // Each setPresenter replaces the last one, so the count read after a click belongs to the
        // presenter set just before it.
        card.setPresenter(locked);
        card.findViewById(R.id.liveSpectatorsContainer1).performClick();
        assertEquals(0, locked.opened);

        Presenter open = new Presenter(true);
        card.setPresenter(open);
        card.findViewById(R.id.liveSpectatorsImage).performClick();
        assertTrue(open.opened == 1);
    }
}
