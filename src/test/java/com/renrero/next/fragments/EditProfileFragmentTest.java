/*
 * Opens user 1's own profile, clicks its Edit action and builds the started edit activity from the
 * captured intent, then drives the name fields against the test server. The first test checks both
 * outcomes of save. An empty first name leaves the screen open with a toast and the server value
 * unchanged. A valid change finishes with RESULT_OK and is read back with AccountGetProfileInfo.
 * The second test hands the edit screen's result back to the page's activity and waits for the
 * page header to show the new name.
 */
package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.R;
import com.renrero.next.api.account.AccountGetProfileInfo;
import com.vk.profile.ui.ProfileActivities;
import com.vk.navigation.DefaultNavigationDelegateTest;
import com.vk.profile.ui.ProfileFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * One's own page's edit button opens the user's names under the title Edit; a changed one is saved on the server and the
 * profile is told, an empty first name is refused with the server's error.
 */
public class EditProfileFragmentTest extends ApiServerTest {

    @Test
    public void savesTheChangedNameAndRefusesAnEmptyOne() throws Exception {
        FragmentWrapperActivity edit = openFromOwnPage(ProfileFragmentTest.open(1, 1));
        assertTrue(DefaultNavigationDelegateTest.titled(edit.getWindow().getDecorView(), "Edit"));
        TextView firstName = edit.findViewById(R.id.edit_profile_first_name);
        TextView lastName = edit.findViewById(R.id.edit_profile_last_name);
        // The fields are filled from the server asynchronously, so the test waits for the last
        // name before reading or editing them.
        waitUntil(() -> "Petrova".equals(lastName.getText().toString()));
        assertEquals("Anna", firstName.getText().toString());

        // With the first name emptied, save must leave the screen open and the server's first name
        // as it was.
        firstName.setText("");
        edit.findViewById(R.id.edit_profile_save).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertFalse(edit.isFinishing());
        assertEquals("Anna", new AccountGetProfileInfo().executeBlocking().firstName);

        // The first name is restored, so only the last-name change decides this save.
        firstName.setText("Anna");
        lastName.setText("Ivanova");
        edit.findViewById(R.id.edit_profile_save).performClick();
        waitUntil(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Ivanova", new AccountGetProfileInfo().executeBlocking().lastName);
    }

    /** The own page shows the name saved in its Edit once the edit screen closes. */
    @Test
    public void theOwnPageShowsTheSavedName() {
        ProfileActivities<?> page = ProfileFragmentTest.open(1, 1);
        FragmentWrapperActivity edit = openFromOwnPage(page);
        TextView lastName = edit.findViewById(R.id.edit_profile_last_name);
        waitUntil(() -> "Petrova".equals(lastName.getText().toString()));
        lastName.setText("Ivanova");
        edit.findViewById(R.id.edit_profile_save).performClick();
        waitUntil(edit::isFinishing);
        // The two activities were built separately, so the edit screen's result code and data are
        // passed to the page's activity by hand, as a returning result.
        shadowOf(page.getActivity()).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil(() -> "Anna Ivanova".equals(((TextView) layOut(page.getView()).findViewById(R.id.profile_name)).getText().toString()));
    }

    /**
     * Clicks the page's Edit action and drains the main looper so the click's work runs. It then
     * builds the activity that was started for a result from its intent. The non-null component
     * asserts that the intent names an activity class.
     */
    private static FragmentWrapperActivity openFromOwnPage(ProfileActivities<?> page) {
        ProfileFragmentTest.shown(page, "Edit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(page.getActivity()).getNextStartedActivityForResult().intent;
        assertTrue(intent.getComponent() != null);
        return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup().get();
    }
}
