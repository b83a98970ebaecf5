package com.vk.attachpicker.widget;

import android.content.Context;
import android.view.View;

/**
 * The row of a plain list adapter (a spinner's, a list view's): makes its view once, keeps itself
 * in the view's tag for reuse, and binds each item into it.
 */
public abstract class AdapterViewHolder {

    protected abstract View createView(Context context);

    protected abstract void bindView(Context context, int position, int viewType, Object item);

    public final View getView(Context context, View convertView, int position, int viewType, Object item) {
        View view = convertView;
        if (view == null || view.getTag() != this) {
            view = createView(context);
            view.setTag(this);
        }
        bindView(context, position, viewType, item);
        return view;
    }
}
