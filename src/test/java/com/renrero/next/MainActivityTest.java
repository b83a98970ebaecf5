package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renrero.next.fragments.messages.dialogs.DialogsFragment;
import com.renrero.next.im.DialogVisibility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher: without an account it sends the user to sign in; signed in, it opens the screen its intent names.
 */
public class MainActivityTest extends ApiServerTest {

    @Test
    public void withoutAnAccountOpensTheSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInShowsTheDialogsList() {
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getNavigationDelegate().getCurrentFragment() instanceof DialogsFragment);
        assertTrue(DialogVisibility.isAnyDialogVisible());
    }
}
