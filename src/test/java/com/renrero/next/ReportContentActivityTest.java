/*
 * Each test opens ReportContentActivity for post 1 of owner 1, picks a reason by index in the
 * seven-item dialog, and waits for the screen to finish. Signed in through signIn(1), the report
 * must bring a "Report sent" toast and RESULT_OK with the itemID handed back. With a token the
 * server does not know, the screen must still finish, but without RESULT_OK.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.renrero.next.auth.AuthManager;
import com.vk.auth.AuthConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A post is reported with the reason picked in the dialog; a report the server refuses closes the screen without a result. */
public class ReportContentActivityTest extends ApiServerTest {

    /**
     * Kept in a field so each test can read the finished activity's result after report returns.
     */
    private ReportContentActivity activity;

    private void report(int reason) {
        Intent intent = new Intent(RuntimeEnvironment.application, ReportContentActivity.class)
                .putExtra("type", "post").putExtra("ownerID", 1).putExtra("itemID", 1).putExtra("refer", "feed");
        activity = Robolectric.buildActivity(ReportContentActivity.class, intent).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog must offer exactly seven reasons before one is clicked.
        assertEquals(7, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(reason);
        // The report completes asynchronously. The loop therefore alternates idling the main
        // looper, so callbacks posted back to it run, with short real sleeps, for up to 10 s of
        // uptime.
        long end = SystemClock.uptimeMillis() + 10000;
        while (!activity.isFinishing() && SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails if 10 s pass without the activity finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theReportIsSentAndTheItemHandedBack() {
        signIn(1);
        report(0);
        assertEquals("Report sent", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("itemID", 0));
    }

    @Test
    public void aRefusedReportClosesWithoutAResult() {
        // A token the server has no record of makes the report request fail. This test picks
        // reason 2.
        AuthManager.setCurrent(new AuthConfig(1, "no-such-token", "secret1", 0));
        report(2);
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
