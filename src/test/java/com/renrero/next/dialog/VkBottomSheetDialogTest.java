/*
 * Opens a VkBottomSheetDialog on a themed activity and checks that set content ends up inside the
 * sheet's fl_container view. It also checks that clicking the touch_outside view leaves the dialog
 * open while it is not cancelable and dismisses it once cancelable again.
 */
package com.renrero.next.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.renrero.next.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bottom sheet shows its content in the sheet's container; a tap outside cancels it only while
 * it is cancelable.
 */
@RunWith(RobolectricTestRunner.class)
public class VkBottomSheetDialogTest {

    @Test
    public void theSheetShowsItsContentAndATapOutsideCancelsItWhenCancelable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog is built on the app theme.
        VkBottomSheetDialog dialog = new VkBottomSheetDialog(new ContextThemeWrapper(activity, R.style.AppTheme));
        TextView content = new TextView(dialog.getContext());
        dialog.setContentView(content);
        dialog.show();
        assertTrue(dialog.isShowing());
        // setContentView puts the view inside fl_container rather than directly as the content.
        assertSame(dialog.findViewById(R.id.fl_container), content.getParent());

        dialog.setCancelable(false);
        View outside = dialog.findViewById(R.id.touch_outside);
        // The same outside view is clicked in both states, so only the cancelable flag decides the
        // outcome.
        outside.performClick();
        assertTrue(dialog.isShowing());

        dialog.setCancelable(true);
        outside.performClick();
        assertFalse(dialog.isShowing());
    }
}
