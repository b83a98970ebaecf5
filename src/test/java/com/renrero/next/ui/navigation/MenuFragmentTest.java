/*
 * Starts MainActivity with a signed-in account on the ImServerTest base, switches to the Menu tab
 * with DefaultNavigationDelegateTest.tap, and taps rows by their visible text through tapRow. Each
 * test then checks which fragment the navigation delegate now shows or which activity intent was
 * started. The logout test follows a full round trip. The logout intent is fed back to
 * MainActivity, and a fresh MainActivity sends the user to AuthActivity. The sign-in then runs as
 * user 2, and its result is handed back to that start activity.
 */
package com.renrero.next.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.renrero.next.ImServerTest;
import com.renrero.next.AuthActivity;
import com.renrero.next.MainActivity;
import com.renrero.next.PhotoViewerTest;
import com.renrero.next.R;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Friends;
import com.renrero.next.fragments.ProfileFragment;
import com.vk.common.links.LinkHandlerTest;
import com.vk.core.fragments.FragmentEntry;
import com.renrero.next.fragments.GamesFragment;
import com.renrero.next.fragments.MusicFragment;
import com.renrero.next.fragments.PhotosFragment;
import com.renrero.next.fragments.documents.DocumentsFragment;
import com.renrero.next.fragments.fave.FaveRemoveFragment;
import com.renrero.next.fragments.friends.FriendsFragment;
import com.renrero.next.fragments.groups.GroupsFragment;
import com.renrero.next.fragments.video.VideosFragment;
import com.vk.apps.AppsFragment;
import com.vk.navigation.DefaultNavigationDelegateTest;
import com.vk.navigation.NavigationBuilder;
import com.vk.webapp.SupportFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The main menu tab: each row opens its screen under its name; "Log out" signs the account out, and another signs in
 * to its own friends.
 */
public class MenuFragmentTest extends ImServerTest {

    @Test
    public void eachRowOpensItsScreen() {
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultNavigationDelegateTest.tap(activity, "Menu");
        // Each pair is a row's text and the fragment class it must open; apart from Music, the
        // same text must also appear as that screen's title.
        Object[][] rows = {{"Bookmarks", FaveRemoveFragment.class}, {"Friends", FriendsFragment.class}, {"Communities", GroupsFragment.class},
                {"Photos", PhotosFragment.class}, {"Videos", VideosFragment.class}, {"Music", MusicFragment.class}, {"Games", GamesFragment.class},
                {"Apps", AppsFragment.class}, {"Documents", DocumentsFragment.class}};
        for (Object[] row : rows) {
            tapRow(activity, (String) row[0]);
            assertEquals(row[1], activity.getNavigationDelegate().getCurrentFragment().getClass());
            View screen = activity.getNavigationDelegate().getCurrentFragment().getView();
            // The row text is the assertion message, so a failure names the row that broke.
            assertTrue((String) row[0], "Music".equals(row[0]) || DefaultNavigationDelegateTest.titled(screen, (String) row[0])); // Music: its tabs
            // Back plus idle returns to the menu, so the next row can be found in the current
            // fragment's view.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        tapRow(activity, "Help");
        // Help starts an activity. Earlier started intents are skipped until one whose extras
        // carry a fragment entry turns up.
        Intent help = shadowOf(activity).getNextStartedActivity();
        while (NavigationBuilder.getFragmentEntry(help.getExtras()) == null) help = shadowOf(activity).getNextStartedActivity();
        assertEquals(SupportFragment.class, NavigationBuilder.getFragmentEntry(help.getExtras()).getFragmentClass());
    }

    @Test
    public void logOutReturnsToTheSignInAndAnotherAccountSignsIn() throws Exception {
        signIn(1);
        // The controller is kept rather than only the activity, because the logout intent is later
        // delivered through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> Friends.getUser(2) != null); // the start has loaded Anna's friends
        DefaultNavigationDelegateTest.tap(main.get(), "Menu");
        tapRow(main.get(), "Log out");
        // Started intents are skipped until one with key_logout set to true is found.
        Intent logout = shadowOf(main.get()).getNextStartedActivity();
        while (!logout.getBooleanExtra("key_logout", false)) logout = shadowOf(main.get()).getNextStartedActivity();
        // Handing the logout intent back to MainActivity is what signs the account out; afterwards
        // the current account is no longer authorized.
        main.newIntent(logout);
        assertFalse(AuthManager.getCurrent().isAuthorized());

        // The next intent MainActivity started after logout is used to build a fresh start
        // activity, and with nobody signed in that activity starts AuthActivity.
        MainActivity start = Robolectric.buildActivity(MainActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        Intent signIn = shadowOf(start).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, signIn).setup().get();
        ((EditText) auth.findViewById(R.id.auth_login)).setText("boris@example.com");
        ((EditText) auth.findViewById(R.id.auth_password)).setText("secret2");
        // Signs in through the form's own button, then waits for AuthActivity to finish; the
        // account must then be authorized as user 2.
        auth.findViewById(R.id.auth_sign_in).performClick();
        waitUntil(auth::isFinishing);
        assertTrue(AuthManager.getCurrent().isAuthorized());
        assertEquals(2, AuthManager.getCurrent().getUserId());

        // Returns AuthActivity's result code and data to the start activity as the answer to the
        // sign-in intent it sent, so it can carry on as user 2.
        shadowOf(start).receiveResult(signIn, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        waitUntil(() -> Friends.getUser(1) != null); // Boris's friends: Anna only
        DefaultNavigationDelegateTest.tap(start, "Menu");
        tapRow(start, "Friends");
        // User 1 must appear in user 2's friend list, and the signed-in user must not appear
        // there.
        waitUntil(() -> DefaultNavigationDelegateTest.shows(start, "Anna Petrova"));
        assertFalse(DefaultNavigationDelegateTest.shows(start, "Boris Ivanov"));
    }

    /** Menu → Friends: a friend's row opens the friend's page. */
    @Test
    public void aFriendsRowOpensTheFriendsPage() {
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> Friends.getUser(2) != null); // the start has loaded the friends
        DefaultNavigationDelegateTest.tap(activity, "Menu");
        tapRow(activity, "Friends");
        waitUntil(() -> DefaultNavigationDelegateTest.shows(activity, "Boris Ivanov"));
        // findText returns the view that holds the name, and its parents are climbed until a
        // clickable one, the row, is reached.
        View row = findText(activity.getNavigationDelegate().getCurrentFragment().getView(), "Boris Ivanov");
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // The fragment entry that the click opened must be ProfileFragment with id 2, the friend
        // whose row was tapped.
        FragmentEntry page = LinkHandlerTest.opened(activity);
        assertEquals(ProfileFragment.class, page.getFragmentClass());
        assertEquals(2, page.getArguments().getInt("id"));
    }

    /** Menu → Photos: the own photo shows in a cell of a real size; a tap on the cell opens the viewer at it. */
    @Test
    public void photosShowTheOwnPhoto() {
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultNavigationDelegateTest.tap(activity, "Menu");
        tapRow(activity, "Photos");
        View photos = activity.getNavigationDelegate().getCurrentFragment().getView();
        // Lays the screen out again on each poll until an image is wider and taller than 50 px, so
        // the cell has a real size before it is tapped.
        waitUntil(() -> {
            View image = layOut(photos).findViewById(R.id.image);
            return image != null && image.getWidth() > 50 && image.getHeight() > 50;
        });
        // Climbs from the image to the RecyclerView's direct child, the cell whose position gives
        // the tap point.
        View cell = photos.findViewById(R.id.image);
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        // The centre of the cell, in the RecyclerView's coordinates, since getLeft and getTop are
        // relative to the parent.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        // A down and an up at the same point 50 ms apart are sent to the RecyclerView, so the tap
        // goes through the list's touch handling rather than a direct performClick.
        long now = SystemClock.uptimeMillis();
        ((View) cell.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ((View) cell.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances main-looper time by two seconds so that delayed work can run before the viewer
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The viewer's toolbar title "1/1" shows the first of one photo.
        assertEquals("1/1", ((Toolbar) PhotoViewerTest.viewerRoot().findViewById(R.id.pv_toolbar)).getTitle().toString());
    }

    /**
     * Finds the row by its text in the current fragment's view, clicks that view, and idles the
     * main looper so the resulting navigation has taken effect before the caller checks it.
     */
    private static void tapRow(MainActivity activity, String title) {
        View row = findText(activity.getNavigationDelegate().getCurrentFragment().getView(), title);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
