/*
 * Shows a preference-style row with an icon and a title taken from an Item. The icon is either a
 * drawable tinted with the Item's color resource, or the raw drawable when that color is
 * transparent. A row click passes the bound item to an optional Consumer, typed by T so the caller
 * gets its own Item subclass back.
 */
package com.renrero.next.ui.holder.misc;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.checkbox.TintedDrawable;
import com.renrero.next.R;
import com.renrero.next.functions.Consumer;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ViewUtils;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class IconPrefHolder<T extends IconPrefHolder.Item>
    extends BaseViewHolder<T>
        implements UsableRecyclerView.Clickable
{
    protected final View icon;
    protected final TextView title;
    @Nullable
    private final Consumer<T> listener;

    /**
     * A null listener is allowed and simply makes clicks do nothing.
     */
    public IconPrefHolder(final ViewGroup root, @Nullable final Consumer<T> listener)
    {
        super(R.layout.icon_pref, root);

        this.icon = findView(android.R.id.icon);
        this.title = findView(android.R.id.text1);
        this.listener = listener;
    }

    @Override
    public final void bind(T data)
    {
        // android.R.color.transparent marks "no tint", e.g. Item(icon,
        // android.R.color.transparent, "Label") gets the plain icon as its background.
        if (data.colorRes != android.R.color.transparent)
        {
            final Drawable drawable = ViewUtils.getDrawable(icon.getContext(), data.iconRes);
            // The color resource is turned into a color value through the icon's own context.
            final int color = icon.getContext().getResources().getColor(data.colorRes);
            icon.setBackgroundDrawable(new TintedDrawable(drawable, color));
        }
        else
        {
            icon.setBackgroundResource(data.iconRes);
        }
        // The data is any object that ViewUtils.setText accepts, not only a String.
        ViewUtils.setText(title, data.data);
    }

    @Override
    public final void onClick()
    {
        if (listener != null)
            listener.accept(getItem());
    }

    /**
     * iconRes and colorRes are resource ids, final and package-private, so only data can be read
     * from outside the package.
     */
    public static class Item
    {
        @DrawableRes
        final
        int iconRes;
        final int colorRes;
        public final Object data;

        public Item(@DrawableRes final int iconRes, @ColorRes final int colorRes, final Object data)
        {
            this.iconRes = iconRes;
            this.colorRes = colorRes;
            this.data = data;
        }
    }
}
