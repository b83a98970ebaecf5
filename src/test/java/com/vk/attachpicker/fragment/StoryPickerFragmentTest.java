/*
 * Adds StoryPickerFragment with a peer_id argument to an AttachActivity and taps its view during
 * setup, with camera and storage permissions granted first. One test checks the started camera
 * intent, and that an OK result carrying a story finishes the picker and passes that same intent
 * back. The other test checks that a cancelled result finishes the picker with RESULT_CANCELED.
 */
package com.vk.attachpicker.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.attachpicker.AttachActivity;
import com.vk.stories.CreateStoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker's story page: a tap opens the story camera for the chat, and its story is the picker's result. */
@RunWith(RobolectricTestRunner.class)
public class StoryPickerFragmentTest {
    private AttachActivity picker;
    private StoryPickerFragment page;

    @Before
    public void openThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picker = Robolectric.buildActivity(AttachActivity.class).setup().get();
        page = new StoryPickerFragment();
        Bundle args = new Bundle();
        args.putInt("peer_id", 2000000001);
        page.setArguments(args);
        picker.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The tap happens in setup, so every test starts after the camera intent has been started;
        // the cancel test simply leaves that intent unread.
        page.getView().performClick();
    }

    @Test
    public void aTapOpensTheStoryCameraForTheChatAndTheStoryIsThePickersResult() {
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(CreateStoryActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(3, camera.getIntExtra("mode", 0));
        // The peer id travels as the int extra named recipient_name and must equal the argument
        // given in setup.
        assertEquals(2000000001, camera.getIntExtra("recipient_name", 0));

        Intent story = new Intent().putExtra("story", true);
        // Request code 200 goes straight to the fragment. The result intent itself, not a copy,
        // must reach the picker, which is why assertSame is used.
        page.onActivityResult(200, Activity.RESULT_OK, story);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertSame(story, shadowOf(picker).getResultIntent());
    }

    @Test
    public void aCancelledCameraClosesThePicker() {
        page.onActivityResult(200, Activity.RESULT_CANCELED, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
