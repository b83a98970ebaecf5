package com.renrero.next.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A radio group whose options are whole rows (a radio button with its texts): tapping a row checks it, and the
 * checked row is the one whose id is the group's checked id.
 */
public class CompoundRadioGroup extends LinearLayout {

    private int checkedId = View.NO_ID;

    public CompoundRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CompoundRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(row -> setCheckedId(row.getId()));
        mark(child);
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void setCheckedId(int id) {
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++)
            mark(getChildAt(i));
    }

    private void mark(View row) {
        Checkable button = findCheckable(row);
        if (button != null)
            button.setChecked(row.getId() == checkedId);
    }

    private static Checkable findCheckable(View view) {
        if (view instanceof Checkable)
            return (Checkable) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Checkable found = findCheckable(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
