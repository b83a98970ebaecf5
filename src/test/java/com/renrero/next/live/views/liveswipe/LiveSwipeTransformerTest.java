package com.renrero.next.live.views.liveswipe;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.renrero.next.ApiServerTest;
import com.renrero.next.live.views.live.LiveView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Swiping to the next live page fades and shrinks the page's frame as it leaves; a reset puts it back. */
public class LiveSwipeTransformerTest extends ApiServerTest {

    @Test
    public void fadesTheLeavingPage() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LiveView page = new LiveView(activity);
        FrameLayout frame = (FrameLayout) page.getChildAt(0);

        new LiveSwipeTransformer().transformPage(page, 0.5f);
        assertEquals(0.5f, frame.getAlpha(), 0.001f);
        assertEquals(0.925f, frame.getScaleX(), 0.001f);

        LiveSwipeTransformer.resetPage(page);
        assertEquals(1f, frame.getAlpha(), 0.001f);
        assertEquals(1f, frame.getScaleX(), 0.001f);
    }
}
