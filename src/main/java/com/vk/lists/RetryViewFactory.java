package com.vk.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the retry footer of a paged list: a NetworkAwareFrameLayout.
 */
public interface RetryViewFactory {
    View createView(Context context, ViewGroup parent);
}
