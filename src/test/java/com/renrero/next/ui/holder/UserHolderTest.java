/*
 * Creates a removable and a checkable UserHolder inside a FrameLayout parent, binds profiles built
 * by user(), and records every tap as a string in one shared list. The final list therefore shows
 * which listener fired and in what order. The removable row checks the name, its badge span and
 * the online icon. The checkable row checks that a tap sets the profile's checked flag and reaches
 * the check listener instead of the item click listener.
 */
package com.renrero.next.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;

import com.renrero.next.UserProfile;
import com.renrero.next.ui.drawables.VerifiedBadgeDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A user row: the name with its badge, the online mark, and what a tap does. */
@RunWith(RobolectricTestRunner.class)
public class UserHolderTest {

    /**
     * Every profile gets uid 5 and the same name, so the recorded taps tell the rows apart only by
     * their leading word.
     */
    private static UserProfile user(boolean verified, int online) {
        UserProfile p = new UserProfile();
        p.uid = 5;
        p.fullName = "Anna Petrova";
        p.verifyInfo.setVerified(verified);
        p.online = online;
        return p;
    }

    @Test
    public void aRowShowsTheUserAndTapsReachTheListenersOrTheCheckBox() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        parent.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        List<String> taps = new ArrayList<>();
        UserHolder<UserProfile> row = UserHolder.createRemovable(parent);
        row.setItemClickListener(p -> taps.add("open " + p.uid)).setActionListener(p -> taps.add("remove " + p.uid));
        row.bindItem(user(true, 2));

        CharSequence name = row.title.getText();
        // The title is the name followed by two no-break spaces, and the text carries exactly one
        // VerifiedBadgeDrawable span.
        assertEquals("Anna Petrova\u00a0\u00a0", name.toString());
        assertEquals(1, ((Spanned) name).getSpans(0, name.length(), VerifiedBadgeDrawable.class).length);
        // online 2 gives a visible icon with a drawable, while online 0 in the checkable row below
        // gives GONE.
        assertEquals(View.VISIBLE, row.onlineIcon.getVisibility());
        assertNotNull(row.onlineIcon.getDrawable());
        row.itemView.performClick();
        row.actionView.performClick();
        assertEquals("[open 5, remove 5]", taps.toString());

        // In a checkable row a tap checks the user instead of opening the profile.
        UserHolder<UserProfile> checkable = UserHolder.createCheckable(parent);
        UserProfile offline = user(false, 0);
        checkable.setItemClickListener(p -> taps.add("open " + p.uid)).setCheckListener((p, checked) -> taps.add("checked " + checked));
        checkable.bindItem(offline);
        assertEquals(View.GONE, checkable.onlineIcon.getVisibility());
        checkable.itemView.performClick();
        assertTrue(offline.checked);
        // The first row's two entries remain, and only "checked true" is added, so the open
        // listener set on the checkable row never fired.
        assertEquals("[open 5, remove 5, checked true]", taps.toString());
    }
}
