/*
 * Anchors a popup delegate on a 100 by 100 view in the activity's content, shows one action, and
 * finds the popup as Robolectric's latest popup window. Clicking its only row checks that the
 * action is handed on. It then hides with true and idles the main looper for a second before
 * checking that both the popup and the delegate are closed.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.renrero.next.R;
import com.vk.im.ui.components.common.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class PopupDialogActionsDelegateTest {

    @Test
    public void popupShowsTheActionsAndClosesAfterHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Idling before the delegate is built lets the anchor be laid out inside the activity's
        // window.
        shadowOf(Looper.getMainLooper()).idle();
        PopupDialogActionsDelegate delegate = new PopupDialogActionsDelegate(anchor);
        final List<DialogAction> picked = new ArrayList<>();

        // The Kotlin function callback records the action and returns Unit.INSTANCE.
        delegate.showActions(Collections.singletonList(DialogAction.CHAT_SETTINGS), action -> {
            picked.add(action);
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(delegate.isShown());
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.dialog_actions_list_content);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals(Collections.singletonList(DialogAction.CHAT_SETTINGS), picked);

        delegate.hide(true);
        // Unlike the inline test's hide(false), hide(true) here is followed by a second of looper
        // time before the popup is checked as no longer showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(popup.isShowing());
        assertFalse(delegate.isShown());
    }
}
