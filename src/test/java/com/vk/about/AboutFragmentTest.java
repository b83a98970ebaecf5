/*
 * Shows AboutFragment, created through its route, inside a bare AppCompatActivity and reads the
 * rows of its RecyclerView. Each call to show() builds a fresh activity and keeps it in a field,
 * so that a click can be traced to the activity it started. Whether an account is current changes
 * how many rows the adapter reports.
 */
package com.vk.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.auth.AuthManager;
import com.vk.auth.AuthConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen lists its buttons (the cookie policy only for a signed-in account) and opens their pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /**
     * Set on each show(); the feedback test reads the next started activity from the most recent
     * one.
     */
    private AppCompatActivity activity;

    private RecyclerView show() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AboutFragment fragment = (AboutFragment) new AboutFragment.AboutRoute().createFragment();
        // commitNow attaches the fragment synchronously, so getView() is already non-null on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(com.renrero.next.R.id.recycler);
        // An explicit measure and a layout of 480 by 2000 make the list bind its view holders; a
        // position that is not laid out has no holder, and text() would then throw a
        // NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Casts the row's root view itself to TextView, so every row checked must be a bare TextView.
     */
    private String text(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView).getText().toString();
    }

    @Test
    public void theCookiePolicyIsListedOnlyForASignedInAccount() {
        // The first show() runs with no current account and gives six rows. After setCurrent the
        // second show() gives seven, with the cookie policy at position 4 between the privacy
        // policy (3) and the terms (5).
        assertEquals(6, show().getAdapter().getItemCount());
        AuthManager.setCurrent(new AuthConfig(1, "token", "secret", 0));
        RecyclerView list = show();
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Privacy policy", text(list, 3));
        assertEquals("Cookie policy", text(list, 4));
        assertEquals("Terms of use", text(list, 5));
    }

    @Test
    public void feedbackOpensTheAppsPage() {
        RecyclerView list = show();
        assertEquals("Send feedback", text(list, 1));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://social.example/android_app", opened.getDataString());
    }
}
