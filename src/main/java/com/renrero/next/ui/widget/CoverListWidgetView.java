package com.renrero.next.ui.widget;

import android.content.Context;

/**
 * A community's app widget that shows a list of covers; the widget is read with its type alone, so it lays out
 * as a plain WidgetView.
 */
public class CoverListWidgetView extends WidgetView {

    public CoverListWidgetView(Context context) {
        super(context);
    }
}
