/*
 * Dialog that lets the user pick a color for a ColorPreference. The picker starts at the
 * preference's current color, and each picked color is kept as the preference's pending color.
 * Only a positive close copies that pending value into the stored color.
 */
package com.renrero.next.fragments.preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v14.preference.PreferenceDialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.renrero.next.ui.ColorPreference;

import me.brasavel.appkit.c.ViewHelper;

public class ColorPreferenceDialogFragment extends PreferenceDialogFragment {
    /**
     * Puts the preference key under "key", the argument the base class uses to look the preference
     * up.
     */
    public static ColorPreferenceDialogFragment newInstance(String key) {
        ColorPreferenceDialogFragment dialog = new ColorPreferenceDialogFragment();
        Bundle arguments = new Bundle(1);
        arguments.putString("key", key);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        ColorPreference preference = (ColorPreference) getPreference();
        // Without the preference there is nothing to edit, so the dialog closes and no view is
        // built.
        if (preference == null) {
            dismiss();
            return null;
        }
        Context compatContext = getActivity();
        com.c.a.b_2 picker = new com.c.a.b_2(compatContext);
        picker.a(new com.c.a.c() {
            @Override
            public void a(int color) {
                @SuppressWarnings("ConstantConditions") ColorPreference preference = (ColorPreference) getPreference();
                // Forces the alpha byte to opaque, e.g. 0x00336699 becomes 0xFF336699.
                preference.setPendingColor(color | 0xFF000000);
            }
        });
        picker.setRenderer(new com.c.a.b.d());
        picker.setInitialColor(preference.getColor());
        // 16dp of padding on each side, converted to pixels.
        int spacing = ViewHelper.dp(16F);
        picker.setPadding(spacing, spacing, spacing, spacing);
        FrameLayout layout = new FrameLayout(compatContext);
        // The picker keeps its own size and is centered in the dialog's frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        layout.addView(picker, lp);
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // A pending color of 0 is skipped and the stored color stays as it was; picked colors
            // are never 0 because their alpha is set.
            if (((ColorPreference) getPreference()).getPendingColor() != 0) {
                ((ColorPreference) getPreference()).setColor(((ColorPreference) getPreference()).getPendingColor());
            }
        }
    }
}
