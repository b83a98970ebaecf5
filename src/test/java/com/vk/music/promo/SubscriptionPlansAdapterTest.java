/*
 * Binds SubscriptionPlansAdapter to a RecyclerView in a bare activity, gives it three friend
 * profiles, and checks two rows: position 1, the paid plan with its friends line and avatars, and
 * position 0, whose close button must call the second constructor callback. The first constructor
 * argument returns null for any input; the second only records in an AtomicBoolean that it ran.
 */
package com.vk.music.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/** The promo's plans: the paid plan names the friends who subscribed, the free one goes on free. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPlansAdapterTest {

    @Test
    public void namesTheFriendsWhoSubscribedAndGoesOnFree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean wentOnFree = new AtomicBoolean();
        SubscriptionPlansAdapter adapter = new SubscriptionPlansAdapter(s -> null, v -> wentOnFree.set(true));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Three friends give the wording of the first name plus 2 more, and one avatar child per
        // friend.
        adapter.setItems(Arrays.asList(profile("Anna Smith"), profile("Boris Brown"), profile("Carl White")));
        // Width is exactly 480 while the height spec is 0, which is unspecified, so rows take full
        // width; the layout that follows creates the view holders read below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 2000);

        View paid = list.findViewHolderForAdapterPosition(1).itemView;
        TextView also = paid.findViewById(R.id.music_promo_paid_also_text);
        assertEquals(View.VISIBLE, also.getVisibility());
        assertEquals("Anna Smith and 2 more friends have subscribed", also.getText().toString());
        assertEquals(3, ((android.view.ViewGroup) paid.findViewById(R.id.music_promo_paid_also_image)).getChildCount());

        // The free plan's row is the one at position 0; clicking its close button calls the
        // callback synchronously, so no looper idle is needed before the check.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.close_btn).performClick();
        assertTrue(wentOnFree.get());
    }

    /**
     * Only the full name is set, which is all the friends line is checked against.
     */
    private static UserProfile profile(String name) {
        UserProfile profile = new UserProfile();
        profile.fullName = name;
        return profile;
    }
}
