package com.renrero.next;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.fragments.messages.dialogs.DialogsFragment;
import com.renrero.next.im.DialogVisibility;
import com.renrero.next.im.ImEngineHolder;
import com.vk.auth.AuthConfig;
import com.vk.newsfeed.NewsfeedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher: without an account it sends the user to sign in; signed in, it opens the screen its intent names,
 * here the dialogs list with the dialogs the server has, the latest first, and without one the news feed.
 */
public class MainActivityTest extends ImServerTest {

    /** The engine outlives the test's app: its stored dialogs go with the server's state. */
    @Test
    public void withoutAnAccountOpensTheSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInShowsTheDialogsList() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        AuthConfig account = signIn(1);
        ImEngineHolder.updateCredentials(account.getAccessToken(), account.getSecret());
        shadowOf(Looper.getMainLooper()).idle();
        server.store().sendAs(2, 1, "See you at six");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView list = activity.findViewById(R.id.dialogs_list);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getNavigationDelegate().getCurrentFragment() instanceof DialogsFragment);
        assertTrue(DialogVisibility.isAnyDialogVisible());
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Boris Ivanov", ((TextView) row.itemView.findViewById(R.id.vkim_dialog_title)).getText().toString());
        assertEquals("See you at six", ((TextView) row.itemView.findViewById(R.id.vkim_dialog_body)).getText().toString());
    }

    @Test
    public void signedInWithoutAScreenOpensTheFeed() {
        signIn(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getNavigationDelegate().getCurrentFragment() instanceof NewsfeedFragment);
    }
}
