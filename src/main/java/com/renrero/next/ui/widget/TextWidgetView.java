package com.renrero.next.ui.widget;

import android.content.Context;

/**
 * A community's app widget that shows a text (the type of any other widget); the widget is read with its type alone, so it lays out
 * as a plain WidgetView.
 */
public class TextWidgetView extends WidgetView {

    public TextWidgetView(Context context) {
        super(context);
    }
}
