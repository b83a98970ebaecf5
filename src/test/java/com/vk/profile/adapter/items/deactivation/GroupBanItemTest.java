/*
 * Builds a GroupBanItem from a community whose ban info has reason code 1 and an admin comment,
 * then checks its text and spans. Reason code 1 appears as "Spam".
 */
package com.vk.profile.adapter.items.deactivation;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.Spanned;

import com.renrero.next.api.CommunityProfile;
import com.renrero.next.api.ExtendedUserProfile;
import com.vk.core.ui.Font;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A community's ban notice: its labels in medium weight, the admin's comment shown as written. */
@RunWith(RobolectricTestRunner.class)
public class GroupBanItemTest {

    @Test
    public void theReasonAndTheCommentFollowTheHeadline() {
        Context context = RuntimeEnvironment.getApplication();
        CommunityProfile profile = new CommunityProfile();
        profile.banInfo = new ExtendedUserProfile.BanInfo2();
        profile.banInfo.reason = 1;
        // The comment contains a slash sequence; the assertion below expects it verbatim, so the
        // item must not read the comment as markup.
        profile.banInfo.comment = "no ads/e please";
        Spanned text = (Spanned) new GroupBanItem(context, profile).getText();

        assertEquals("You are in this community's blacklist\n\nReason: Spam\nComment: no ads/e please", text.toString());
        Font.FontSpan[] labels = text.getSpans(0, text.length(), Font.FontSpan.class);
        // Exactly two FontSpans are expected, and the first must cover "Reason:" alone, not the
        // reason text after it.
        assertEquals(2, labels.length);
        assertEquals("Reason:", text.subSequence(text.getSpanStart(labels[0]), text.getSpanEnd(labels[0])).toString());
    }
}
