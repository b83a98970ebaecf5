package com.renrero.next.ui.widget;

import android.content.Context;

/**
 * A community's app widget that shows a list of rows (types 2 and 5); the widget is read with its type alone, so it lays out
 * as a plain WidgetView.
 */
public class ListWidgetView extends WidgetView {

    public ListWidgetView(Context context) {
        super(context);
    }
}
