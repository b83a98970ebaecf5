/*
 * Builds the share sheet's action view inside a Robolectric activity and records every action code
 * its listener reports. It then calls setInfo twice with different action settings. Between the
 * calls the test keeps the same row object, so the second call must rebuild that row in place.
 */
package com.vk.sharing.view;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.vk.sharing.action.ActionsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The share sheet's action row offers what the shared object allows, and a tap reports the action's code. */
@RunWith(RobolectricTestRunner.class)
public class SharingActionsViewTest {

    @Test
    public void offersTheAllowedActionsAndReportsTheTappedOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SharingActionsView view = new SharingActionsView(activity);
        List<Integer> picked = new ArrayList<>();
        // A method reference appends each reported code, so the list keeps the codes in tap order.
        view.setListener(picked::add);

        view.setInfo(new ActionsInfo.Builder().setCanRepost(false).setCanShare(true).build());
        // The view's first child is the row, and each of the row's children wraps the clickable
        // view as its own first child.
        ViewGroup row = (ViewGroup) view.getChildAt(0);
        assertEquals(2, row.getChildCount());
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
        // Tapping the first entry and then the second reports code 4 and then code 5.
        assertEquals(List.of(4, 5), picked);

        view.setInfo(new ActionsInfo.Builder().setText("hello").setInternalEnabled(false).build());
        // The row was taken before this call and it now holds one child, so setInfo clears the
        // existing row and fills it again.
        assertEquals(1, row.getChildCount());
    }
}
