/*
 * Drives the live menu button from click to action. A click makes the presenter load menu state,
 * and the presenter answers by calling showMenu on the button. The menu then appears as a dialog
 * fragment tagged menu_live_video_options, whose view is a RecyclerView of action rows. The test
 * reads the row labels, clicks a row, and checks which presenter method it reached and that the
 * dialog was dismissed. It then sets the added flag, reopens the menu and checks that the add row
 * has become a remove row.
 */
package com.renrero.next.live.views.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.vk.video.menu.ActionsDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The live broadcast's menu button shows the menu its presenter's flags give, and a chosen row reaches the presenter. */
@RunWith(RobolectricTestRunner.class)
public class LiveMoreButtonTest {

    /**
     * Presenter for a viewer who does not own the broadcast, may add videos and has notifications
     * on; only added changes between openings. Each action records a short word in calls so the
     * test can tell which row fired. The view field must be set before the button is clicked,
     * because loadMenuState calls showMenu on it.
     */
    static final class Presenter implements BottomContract.LiveMenuPresenter {
        LiveMoreButton view;
        boolean added;
        final List<String> calls = new ArrayList<>();

        @Override public void loadMenuState() { view.showMenu(); }
        @Override public boolean isOwner() { return false; }
        @Override public boolean isAddedToMyVideos() { return added; }
        @Override public boolean isBlockedInLive() { return false; }
        @Override public boolean canAddVideo() { return true; }
        @Override public boolean isOwnerAvailable() { return false; }
        @Override public boolean isNotificationsBlocked() { return false; }
        @Override public void setNotificationsBlocked(boolean block) { calls.add("notifications " + block); }
        @Override public void saveToMyVideos() { calls.add("save"); }
        @Override public void removeFromMyVideos() { calls.add("remove"); }
        @Override public void addBan() { calls.add("ban"); }
        @Override public void removeBan() { calls.add("unban"); }
        @Override public void copyLink() { calls.add("copy"); }
        @Override public void share() { calls.add("share"); }
        @Override public void report() { calls.add("report"); }
        @Override public void setStat(com.renrero.next.live.base.LiveStatNew stat) { }
    }

    /**
     * Measures and lays out the list at 480 by 2000 pixels so every row has a view holder, then
     * gathers labels from the last adapter position back to the first. Because of this reversal,
     * index 5 of the result is adapter position 0 and index 0 is the last position; in the first
     * menu, position 0 is "Report".
     */
    private static List<String> rows(RecyclerView list) {
        // A measure spec of 0 is UNSPECIFIED with size 0, so the list measures to what its content
        // needs before the fixed layout below.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            texts.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return texts;
    }

    @Test
    public void aTapOpensTheMenuAndTheChosenActionReachesThePresenter() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LiveMoreButton button = new LiveMoreButton(activity);
        Presenter presenter = new Presenter();
        presenter.view = button;
        button.setPresenter(presenter);

        button.performClick();
        // Running the main looper lets the fragment transaction that shows the dialog complete, so
        // the fragment and its view can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ActionsDialogFragment menu = (ActionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("menu_live_video_options");
        RecyclerView list = (RecyclerView) menu.getView();
        assertEquals(List.of("Add to my videos", "Share", "Turn off broadcast notifications", "Hide from recommendations",
                "Copy link", "Report"), rows(list));

        // Adapter position 1 is the second label from the end of the reversed list, "Copy link",
        // so clicking it must record copy and close the dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("copy"), presenter.calls);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("menu_live_video_options"));

        presenter.added = true;
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is looked up again because the first dialog was removed, so the reopened menu
        // is a new fragment with its own view.
        list = (RecyclerView) ((ActionsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("menu_live_video_options")).getView();
        // With added set, index 5 of the reversed labels, adapter position 0, reads "Remove from
        // my videos", and the click on position 0 below records remove.
        assertEquals("Remove from my videos", rows(list).get(5));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(List.of("copy", "remove"), presenter.calls);
    }
}
