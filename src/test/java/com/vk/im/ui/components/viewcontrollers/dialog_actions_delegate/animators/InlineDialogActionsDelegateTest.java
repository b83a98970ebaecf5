/*
 * Shows two dialog actions through an inline delegate placed in a content frame, clicks the first
 * row and checks that the delegate hands on that action. It then hides the delegate without
 * animation. The actions are passed in one order and shown in another, since the first row reads
 * the clear-history label.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.animators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.R;
import com.vk.im.ui.components.common.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class InlineDialogActionsDelegateTest {

    @Test
    public void showsTheActionsInMenuOrderAndHandsOnThePickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        InlineDialogActionsDelegate delegate = new InlineDialogActionsDelegate(parent);
        final List<DialogAction> picked = new ArrayList<>();

        // The callback is a Kotlin function, so the Java lambda returns Unit.INSTANCE.
        delegate.showActions(Arrays.asList(DialogAction.LEAVE, DialogAction.CLEAR_HISTORY), action -> {
            picked.add(action);
            return Unit.INSTANCE;
        });
        // Idling the main looper runs posted work so the list's child views can be read below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(delegate.isShown());
        RecyclerView list = parent.findViewById(R.id.dialog_actions_list_content);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.getChildAt(0).findViewById(R.id.label);
        assertEquals(activity.getString(R.string.vkim_msg_header_menu_clear_history), first.getText().toString());

        list.getChildAt(0).performClick();
        assertEquals(Collections.singletonList(DialogAction.CLEAR_HISTORY), picked);

        // With false, the delegate reports hidden at once, with no looper idling in between.
        delegate.hide(false);
        assertFalse(delegate.isShown());
    }
}
