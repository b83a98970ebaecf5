/*
 * Drives the app's link routing four ways: tapping a mention in a notification, tapping a
 * community's app row, launching MainActivity from a pinned dialog shortcut, and calling
 * LinkHandler.open directly. Each in-app result is read through opened, which polls the activity's
 * next started intent and decodes its fragment entry with NavigationBuilder. Addresses that leave
 * the app are checked by the data string of the started intent instead.
 */
package com.vk.common.links;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.LinkSpan;
import com.renrero.next.MainActivity;
import com.renrero.next.fragments.PostViewFragment;
import com.renrero.next.shortcuts.DialogShortcutArgs;
import com.renrero.next.shortcuts.DialogShortcuts;
import com.vk.core.fragments.FragmentEntry;
import com.vk.im.ui.chat.ChatFragment;
import com.vk.navigation.DefaultNavigationDelegateTest;
import com.vk.navigation.NavigationBase;
import com.vk.navigation.NavigationBuilder;
import com.vk.profile.ui.ProfileActivities;
import com.vk.profile.ui.community.CommunityFragment;
import com.renrero.next.fragments.ProfileFragment;
import com.vk.webapp.VkAppActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's own addresses open its screens: a mention, a community's app button and a pinned dialog's shortcut. */
public class LinkHandlerTest extends ApiServerTest {

    @Test
    public void aTappedMentionOpensThePersonsPage() {
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DefaultNavigationDelegateTest.tap(activity, "Notifications");
        waitUntil(() -> DefaultNavigationDelegateTest.shows(activity, "Boris Ivanov sent you 100 rubles"));
        // The notification text is waited for before it is looked up. The LinkSpan covering its
        // first character is the mention, and clicking it with the title view starts the profile
        // screen, whose id argument must be 2.
        TextView title = (TextView) findText(activity.getNavigationDelegate().getCurrentFragment().getView(), "Boris Ivanov sent you 100 rubles");
        ((Spanned) title.getText()).getSpans(0, 1, LinkSpan.class)[0].onClick(title);
        FragmentEntry page = opened(activity);
        assertEquals(ProfileFragment.class, page.getFragmentClass());
        assertEquals(2, page.getArguments().getInt("id"));
    }

    @Test
    public void theCommunitysAppButtonOpensTheApp() {
        signIn(1);
        Fragment page = new ProfileActivities.ProfileBuilder(-1).createFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        View[] button = new View[1];
        // Each pass lays the page out at 1080 by 8000 so rows get bound, then searches for the
        // Recipes text until it is found. The one-element array lets the lambda keep the view it
        // found.
        waitUntil(() -> {
            page.getView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            page.getView().layout(0, 0, 1080, 8000);
            if (button[0] == null) button[0] = findText(page.getView(), "Recipes");
            return button[0] != null;
        });
        // Climbs from the text view up to the row that is a direct child of the RecyclerView,
        // because the touch is sent to the list and matched to a row by position.
        View row = button[0];
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // A down event and then an up event 50 ms later, both 10 px inside the row's list-relative
        // bounds, read as a tap on that row.
        long now = SystemClock.uptimeMillis();
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 10, row.getTop() + 10, 0));
        ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.getLeft() + 10, row.getTop() + 10, 0));
        assertEquals(VkAppActivity.class, opened(activity).getFragmentClass());
    }

    @Test
    public void thePinnedDialogsShortcutOpensTheChat() {
        signIn(1);
        // An 8 by 8 bitmap is enough for the icon. The shortcut is then read back as the first
        // entry of ShortcutManager's pinned list.
        DialogShortcuts.pinDialogShortcut(RuntimeEnvironment.getApplication(), new DialogShortcutArgs(2, "Boris Ivanov", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Intent shortcut = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        // The shortcut's intent must resolve to MainActivity before MainActivity is launched with
        // it; the chat must then open for peer 2.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shortcut).setup().get();
        FragmentEntry chat = opened(main);
        assertEquals(ChatFragment.class, chat.getFragmentClass());
        assertEquals(2, chat.getArguments().getInt(NavigationBase.PEER_ID));
    }

    /** The other own addresses open their screens; any other address leaves the app, an own-scheme one as its web address. */
    @Test
    public void ownAddressesOpenTheirScreensAndOthersLeave() {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Wall posts and videos both open PostViewFragment, whether the address uses m.vk.com or
        // the vkontakte scheme.
        LinkHandler.open(activity, "https://m.vk.com/wall2_1");
        assertEquals(PostViewFragment.class, opened(activity).getFragmentClass());
        LinkHandler.open(activity, "vkontakte://vk.com/video2_1");
        assertEquals(PostViewFragment.class, opened(activity).getFragmentClass());
        // videos2 opens a screen whose uid argument is 2; its fragment class is not checked.
        LinkHandler.open(activity, "https://vk.com/videos2");
        assertEquals(2, opened(activity).getArguments().getInt("uid"));
        LinkHandler.open(activity, "https://vk.com/public1");
        FragmentEntry community = opened(activity);
        assertEquals(CommunityFragment.class, community.getFragmentClass());
        assertEquals(-1, community.getArguments().getInt("id"));

        // From here on each address leaves the app. The next started activity carries the address
        // unchanged, except that the vkontakte scheme is rewritten to https.
        LinkHandler.open(activity, "https://example.com/id2");
        assertEquals("https://example.com/id2", shadowOf(activity).getNextStartedActivity().getDataString());
        LinkHandler.open(activity, "vkontakte://vk.com/docs1");
        assertEquals("https://vk.com/docs1", shadowOf(activity).getNextStartedActivity().getDataString());
        // id2_1 is not taken as user 2's profile and leaves the app unchanged.
        LinkHandler.open(activity, "https://vk.com/id2_1");
        assertEquals("https://vk.com/id2_1", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The next screen the activity started, waiting for it while the main looper runs. */
    public static FragmentEntry opened(android.app.Activity activity) {
        // A one-element array lets the polling lambda keep the entry. Once an entry is found, no
        // further started intents are consumed.
        FragmentEntry[] entry = new FragmentEntry[1];
        waitUntil(() -> {
            Intent started = entry[0] == null ? shadowOf(activity).getNextStartedActivity() : null;
            if (started != null) entry[0] = NavigationBuilder.getFragmentEntry(started.getExtras());
            return entry[0] != null;
        });
        return entry[0];
    }
}
