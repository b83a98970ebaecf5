/*
 * Starts ImagePickerActivity the way the profile's photo menu does, from a fragment with custom
 * options. It checks that only visible options are listed and that tapping one finishes with
 * result code 1 and the tapped index.
 */
package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The image picker as the profile's photo menu opens it: only the options shown are listed, and a
 * tapped option comes back as result 1 with its index.
 */
public class ImagePickerActivityTest extends ApiServerTest {

    @Test
    public void aTappedOptionComesBackWithItsIndex() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The fragment must be attached to a host so startForResult has an activity to start from,
        // whose started intent is then captured.
        Fragment fragment = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // "Hidden" is added with false, so two of the three options are listed.
        ImagePickerActivity.builder().setSingleMode(true).setCropEnabled(true)
                .addCustomOption("Open", true).addCustomOption("Delete", true).addCustomOption("Hidden", false)
                .setLimit(1).startForResult(fragment, 3901);
        Intent started = shadowOf(host).getNextStartedActivity();

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is "Delete", the second listed option; the view argument may be null for this
        // call.
        list.performItemClick(null, 1, 1);

        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        // Result code 1 here is the picker's own code, not RESULT_OK, which is -1.
        assertEquals(1, shadow.getResultCode());
        // The -1 default tells a missing extra from index 0.
        assertEquals(1, shadow.getResultIntent().getIntExtra("option", -1));
    }
}
