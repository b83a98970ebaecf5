package com.renrero.next.ui.widget;

import android.content.Context;

/**
 * A community's app widget that shows a fundraising goal; the widget is read with its type alone, so it lays out
 * as a plain WidgetView.
 */
public class DonationWidgetView extends WidgetView {

    public DonationWidgetView(Context context) {
        super(context);
    }
}
