/*
 * Creates BuyMusicSubscriptionButton directly in a bare Robolectric activity and checks, straight
 * after construction, that the error text shows where the title would be and that the button is
 * disabled.
 */
package com.vk.music.subscription.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The subscription button on a device without in-app billing: it says so and can't be pressed. */
public class BuyMusicSubscriptionButtonTest extends ApiServerTest {

    @Test
    public void showsThatTheDeviceCantBuy() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BuyMusicSubscriptionButton button = new BuyMusicSubscriptionButton(activity);
        activity.setContentView(button);

        // The expected message is read from the app's resources, so the check follows the string
        // as the app defines it.
        TextView error = button.findViewById(R.id.bmsb_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.music_subscription_unavailable_device), error.getText().toString());
        assertEquals(View.GONE, button.findViewById(R.id.bmsb_title).getVisibility());
        assertFalse(button.isEnabled());
    }
}
