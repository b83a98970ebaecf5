package com.vk.lists;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes the loading footer of a paged list.
 */
public interface ListLayoutProvider {
    View createView(Context context, ViewGroup parent);
}
