package com.renrero.next.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.account.AccountGetProfileInfo;
import com.vk.navigation.NavigationBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** The profile's edit button opens the user's names; a changed one is saved on the server and the profile is told. */
public class EditProfileFragmentTest extends ApiServerTest {

    @Test
    public void savesTheChangedName() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EditProfileFragment edit = (EditProfileFragment) new NavigationBuilder(EditProfileFragment.class, new Bundle()).createFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, edit).commitNow();
        TextView lastName = edit.getView().findViewById(R.id.edit_profile_last_name);
        waitFor(() -> "Petrova".equals(lastName.getText().toString()));
        assertEquals("Anna", ((TextView) edit.getView().findViewById(R.id.edit_profile_first_name)).getText().toString());

        lastName.setText("Ivanova");
        edit.getView().findViewById(R.id.edit_profile_save).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Ivanova", new AccountGetProfileInfo().executeBlocking().lastName);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
