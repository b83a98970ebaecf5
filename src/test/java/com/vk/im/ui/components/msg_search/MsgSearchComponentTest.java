/*
 * Opens the main activity on the dialogs list, opens the search from the toolbar menu and types
 * queries into the search field, then reads results from the pager's two lists. The cache is
 * cleared before the engine starts. A message from user 2 is stored on the server so the message
 * tab has something to find.
 */
package com.vk.im.ui.components.msg_search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrero.next.ImServerTest;
import com.renrero.next.MainActivity;
import com.renrero.next.R;
import com.renrero.next.fragments.messages.dialogs.DialogsFragment;
import com.renrero.next.im.ImEngineHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The dialogs list's search: a query shows the server's dialogs of that name in the first tab and, in the second,
 * its messages with that text; a found message opens its dialog.
 */
public class MsgSearchComponentTest extends ImServerTest {

    @Test
    public void theSearchShowsTheServersDialogsAndMessages() throws Exception {
        ImEngineHolder.getEngine().clearCache().get();
        startEngine();
        server.store().sendAs(2, 1, "See you at six");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new DialogsFragment.Builder().createIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((Toolbar) main.findViewById(R.id.im_toolbar)).getMenu().performIdentifierAction(R.id.im_dialogs_search, 0);
        EditText query = main.findViewById(R.id.vkim_search_query);
        ViewPager pager = main.findViewById(R.id.vkim_search_pager);

        // A lowercase query still finds the capitalised name.
        query.setText("boris");
        View peer = firstRow(pager, 0, R.id.vkim_peer_title);
        assertEquals("Boris Ivanov", ((TextView) peer.findViewById(R.id.vkim_peer_title)).getText().toString());

        query.setText("SIX");
        // The query changes before the switch to tab 1, whose list must show the message found by
        // the new text.
        pager.setCurrentItem(1);
        View msg = firstRow(pager, 1, R.id.vkim_dialog_body);
        assertEquals("Boris Ivanov", ((TextView) msg.findViewById(R.id.vkim_dialog_title)).getText().toString());
        assertEquals("See you at six", ((TextView) msg.findViewById(R.id.vkim_dialog_body)).getText().toString());
        msg.performClick();
        // The click starts the chat activity, whose args bundle carries the found message's peer.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(2, chat.getBundleExtra("args").getInt("peer_id"));
    }

    /** The first row of the tab's list, once it is one with the view of that id (up to 5 s). */
    private static View firstRow(ViewPager pager, int tab, int id) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // The pager's child at the tab index is taken as that tab's list; it may not exist
            // yet, hence the null check.
            RecyclerView list = (RecyclerView) pager.getChildAt(tab);
            RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(0);
            // A row is returned only once it contains a view with the given id; until then the
            // loop sleeps 25 ms and idles the main looper.
            if (row != null && row.itemView.findViewById(id) != null) {
                return row.itemView;
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After 200 tries, about 5 s, the test fails here.
        throw new AssertionError("no row");
    }
}
