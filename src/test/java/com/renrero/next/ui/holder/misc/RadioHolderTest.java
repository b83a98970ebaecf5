/*
 * Binds PrivacyRules to a RadioHolder whose listener is the list's add method, so a tapped rule
 * lands in that list. The holder's itemView is itself the CheckedTextView whose text is checked.
 */
package com.renrero.next.ui.holder.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.renrero.next.ApiServerTest;
import com.renrero.next.data.PrivacySetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A privacy rule's row names its category (an owner's id as it is) and hands the rule on when
 * tapped.
 */
public class RadioHolderTest extends ApiServerTest {

    @Test
    public void namesTheRuleAndHandsItOnWhenTapped() {
        final List<PrivacySetting.PrivacyRule> selected = new ArrayList<>();
        RadioHolder holder = new RadioHolder(new FrameLayout(RuntimeEnvironment.getApplication()), selected::add);
        PrivacySetting.PrivacyRule friends = new PrivacySetting.PrivacyRule("friends");
        holder.bindItem(friends);
        // The "friends" key is shown as the label "Friends only".
        assertEquals("Friends only", ((CheckedTextView) holder.itemView).getText().toString());
        // onClick is called on the holder directly rather than through performClick on its view.
        holder.onClick();
        assertSame(friends, selected.get(0));

        // "123" has no label, so the key is shown unchanged.
        holder.bindItem(new PrivacySetting.PrivacyRule("123"));
        assertEquals("123", ((CheckedTextView) holder.itemView).getText().toString());
    }
}
