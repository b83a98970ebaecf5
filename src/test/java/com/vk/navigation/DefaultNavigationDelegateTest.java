/*
 * Drives MainActivity's bottom navigation under Robolectric against the messaging test server. The
 * first test seeds a message, then taps each tab and polls until the expected fragment is current
 * and its laid-out text contains a known string. The second checks that no support action bar is
 * set and that each screen's title sits in a Toolbar, going from Menu into Friends, back, then
 * into Help, which opens a FragmentWrapperActivity. tap, titled and shows are public and static so
 * other screen tests reuse them.
 */
package com.vk.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.ImServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;
import com.vk.discover.DiscoverFragment2;
import com.vk.newsfeed.NewsfeedFragment;
import com.vk.notifications.InnerFragmentHost;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The phone's bottom navigation: a tap on a tab shows its screen, with what the server has for it. */
public class DefaultNavigationDelegateTest extends ImServerTest {

    @Test
    public void eachTabOpensItsScreen() {
        startEngine();
        // Seeds the message text that the Messages tab must show once its dialogs load.
        server.store().sendAs(2, 1, "See you at six");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        tap(activity, "Discover");
        // Each wait checks both the fragment class and server text, since the tab switch and the
        // data load finish at different times.
        waitUntil(() -> activity.getNavigationDelegate().getCurrentFragment() instanceof DiscoverFragment2 && shows(activity, "Back from the mountains"));
        tap(activity, "Messages");
        waitUntil(() -> activity.getNavigationDelegate().getCurrentFragment() instanceof DialogsFragment && shows(activity, "See you at six"));
        tap(activity, "Notifications");
        waitUntil(() -> activity.getNavigationDelegate().getCurrentFragment() instanceof InnerFragmentHost && shows(activity, "accepted your friend request"));
        tap(activity, "Menu");
        // For the menu tab only its entries are checked, not the fragment class.
        waitUntil(() -> shows(activity, "Games") && shows(activity, "Log out"));
        tap(activity, "News");
        waitUntil(() -> activity.getNavigationDelegate().getCurrentFragment() instanceof NewsfeedFragment);
    }

    /**
     * The app's theme draws no action bar: the main screen and a wrapped one show only their own toolbars, with their
     * titles (Messages, Menu, Menu's Friends and Help), the last three white on the theme's dark bar.
     */
    @Test
    public void noScreenShowsTwoBars() {
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(activity, "Messages");
        assertNull(activity.getSupportActionBar());
        // titled holds only when the found title's parent is a Toolbar.
        assertTrue(titled(activity.getNavigationDelegate().getCurrentFragment().getView(), "Messages"));
        tap(activity, "Menu");
        whiteOnDarkBar(activity.getNavigationDelegate().getCurrentFragment().getView(), "Menu");
        // Friends opens inside the same navigation delegate, so the back press returns to the Menu
        // screen.
        findText(activity.getNavigationDelegate().getCurrentFragment().getView(), "Friends").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        whiteOnDarkBar(activity.getNavigationDelegate().getCurrentFragment().getView(), "Friends");
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        findText(activity.getNavigationDelegate().getCurrentFragment().getView(), "Help").performClick();
        // A tap on Help may record more than one started activity; the loop skips intents until
        // one carries a fragment entry, which is the wrapped Help screen.
        Intent help = shadowOf(activity).getNextStartedActivity();
        while (NavigationBuilder.getFragmentEntry(help.getExtras()) == null) help = shadowOf(activity).getNextStartedActivity();
        FragmentWrapperActivity helpScreen = Robolectric.buildActivity(FragmentWrapperActivity.class, help).setup().get();
        assertNull(helpScreen.getSupportActionBar());
        whiteOnDarkBar(helpScreen.getWindow().getDecorView(), "Help");
    }

    /** The screen's title is white on the theme's dark bar. */
    private static void whiteOnDarkBar(View screen, String title) {
        assertTrue(titled(screen, title));
        TextView shown = (TextView) findText(screen, title);
        assertEquals(Color.WHITE, shown.getCurrentTextColor());
        // The toolbar holding the title must have a plain colour background of exactly 0xFF212121.
        assertEquals(0xFF212121, ((ColorDrawable) ((View) shown.getParent()).getBackground()).getColor());
    }

    /** Whether the screen shows the title in a toolbar. */
    public static boolean titled(View screen, String title) {
        View shown = findText(screen, title);
        // Only the text view findText returns is tested, and it counts only when its direct parent
        // is a Toolbar.
        return shown != null && shown.getParent() instanceof Toolbar;
    }

    /** Taps the bottom navigation's tab of that title. */
    public static void tap(MainActivity activity, String title) {
        // The search is limited to the bottom navigation, so the same word elsewhere on screen
        // can't match; the loop then climbs to the nearest clickable ancestor, the tab itself.
        View tab = findText(activity.findViewById(R.id.bottom_nav_content), title);
        while (!tab.isClickable()) tab = (View) tab.getParent();
        tab.performClick();
    }

    /** Whether the shown screen, laid out, has the text. */
    public static boolean shows(MainActivity activity, String text) {
        View root = activity.getNavigationDelegate().getCurrentFragment().getView();
        // Measured exactly at 1080 by 4000 so lists bind enough rows for the text to exist; every
        // text is gathered into one string and checked as a substring.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        StringBuilder shown = new StringBuilder();
        appendTexts(root, shown);
        return shown.indexOf(text) >= 0;
    }
}
