/*
 * Shows Content, a minimal MusicDialogContent that counts its bindViews calls, through the static
 * MusicDialogManager, and follows the result with ShadowDialog.getLatestDialog.
 */
package com.vk.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * A music dialog comes up over the app's current activity, one at a time, and dismissing its
 * content closes it.
 */
public class MusicDialogManagerTest extends ApiServerTest {

    /**
     * bound counts bindViews calls, so the test can check the views were bound exactly once.
     */
    static class Content extends MusicDialogContent {
        int bound;

        @Override public int getLayoutId() { return R.layout.description_holder; }
        @Override public int getStyleId() { return 0; }
        @Override public int getHeightDp() { return 48; }
        @Override public void bindViews(View view) { bound++; }
    }

    @Test
    public void showsOneDialogOverTheCurrentActivity() {
        // Built and set up only so that an activity is current; its reference is not kept.
        Robolectric.buildActivity(Activity.class).setup();
        Content content = new Content();
        MusicDialogManager.show(content);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals(1, content.bound);

        // A second show while the first dialog is up opens no new dialog: the latest dialog is
        // still the first one.
        MusicDialogManager.show(new Content());
        assertSame(shown, ShadowDialog.getLatestDialog());

        MusicDialogManager.dismissContent();
        assertFalse(shown.isShowing());
    }
}
