package com.vk.profile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.fragments.ProfileFragment;
import com.vk.api.execute2.ExecuteWallPost;
import com.vk.api.users.GetUserRequest;
import com.renrero.next.api.groups.GroupsGetById;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** A user's page, opened as the feed's post header opens it, shows the user's name and their wall post. */
public class ProfileFragmentTest extends ApiServerTest {

    @Test
    public void showsTheUsersNameAndWall() throws Exception {
        signIn(1);
        ProfileFragment fragment = (ProfileFragment) new ProfileActivities.ProfileBuilder(2).setReferrer("feed").createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.getRecyclerView();
        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (shown.indexOf("Back from the mountains") < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 8000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown);
        }
        assertTrue(shown.toString(), shown.indexOf("Boris Ivanov") >= 0);
        assertTrue(shown.toString(), shown.indexOf("Back from the mountains") >= 0);
    }

    /** Another user's page shows the counters row; the audio counter previews the user's track. */
    @Test
    public void showsTheCountersPreviews() throws Exception {
        signIn(2);
        ProfileFragment fragment = (ProfileFragment) new ProfileActivities.ProfileBuilder(1).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (shown.indexOf("Quiet Band") < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 8000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown);
        }
        assertTrue(shown.toString(), shown.indexOf("Quiet Band") >= 0);
    }

    /** A user's overview names the communities the user runs; a community's page shows its app's button. */
    @Test
    public void showsTheOverviewAndTheAppButtons() throws Exception {
        assertTrue(shownOnPage(2, 1, "\nCooking Club\n"));
        assertTrue(shownOnPage(2, -1, "\nRecipes\n"));
    }

    /** A counter's title shows its count in grey, not the formatter's markup. */
    @Test
    public void aCountersTitleShowsItsCountInGrey() {
        Fragment page = open(1, 2);
        TextView videos = (TextView) shown(page, "Videos  1");
        ForegroundColorSpan grey = ((Spanned) videos.getText()).getSpans(8, 9, ForegroundColorSpan.class)[0];
        assertEquals(0xFF909499, grey.getForegroundColor());
    }

    /** A stranger's page offers to add the user as a friend; the request reaches the server. */
    @Test
    public void aStrangersPageSendsAFriendRequest() throws Exception {
        Fragment page = open(1, 6);
        shown(page, "Add friend").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> findText(page.getView(), "Add friend") == null || !findText(page.getView(), "Add friend").isShown());
        assertEquals(1, ((UserProfile) new GetUserRequest(6).executeBlocking()).friendStatus);
    }

    /** An open community one has left is joined again from its page's add button. */
    @Test
    public void aLeftCommunityIsJoinedAgain() {
        Fragment page = open(1, -2);
        shown(page, "You are a member").performClick();
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().getItem(0));
        options.dismiss(); // as the item's tap closes it, so no frame of it runs into the next test's start
        shown(page, "Join").performClick();
        shown(page, "You are a member");
    }

    /** A community's admin opens its statistics from the page's menu: the visits of its page, not the admin's own. */
    @Test
    public void aCommunitysAdminSeesItsStatistics() throws Exception {
        signIn(2);
        new GroupsGetById(1).executeBlocking();
        ProfileActivities<?> page = open(1, -1);
        shown(page, "Cooking Club");
        assertTrue(page.getToolbar().getMenu().findItem(R.id.stats).isVisible());
        page.getToolbar().getMenu().performIdentifierAction(R.id.stats, 0);
        Intent stats = shadowOf(page.getActivity()).getNextStartedActivity();
        FragmentWrapperActivity screen = Robolectric.buildActivity(FragmentWrapperActivity.class, stats).setup().get();
        StringBuilder texts = new StringBuilder();
        waitUntil(() -> {
            laidOut(screen.getWindow().getDecorView());
            texts.setLength(0);
            appendTexts(screen.getWindow().getDecorView(), texts);
            return texts.indexOf("views: 1") >= 0;
        });
    }

    /** A post planned for later shows under the page's postponed posts. */
    @Test
    public void aPostponedPostShowsUnderPostponedPosts() throws Exception {
        signIn(1);
        new ExecuteWallPost(new SparseArray<>()).putParam("owner_id", 1).putParam("message", "See you tomorrow")
                .putParam("publish_date", System.currentTimeMillis() / 1000 + 86400).executeBlocking();
        Fragment page = open(1, 1);
        shown(page, "1 postponed post").performClick();
        Intent postponed = shadowOf(page.getActivity()).getNextStartedActivity();
        FragmentWrapperActivity screen = Robolectric.buildActivity(FragmentWrapperActivity.class, postponed).setup().get();
        waitUntil(() -> findText(laidOut(screen.getWindow().getDecorView()), "See you tomorrow") != null);
    }

    /** The attach shortcut at the end of one's own wall's new-post row opens the posting screen at its attach picker. */
    @Test
    public void theWallsAttachShortcutOpensThePostingScreensAttachPicker() {
        Fragment page = open(1, 1);
        ViewGroup row = (ViewGroup) shown(page, page.getString(R.string.profile_menu_post)).getParent().getParent();
        View shortcut = row.getChildAt(row.getChildCount() - 1);
        assertTrue(shortcut.isShown());
        shortcut.performClick();
        Robolectric.buildActivity(FragmentWrapperActivity.class, shadowOf(page.getActivity()).getNextStartedActivity()).setup();
        assertEquals(page.getString(R.string.photo), ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
    }

    /** The page of id as the viewer sees it, opened as the app opens a page (ProfileBuilder). */
    public static ProfileActivities<?> open(int viewer, int id) {
        signIn(viewer);
        ProfileActivities<?> fragment = (ProfileActivities<?>) new ProfileActivities.ProfileBuilder(id).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The view showing the text, once the page, laid out as the main looper runs, shows it (asserted). */
    public static View shown(Fragment page, String text) {
        View[] found = {null};
        waitUntil(() -> {
            found[0] = findText(laidOut(page.getView()), text);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }

    private static View laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 8000);
        return view;
    }

    private static boolean shownOnPage(int viewer, int page, String wanted) throws Exception {
        signIn(viewer);
        Fragment fragment = new ProfileActivities.ProfileBuilder(page).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        StringBuilder shown = new StringBuilder();
        long end = System.currentTimeMillis() + 10000;
        while (shown.indexOf(wanted) < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            fragment.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            fragment.getView().layout(0, 0, 1080, 8000);
            shown.setLength(0);
            appendTexts(fragment.getView(), shown.append('\n'));
        }
        return shown.indexOf(wanted) >= 0;
    }
}
