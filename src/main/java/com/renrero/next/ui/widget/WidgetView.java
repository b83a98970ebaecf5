package com.renrero.next.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.vk.dto.newsfeed.entries.widget.Widget;

/**
 * The view of a community's app widget, in the feed and on the community's page. A widget is read
 * with its type alone (Widget.fromJson), so there is nothing of it to lay out yet.
 */
public class WidgetView extends LinearLayout {

    private Widget widget;

    public WidgetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public Widget getWidget() {
        return widget;
    }

    public void setWidget(Widget widget) {
        this.widget = widget;
    }
}
