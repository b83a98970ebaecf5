/*
 * Runs the live video actions presenter through ApiServerTest's signIn as user 1, on a video owned
 * by user 2. Hiding and showing the owner finish later on the main looper. The test therefore
 * drains the looper either for a fixed time or until the menu has been shown a given number of
 * times. It reads isBlockedInLive only after loadMenuState has led to another showMenu.
 */
package com.renrero.next.live.views.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renrero.next.ApiServerTest;
import com.renrero.next.UserProfile;
import com.vk.dto.common.VideoFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The live menu's "hide" hides the owner's broadcasts on the server, and the menu, loaded again,
 * shows the owner as hidden until "show" undoes it.
 */
public class LiveVideoActionsPresenterTest extends ApiServerTest {

    /**
     * Menu view that only counts showMenu calls. getContext returns the application, which the
     * presenter can use for the toast checked below.
     */
    static final class Menu implements BottomContract.BottomView {
        int shown;

        @Override public void showMenu() { shown++; }
        @Override public void setPresenter(BottomContract.LiveMenuPresenter presenter) { }
        @Override public Context getContext() { return RuntimeEnvironment.getApplication(); }
    }

    /**
     * Drains the main looper every 20 ms until the menu has been shown the given number of times
     * or ten seconds of wall-clock time pass. On timeout it just returns and leaves the failure to
     * the next assertion.
     */
    private static void idleUntil(Menu menu, int shown) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end && menu.shown < shown) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Drains the main looper every 20 ms for a fixed span of wall-clock time. It is used for steps
     * like addBan and removeBan that leave no counter to wait on.
     */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void hidingTheOwnerIsKeptOnTheServerUntilShownAgain() throws Exception {
        signIn(1);
        VideoFile video = new VideoFile();
        video.ownerId = 2;
        video.videoId = 1;
        UserProfile owner = new UserProfile();
        owner.uid = 2;
        owner.fullName = "Boris";
        UserProfile me = new UserProfile();
        me.uid = 1;
        Menu menu = new Menu();
        LiveVideoActionsPresenter presenter = new LiveVideoActionsPresenter(video, owner, null, me, menu);

        presenter.addBan();
        idle(1500);
        // The toast names the owner by the profile's fullName, "Boris".
        assertEquals("Boris's broadcasts are hidden", ShadowToast.getTextOfLatestToast());
        presenter.loadMenuState();
        idleUntil(menu, 1);
        assertEquals(1, menu.shown);
        assertTrue(presenter.isBlockedInLive());

        presenter.removeBan();
        idle(1500);
        presenter.loadMenuState();
        idleUntil(menu, 2);
        assertFalse(presenter.isBlockedInLive());
    }
}
