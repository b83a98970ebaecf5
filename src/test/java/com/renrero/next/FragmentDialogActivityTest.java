/*
 * Builds a navigation intent for a bare fragment with a TabletDialogActivity target and checks
 * that it resolves to FragmentDialogActivity. It then starts that activity and checks the hosted
 * fragment, its arguments and the window's width and gravity. The 800 dp screen from @Config makes
 * the width limit come from the screen rather than from the target.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.util.Screen;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A screen opened with a tablet dialog target comes up in FragmentDialogActivity, whose window
 * takes the target's width (within the screen's margins), gravity and background.
 */
@Config(qualifiers = "sw800dp-w800dp-h1280dp")
public class FragmentDialogActivityTest extends ApiServerTest {

    /**
     * An empty fragment, so the test checks only hosting and arguments; public static so it can be
     * created from its class.
     */
    public static class ShownFragment extends BaseFragment2 {
    }

    @Test
    public void hostsTheScreenInADialogWindow() {
        Bundle args = new Bundle();
        args.putInt("owner_id", 5);
        // The maximum width of 3000 dp is far wider than the 800 dp screen, so the screen minus
        // margins sets the width.
        Intent intent = new NavigationBuilder(ShownFragment.class, args)
                .withTarget(new TabletDialogActivity.Builder()
                        .setMaxWidth(Screen.dp(3000))
                        .setMargin(Screen.dp(40))
                        .setGravity(Gravity.TOP)
                        .setBackgroundColorRes(R.color.cards_bg))
                .createIntent(RuntimeEnvironment.getApplication());
        // The dialog target changes which activity the intent starts.
        assertEquals(FragmentDialogActivity.class.getName(), intent.getComponent().getClassName());

        FragmentDialogActivity activity = Robolectric.buildActivity(FragmentDialogActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        BaseFragment2 shown = activity.getNavigationDelegate().getCurrentFragment();
        assertTrue(shown instanceof ShownFragment);
        // The builder's arguments reach the hosted fragment.
        assertEquals(5, shown.getArguments().getInt("owner_id"));
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // 800 dp less 40 dp on each side gives 720 dp, converted to pixels.
        assertEquals(Screen.dp(800) - 2 * Screen.dp(40), params.width);
        assertEquals(Gravity.TOP, params.gravity);
    }
}
