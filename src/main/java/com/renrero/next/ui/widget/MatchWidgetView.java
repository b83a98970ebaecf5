package com.renrero.next.ui.widget;

import android.content.Context;

/**
 * A community's app widget that shows one match and its score; the widget is read with its type alone, so it lays out
 * as a plain WidgetView.
 */
public class MatchWidgetView extends WidgetView {

    public MatchWidgetView(Context context) {
        super(context);
    }
}
