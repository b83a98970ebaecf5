/*
 * Tests a community's links screen for group 1. After the first load, the test opens the add
 * dialog, fills in an address and a title, and confirms. It then checks the row shown, edits the
 * title through the same dialog, and polls the server until the change is stored. The local await
 * repeatedly idles the main looper between checks.
 */
package com.renrero.next.fragments.groupadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.renrero.next.api.groups.GroupLinksRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** A community's admin adds a link from the links list; it is kept on the server and then edited there. */
public class GroupLinksFragmentTest extends ApiServerTest {

    @Test
    public void anAdminAddsALinkAndEditsItsTitle() throws Exception {
        signIn(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        GroupLinksFragment links = new GroupLinksFragment();
        Bundle args = new Bundle();
        args.putInt("id", 1);
        links.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, links).commitNow();
        // The refresh layout turns visible once the first load is done, so the dialog is opened on
        // a loaded screen.
        await(() -> links.getView().findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE);

        // A null link opens the dialog for adding.
        links.showEditLinkDialog(null, false);
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) add.findViewById(R.id.address)).setText("example.com");
        ((TextView) add.findViewById(R.id.description)).setText("Recipes");
        // Saving is asynchronous, so the item count is polled afterwards.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> links.items.size() == 1);

        RecyclerView list = links.getView().findViewById(R.id.list);
        // Exact measure and layout create the row views, so child 0 can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(0);
        assertEquals("Recipes", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("http://example.com", ((TextView) row.findViewById(R.id.subtitle)).getText().toString());

        // Passing the stored link opens the same dialog for editing it.
        links.showEditLinkDialog(links.items.get(0), true);
        AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.description)).setText("Our recipes");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Reads the first link back from the server, so the edit must be stored there and not only
        // shown.
        await(() -> "Our recipes".equals(new GroupLinksRequest(1).executeBlocking().get(0).name));
    }

    /**
     * Takes a Callable, which unlike BooleanSupplier may throw, so the condition can make blocking
     * requests. It runs up to 300 passes of 20 ms and asserts at the end.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
