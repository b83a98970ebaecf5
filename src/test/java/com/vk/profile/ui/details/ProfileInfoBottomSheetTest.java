/*
 * Builds a ProfileInfoBottomSheet around a single ViewInfoItem that wraps a plain TextView, and
 * sets its title from a string resource. After showing the sheet, it idles the main looper once
 * and reads the recycler view and title from the sheet's content view.
 */
package com.vk.profile.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrero.next.ApiServerTest;
import com.renrero.next.R;
import com.vk.profile.adapter.items.ViewInfoItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/**
 * A page's "more information" sheet (ProfileActivities.showDetails): it shows the rows it is given
 * under its title.
 */
public class ProfileInfoBottomSheetTest extends ApiServerTest {

    @Test
    public void showsThePagesRowsUnderItsTitle() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TextView row = new TextView(activity);
        row.setText("Lives in Moscow");
        // One row goes in, so the adapter must report exactly one item.
        ProfileInfoBottomSheet sheet = new ProfileInfoBottomSheet(activity, Collections.singletonList(new ViewInfoItem(row)));
        sheet.setTitle(R.string.profile_more_info);
        sheet.show();
        // One idle pass lets the work queued by show() run before the content view is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = sheet.getContentView().findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // The expected title comes from getString on the same resource, so the check follows
        // whatever that resource says.
        assertEquals(activity.getString(R.string.profile_more_info), ((TextView) sheet.getContentView().findViewById(R.id.title)).getText().toString());
        assertTrue(sheet.isShowing());
    }
}
