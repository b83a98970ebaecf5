package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.fragments.photos.PhotoTagsFragment;
import com.vk.newsfeed.NewsfeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** One's own page and the photos of oneself, reached by taps from the signed-in start. */
public class PhotosOfMeTest extends ImServerTest {
    private Activity current;

    /** The view laid out once it shows the text. */
    private static View shown(View view, String text) {
        waitUntil(() -> {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 6000);
            return findText(view, text) != null;
        });
        return view;
    }

    /** The screen that the current activity opened last (on top of any other), in its own activity. */
    private View opened() {
        Intent intent = null;
        for (Intent next; (next = shadowOf(current).getNextStartedActivity()) != null; ) intent = next;
        FragmentWrapperActivity activity = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        current = activity;
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper).getView();
    }

    /** The start's feed, signed in as user 1, once it shows the text. */
    private View feed(String text) {
        startEngine();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        current = main;
        return shown(((NewsfeedFragment) main.getNavigationDelegate().getCurrentFragment()).getView(), text);
    }

    /** The signed-in user's own page, opened from the header of the user's post in the feed. */
    private View ownPage() {
        View header = findText(feed("Hello, world"), "Anna Petrova");
        while (!(header.getParent() instanceof RecyclerView)) header = (View) header.getParent();
        header.performClick();
        return shown(opened(), "Hello, world");
    }

    /** The own page's name reads on its header as the header scrolls away. */
    @Test
    public void theOwnPagesNameReadsOnItsHeader() {
        View page = ownPage();
        TextView name = page.findViewById(R.id.profile_name);
        RecyclerView list = (RecyclerView) name.getParent().getParent().getParent();
        for (int scrolled = 0; scrolled < 120; scrolled += 15) {
            page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            page.layout(0, 0, 1080, 800);
            list.scrollBy(0, 15);
            page.getViewTreeObserver().dispatchOnPreDraw();
            int text = name.getCurrentTextColor(), under = ((ColorDrawable) ((View) name.getParent()).getBackground()).getColor();
            assertTrue(name.getVisibility() != View.VISIBLE || Color.alpha(text) > 200 && Math.abs(Color.luminance(text) - Color.luminance(under)) > 0.5f);
        }
    }

    @Test
    public void theOwnPhotosOfferThePhotosOfOneself() {
        View photosCounter = findText(ownPage(), "Photos  1");
        while (!photosCounter.isClickable()) photosCounter = (View) photosCounter.getParent();
        photosCounter.performClick();
        Toolbar toolbar = opened().findViewById(R.id.toolbar);
        MenuItem photosOfMe = toolbar.getMenu().getItem(toolbar.getMenu().size() - 1);
        assertEquals(current.getString(R.string.user_photos_title_me), photosOfMe.getTitle().toString());
        ((MenuBuilder) toolbar.getMenu()).performItemAction(photosOfMe, 0);
        opened();
        assertTrue(((FragmentWrapperActivity) current).getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper) instanceof PhotoTagsFragment);
    }
}
