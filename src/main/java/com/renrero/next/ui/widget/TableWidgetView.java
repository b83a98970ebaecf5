package com.renrero.next.ui.widget;

import android.content.Context;

/**
 * A community's app widget that shows a table; the widget is read with its type alone, so it lays out
 * as a plain WidgetView.
 */
public class TableWidgetView extends WidgetView {

    public TableWidgetView(Context context) {
        super(context);
    }
}
