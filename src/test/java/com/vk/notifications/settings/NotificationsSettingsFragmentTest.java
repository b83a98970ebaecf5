/*
 * The settings screen is opened in a FragmentWrapperActivity, and clicking the Likes row starts a
 * second activity, replayed here as its own FragmentWrapperActivity. There the Off option is
 * clicked. The outcome is then polled on the server with GetNotificationSettings until the likes
 * setting reports off.
 */
package com.vk.notifications.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;
import com.vk.api.notifications.GetNotificationSettings;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/** The notification settings list their categories; a category's screen turns its notifications off on the server. */
public class NotificationsSettingsFragmentTest extends ApiServerTest {

    @Test
    public void aCategoryIsTurnedOffFromItsScreen() throws Exception {
        signIn(1);
        Intent intent = new NavigationBuilder(NotificationsSettingsFragment.class).buildIntent(RuntimeEnvironment.getApplication());
        FragmentWrapperActivity settings = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        View likes = waitFor(() -> withText(laidOut(settings), "Likes"));
        ((View) likes.getParent().getParent()).performClick();

        // The category screen opens as a new activity, so its intent is taken from the settings
        // activity and started here.
        Intent started = shadowOf(settings).getNextStartedActivity();
        FragmentWrapperActivity category = Robolectric.buildActivity(FragmentWrapperActivity.class, started).setup().get();
        View off = waitFor(() -> withText(laidOut(category), "Off"));
        ((View) off.getParent()).performClick();
        // Waits on the option the server has stored, not on the screen, so the change must
        // actually have been sent.
        waitFor(() -> "off".equals(optionOfLikes()) ? "off" : null);
        assertEquals("Likes", ((android.support.v7.widget.Toolbar) category.findViewById(R.id.toolbar)).getTitle().toString());
    }

    private static String optionOfLikes() {
        try {
            // Checked exceptions become AssertionError so the call fits a Supplier; the id of the
            // enabled setting is what gets compared with off.
            return new GetNotificationSettings("device", "likes").executeBlocking().getEnabledSetting().getId();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static View laidOut(FragmentWrapperActivity activity) {
        View root = activity.getSupportFragmentManager().getFragments().get(0).getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 600, 2000);
        return root;
    }

    private static View withText(View view, String text) {
        // Unlike the notifications test's helper, this one needs the whole text to match and
        // ignores visibility.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static <T> T waitFor(Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 300 && found.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        T result = found.get();
        assertTrue(result != null);
        return result;
    }
}
