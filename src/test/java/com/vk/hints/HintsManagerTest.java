/*
 * Checks the whole life of one hint. Before it is shown the hint is due. It shows as an alert
 * dialog with its text, and tapping the positive button runs the primary button's onClick. After
 * that tap it is no longer due. shouldShow and the builder share the same id string, which ties
 * the checks to this hint.
 */
package com.vk.hints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.renrero.next.ApiServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A hint shows its text once: its primary button runs its action, and it never shows again.
 */
public class HintsManagerTest extends ApiServerTest {

    @Test
    public void aHintShowsOnce() {
        signIn(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String id = "profile:send_money_action";
        assertTrue(HintsManager.shouldShow(id));
        // A one-element array lets the anonymous button record the tap, as captured locals must be
        // effectively final.
        final boolean[] tapped = {false};
        new HintsManager.Builder(id, new HintsManager.Button("Try it") {
            @Override
            public void onClick() {
                tapped[0] = true;
            }
        }).show(activity);
        // show opens a dialog, so the latest dialog the shadow framework tracked is the hint's.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Send money to your friends right from their profile.",
                ((ShadowAlertDialog) shadowOf(dialog)).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the main looper so any work the click posted has run before the flag and
        // shouldShow are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tapped[0]);
        assertFalse(HintsManager.shouldShow(id));
    }
}
