package com.renrero.next.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.support.v7.preference.DialogPreference;

/**
 * A setting that holds a colour, picked in ColorPreferenceDialogFragment. The dialog keeps its pick as the pending
 * colour (0: none yet) until it is confirmed; the confirmed colour is saved as the setting's int.
 */
public class ColorPreference extends DialogPreference {
    private int color;
    private int pendingColor;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }

    public int getPendingColor() {
        return pendingColor;
    }

    public void setPendingColor(int pendingColor) {
        this.pendingColor = pendingColor;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        color = restorePersistedValue ? getPersistedInt(color) : defaultValue != null ? (Integer) defaultValue : 0;
    }
}
