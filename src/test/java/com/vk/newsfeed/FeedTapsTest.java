package com.vk.newsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.MainActivity;
import com.renrero.next.PhotoViewerTest;
import com.renrero.next.R;
import com.renrero.next.fragments.PostViewFragment;
import com.vk.api.base.ApiRequest;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.holders.FeedSourcesHolder;
import com.vk.newsfeed.holders.attachments.PhotoHolder;
import com.vk.sharing.SharingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The feed's rows take taps, from the signed-in start (MainActivity opens the feed). */
public class FeedTapsTest extends ApiServerTest {
    private MainActivity main;

    /** Signs in as user 1 and opens the start's feed, laid out once it shows the text. */
    private RecyclerView openFeed(String text) {
        signIn(1);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = ((NewsfeedFragment) main.getNavigationDelegate().getCurrentFragment()).getRecyclerView();
        waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return findText(list, text) != null;
        });
        return list;
    }

    /** A finger's tap on the view, as the list gets it. */
    private static void tap(RecyclerView list, View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen that the start's activity opened last, in its own activity. */
    private Fragment opened() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        FragmentWrapperActivity activity = Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
    }

    /** The first row of the list that the holder type shows. */
    private static <T> T row(RecyclerView list, Class<T> type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (type.isInstance(holder)) return type.cast(holder);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    @Test
    public void aTapOnAPostOpensIt() {
        RecyclerView list = openFeed("Back from the mountains");
        tap(list, findText(list, "Back from the mountains"));
        Fragment post = opened();
        assertTrue(post instanceof PostViewFragment);
        assertEquals("Back from the mountains", ((android.widget.TextView) post.getView().findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aTapOnAPostsPhotoOpensItInTheViewer() throws Exception {
        signIn(1);
        new ApiRequest<Object>("wall.post").param("message", "At the lake").param("attachments", "photo1_1").executeBlocking();
        RecyclerView list = openFeed("At the lake");
        tap(list, row(list, PhotoHolder.class).itemView.findViewById(R.id.image));
        assertEquals("1/1", ((Toolbar) PhotoViewerTest.viewerRoot().findViewById(R.id.pv_toolbar)).getTitle().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPostsCountsOpenItsCommentsAndTheSharingScreen() {
        RecyclerView list = openFeed("Back from the mountains");
        FeedSourcesHolder counts = row(list, FeedSourcesHolder.class);
        tap(list, counts.itemView.findViewById(R.id.comments));
        Intent comments = shadowOf(main).getNextStartedActivity();
        Bundle args = NavigationBuilder.getFragmentEntry(comments.getExtras()).getArguments();
        assertEquals(counts.getRootEntry(), args.getParcelable("entry"));
        assertTrue(args.getBoolean("scroll_to_comments"));

        tap(list, counts.itemView.findViewById(R.id.reposts));
        assertEquals(SharingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
