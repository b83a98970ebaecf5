/*
 * Walks from MusicWasPausedFragment's alert to the subscription offer. Each screen opens as a
 * FragmentDialogActivity that openStarted builds from the intent Robolectric recorded. On the
 * offer the error shows that the device cannot buy the subscription, and the buy button starts
 * nothing.
 */
package com.renrero.next.fragments.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The music subscription's offers: the pause alert leads to the subscription, which no billing here sells. */
public class MusicSubscriptionOfferTest extends ApiServerTest {

    /**
     * The intent must target FragmentDialogActivity; the activity is built from it and the main
     * looper idled so its fragment's views are in place.
     */
    private static FragmentDialogActivity openStarted(AppCompatActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FragmentDialogActivity.class.getName(), intent.getComponent().getClassName());
        FragmentDialogActivity dialog = Robolectric.buildActivity(FragmentDialogActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void thePauseAlertOpensTheSubscriptionOfferWhichBillingCannotSell() {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Passing the activity twice makes it the screen the alert is started from.
        MusicWasPausedFragment.show(activity, activity);
        FragmentDialogActivity alert = openStarted(activity);
        assertEquals(alert.getString(R.string.music_pause_alert_title), ((TextView) alert.findViewById(R.id.title)).getText().toString());

        alert.findViewById(R.id.button_more).performClick();
        FragmentDialogActivity offer = openStarted(alert);
        assertTrue(offer.getNavigationDelegate().getCurrentFragment() instanceof BuyMusicSubscriptionFragment);
        // isShown is static, so it reports the offer fragment as shown without needing the
        // instance.
        assertTrue(BuyMusicSubscriptionFragment.isShown());
        TextView error = offer.findViewById(R.id.bmsb_error);
        assertEquals(offer.getString(R.string.music_subscription_unavailable_device), error.getText().toString());
        offer.findViewById(R.id.buy_music_subscription_btn).performClick();
        // The buy button starts no activity when the device cannot buy the subscription.
        assertEquals(null, shadowOf(offer).getNextStartedActivity());
    }
}
