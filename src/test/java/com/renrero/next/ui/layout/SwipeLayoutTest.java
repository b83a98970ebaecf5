/*
 * Builds a 600 by 1200 SwipeLayout around a video view and a control view, with a
 * NavigationCallback that logs its calls into calls and records the dismissed view and the last
 * volume it was given. Fake touch events go first through onInterceptTouchEvent and then through
 * onTouchEvent. Each test then reads back the callback sequence and the views' translation, alpha
 * and background alpha. A separate test drives ResizeAnimator at fractions 0 and 1 against a stub
 * VideoPlayer and checks the transform it applies to the player's view.
 */
package com.renrero.next.ui.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vk.media.player.video.ResizeAnimator;
import com.vk.media.player.video.VideoPlayer;
import com.vk.media.player.video.VideoResizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The video dialogs' swipe to close and their open animation. */
@RunWith(RobolectricTestRunner.class)
public class SwipeLayoutTest {
    /**
     * Callback names in call order, with argument where one matters, so a test can compare the
     * whole sequence at once.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * isSwipeAllowed returns this field, so a test can refuse swipes by setting it before it
     * builds the layout.
     */
    private boolean swipeAllowed = true;
    private View dismissedView;
    private float volume;

    /**
     * getPlaybackVolume is fixed at 1, so each value set through setVolume2 is a fraction of full
     * volume.
     */
    private final AbstractSwipeLayout.NavigationCallback callback = new AbstractSwipeLayout.NavigationCallback() {
        public boolean isInlineSupported() { return true; }
        public void dismiss(View view, boolean slideOutRight) { calls.add("dismiss"); dismissedView = view; }
        public boolean canDismiss() { return true; }
        public void dismissNow() { }
        public float getPlaybackVolume() { return 1f; }
        public void setVolume2(float value) { volume = value; }
        public void setPlaybackControlsVisible(boolean visible) { calls.add("controls " + visible); }
        public void onResumeLayout() { calls.add("resume"); }
        public boolean isSwipeHandled() { return false; }
        public boolean isSwipeAllowed() { return swipeAllowed; }
    };

    /**
     * The control is added as a child and then registered with addControlView at the bottom inset,
     * which is why its alpha is checked after a swipe. Laying out at 600 by 1200 gives the size
     * the swipe distances below are measured against.
     */
    private SwipeLayout layout(View video, View control) {
        SwipeLayout layout = new SwipeLayout(RuntimeEnvironment.getApplication(), null);
        layout.setNavigationCallback(callback);
        layout.setup();
        layout.addView(video);
        layout.addView(control);
        layout.addControlView(control, AbstractSwipeLayout.Inset.BOTTOM);
        layout.layout(0, 0, 600, 1200);
        return layout;
    }

    /** Moves the finger from y 100 down by dy and lets go; whether the layout took the swipe. */
    private static boolean swipe(SwipeLayout layout, float dy) {
        // The layout decides at the halfway move inside onInterceptTouchEvent. Only if it takes
        // the gesture do the full move and the release go to onTouchEvent.
        long now = SystemClock.uptimeMillis();
        layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        boolean taken = layout.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 100 + dy / 2, 0));
        if (taken) {
            layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 100 + dy, 0));
            layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 100 + dy, 0));
        }
        return taken;
    }

    @Test
    public void aLongSwipeClosesTheScreenAndAShortOneSlidesBack() {
        View video = new View(RuntimeEnvironment.getApplication());
        View control = new View(RuntimeEnvironment.getApplication());
        SwipeLayout layout = layout(video, control);

        // 120 px is a tenth of the 1200 height, and the layout slides back: controls are hidden,
        // shown again, then resume is called, leaving translation at 0, volume at 1 and background
        // alpha at 255.
        swipe(layout, 120);
        assertEquals(List.of("controls false", "controls true", "resume"), calls);
        assertEquals(0f, video.getTranslationY(), 0f);
        assertEquals(1f, control.getAlpha(), 0f);
        assertEquals(1f, volume, 0f);
        assertEquals(255, layout.getBackgroundAlpha());

        calls.clear();
        // 600 px is half the height, and the layout dismisses. The video stays translated by 600,
        // volume is 0.5, and background alpha is 127, that is 255 × (1 − 600/1200) = 127.5 cut
        // down.
        swipe(layout, 600);
        assertEquals(List.of("controls false", "dismiss"), calls);
        assertSame(video, dismissedView);
        assertEquals(600f, video.getTranslationY(), 0f);
        assertEquals(0.5f, volume, 0.001f);
        assertEquals(127, layout.getBackgroundAlpha());
    }

    @Test
    public void noSwipeStartsWhileTheScreenRefusesIt() {
        // Set before layout() is called; the intercept then returns false, no callback is logged
        // and nothing is dismissed.
        swipeAllowed = false;
        View video = new View(RuntimeEnvironment.getApplication());
        SwipeLayout layout = layout(video, new View(RuntimeEnvironment.getApplication()));

        assertEquals(false, swipe(layout, 600));
        assertEquals(List.of(), calls);
        assertNull(dismissedView);
    }

    @Test
    public void theOpenAnimationCarriesTheVideoFromTheHostsPlaceToItsOwn() {
        View view = new View(RuntimeEnvironment.getApplication());
        VideoPlayer player = new VideoPlayer() {
            public View getView() { return view; }
            public void setFitEnabled(boolean enabled) { }
            public int getContentWidth() { return 0; }
            public int getContentHeight() { return 0; }
            public VideoResizer.VideoFitType getContentScaleType() { return VideoResizer.VideoFitType.FIT; }
        };
        // The host rect is 300 wide and 200 tall at (100, 400), while the target is the full 600
        // by 1200 area fitted with FIT.
        Rect host = new Rect(100, 400, 400, 600);
        ResizeAnimator animator = new ResizeAnimator(host, new Rect(100, 450, 400, 600), VideoResizer.VideoFitType.CROP,
                new Rect(0, 0, 600, 1200), VideoResizer.VideoFitType.FIT, false, player);

        // At fraction 0 the view sits at the host's top-left (100, 400) with scale 0.5, matching
        // the host width of 300 over the target width of 600, and it is clipped to (0, 300, 600,
        // 1200).
        animator.setCurrentFraction(0f);
        assertEquals(100f, view.getTranslationX(), 0f);
        assertEquals(400f, view.getTranslationY(), 0f);
        assertEquals(0.5f, view.getScaleX(), 0f);
        assertEquals(new Rect(0, 300, 600, 1200), view.getClipBounds());

        // At fraction 1 the translation and scale are back to identity and the clip bounds are
        // removed.
        animator.setCurrentFraction(1f);
        assertEquals(0f, view.getTranslationX(), 0f);
        assertEquals(1f, view.getScaleY(), 0f);
        assertNull(view.getClipBounds());
    }
}
