package me.brasavel.appkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

/**
 * A toolbar's drop-down spinner whose open list may be wider than the spinner itself: a
 * {@link DropDownWidthHelper} picks the list's width each time it opens.
 */
public class NavigationSpinner extends Spinner {

    /** Picks the open list's width from the spinner's width, the room beside it and its offset. */
    public interface DropDownWidthHelper {
        int computeDropDownWidth(NavigationSpinner spinner, int width, int availableWidth, int offset);
    }

    private DropDownWidthHelper dropDownWidthHelper;

    public NavigationSpinner(Context context) {
        super(context, null, android.R.attr.spinnerStyle, MODE_DROPDOWN);
    }

    public NavigationSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
    }

    public void setDropDownWidthHelper(DropDownWidthHelper helper) {
        dropDownWidthHelper = helper;
    }

    @Override
    public boolean performClick() {
        if (dropDownWidthHelper != null && getParent() instanceof View) {
            int availableWidth = ((View) getParent()).getWidth();
            setDropDownWidth(dropDownWidthHelper.computeDropDownWidth(this, getWidth(), availableWidth, getLeft()));
        }
        return super.performClick();
    }
}
