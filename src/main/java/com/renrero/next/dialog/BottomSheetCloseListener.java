/*
 * Click listener that cancels the given bottom sheet dialog; the sheet's toolbar navigation icon
 * uses it as its close action.
 */
package com.renrero.next.dialog;

import android.view.View;

final class BottomSheetCloseListener implements View.OnClickListener {
    final VkBottomSheetDialog bottomSheetDialog;

    BottomSheetCloseListener(VkBottomSheetDialog dialog) {
        this.bottomSheetDialog = dialog;
    }

    public final void onClick(View v) {
        this.bottomSheetDialog.cancel();
    }
}
