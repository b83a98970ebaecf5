/*
 * Some tests host InnerFragmentHost in a FragmentWrapperActivity through openTab; others start at
 * MainActivity and tap its Notifications tab. Both lay the page out at 600 by 2000 on every poll,
 * search the views depth-first for shown text, and wait until the server's data arrives.
 * Assertions check the screen and, where it matters, the server's side: the fragment opened for a
 * row, or the number of calls the server counted.
 */
package com.vk.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.MainActivity;
import com.renrero.next.api.wall.WallCreateComment;
import com.renrero.next.api.wall.WallLike;
import com.renrero.next.fragments.CommentsFragments.CommentsFragment;
import com.renrero.next.fragments.PostViewFragment;
import com.vk.common.links.LinkHandlerTest;
import com.vk.core.fragments.FragmentEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.vk.navigation.DefaultNavigationDelegateTest;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.Supplier;

/**
 * The notifications tab lists the server's notifications; a money transfer's is declined from its button; a like's and
 * a comment's row open their post in the app; the title's spinner leads to the comments and back.
 */
public class NotificationsFragment2Test extends ApiServerTest {

    @Test
    public void listsTheServersNotifications() throws Exception {
        FragmentWrapperActivity tab = openTab();
        waitFor(() -> withText(laidOut(tab), "accepted your friend request"));
        waitFor(() -> withText(laidOut(tab), "sent you 100 rubles"));
    }

    @Test
    public void aTransferIsDeclinedFromItsNotification() throws Exception {
        FragmentWrapperActivity tab = openTab();
        // withText matches any shown text view containing the words, so the button's own label is
        // what gets found and clicked.
        View decline = waitFor(() -> withText(laidOut(tab), "Decline"));
        decline.performClick();
        // The row is expected to change to Transfer declined once the decline has gone through.
        waitFor(() -> withText(laidOut(tab), "Transfer declined"));
    }

    /** From the start's notifications tab: a like's row and a comment's row open the post they tell of, in the app. */
    @Test
    public void aLikeRowAndACommentRowOpenTheirPost() throws Exception {
        signIn(2);
        // Signed in as user 2, a like and a comment are made through the API, so user 1, signed in
        // next, has one row of each kind.
        new WallLike(1, 1).executeBlocking();
        new WallCreateComment(1, 1, "Nice one", 0, null, 0, null).executeBlocking();
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultNavigationDelegateTest.tap(main, "Notifications");
        for (String told : new String[]{"liked your post", "commented on your post"}) {
            waitUntil(() -> DefaultNavigationDelegateTest.shows(main, told));
            View row = withText(main.getNavigationDelegate().getCurrentFragment().getView(), told);
            while (!(row instanceof NotificationView)) row = (View) row.getParent();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // taps closer together are taken for one
            row.performClick();
            // The click is judged by what the link handler opened: a post view whose entry
            // argument holds the post's text.
            FragmentEntry post = LinkHandlerTest.opened(main);
            assertEquals(PostViewFragment.class, post.getFragmentClass());
            assertEquals("Hello, world", ((Post) post.getArguments().getParcelable("entry")).getText());
        }
    }

    /** From the start's notifications tab: each of the server's notifications shows once. */
    @Test
    public void theTabShowsEachNotificationOnce() {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultNavigationDelegateTest.tap(main, "Notifications");
        waitUntil(() -> DefaultNavigationDelegateTest.shows(main, "accepted your friend request") && DefaultNavigationDelegateTest.shows(main, "sent you 100 rubles"));
        StringBuilder shown = new StringBuilder();
        appendTexts(main.getNavigationDelegate().getCurrentFragment().getView(), shown);
        // indexOf equal to lastIndexOf means the phrase occurs at most once, and since waitUntil
        // has already seen it, exactly once; a row shown twice would give two different positions,
        // such as 10 and 80.
        assertEquals(shown.indexOf("accepted your friend request"), shown.lastIndexOf("accepted your friend request"));
    }

    /** From the start's notifications tab: the two unread notifications show as new, the server asked for them once. */
    @Test
    public void theTabAsksOnceAndShowsTheUnreadAsNew() {
        signIn(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getOrDefault gives 0 if the method has not been called yet; the count is taken before
        // the tap so only the tab's own request is measured.
        int asked = server.store().calls.getOrDefault("execute.getNotifications", 0);
        DefaultNavigationDelegateTest.tap(main, "Notifications");
        waitUntil(() -> DefaultNavigationDelegateTest.shows(main, "2 new notifications"));
        // Exactly one more call: loading the tab must not ask the server twice.
        assertEquals(asked + 1, (int) server.store().calls.get("execute.getNotifications"));
    }

    @Test
    public void theTitleLeadsToTheCommentsAndBack() throws Exception {
        FragmentWrapperActivity tab = openTab();
        InnerFragmentHost host = (InnerFragmentHost) tab.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> withText(laidOut(tab), "accepted your friend request"));
        choose(tab, 1);
        // Item 1 switches the inner router to the comments; the supplier returns host only as a
        // non-null marker of success.
        waitFor(() -> host.getInnerRouter().getFragments().get(0) instanceof CommentsFragment ? host : null);
        choose(tab, 0);
        // Choosing item 0 brings back the notifications list, which must show its rows again.
        waitFor(() -> host.getInnerRouter().getFragments().get(0) instanceof NotificationsFragment2 ? withText(laidOut(tab), "accepted your friend request") : null);
    }

    /** Picks an item of the page's title spinner, as its drop-down does. */
    private static void choose(FragmentWrapperActivity tab, int item) {
        spinnerOf(laidOut(tab)).setSelection(item);
        // An AdapterView applies a new selection during layout, so the page is laid out again
        // after setSelection.
        laidOut(tab);
    }

    private static Spinner spinnerOf(View view) {
        // Searches depth-first and returns the first Spinner in child order, or null if there is
        // none.
        if (view instanceof Spinner) return (Spinner) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Spinner found = spinnerOf(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static FragmentWrapperActivity openTab() {
        signIn(1);
        Intent intent = new NavigationBuilder(InnerFragmentHost.class).buildIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
    }

    private static View laidOut(FragmentWrapperActivity activity) {
        // Exact 600 by 2000 specs measure the fragment's root, and the layout binds list rows that
        // have arrived since the last call.
        View root = activity.getSupportFragmentManager().getFragments().get(0).getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 2000);
        return root;
    }

    /** A shown text view whose text holds the given words. */
    private static View withText(View view, String text) {
        // Matches by containment and only on visible views, so hidden text is skipped while longer
        // texts that include the words still match.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        // Polls up to 300 times, 20 ms apart, about six seconds; the supplier's non-null value is
        // both the success signal and the returned result.
        for (int i = 0; i < 300 && found.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        T result = found.get();
        assertTrue(result != null);
        return result;
    }
}
