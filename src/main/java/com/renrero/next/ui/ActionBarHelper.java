package com.renrero.next.ui;

import android.app.Activity;
import android.view.View;

import com.renrero.next.R;

/**
 * Finds the view that shows an activity's action bar: its toolbar when one was set as the action bar,
 * else the window's own bar.
 */
public final class ActionBarHelper {
    private ActionBarHelper() {
    }

    public static View findActionBarView(Activity activity) {
        View toolbar = activity.findViewById(R.id.toolbar);
        return toolbar != null ? toolbar : activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
    }
}
