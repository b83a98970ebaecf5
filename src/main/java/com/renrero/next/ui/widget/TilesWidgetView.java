package com.renrero.next.ui.widget;

import android.content.Context;

/**
 * A community's app widget that shows tiles; the widget is read with its type alone, so it lays out
 * as a plain WidgetView.
 */
public class TilesWidgetView extends WidgetView {

    public TilesWidgetView(Context context) {
        super(context);
    }
}
