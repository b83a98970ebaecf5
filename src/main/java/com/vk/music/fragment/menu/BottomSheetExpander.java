/*
 * Makes a bottom sheet dialog open fully expanded: expandOnShow installs a show listener on the
 * dialog and returns the same dialog, and on show the listener switches the design_bottom_sheet
 * frame's behavior to expanded.
 */
package com.vk.music.fragment.menu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.widget.FrameLayout;

import com.renrero.next.R;

public final class BottomSheetExpander implements DialogInterface.OnShowListener {
    public static Dialog expandOnShow(Dialog dialog) {
        dialog.setOnShowListener(new BottomSheetExpander());
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Any dialog that is not a BottomSheetDialog makes this cast throw ClassCastException.
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
