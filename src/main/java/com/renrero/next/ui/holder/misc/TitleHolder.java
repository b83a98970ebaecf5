/*
 * Shows a section title with an optional counter. Instances are built only through the static
 * factories, which pick the layout and chain private setters. create and createWithBadge give an
 * all-caps title with the caption_gray color and a minimum height, and createPlain gives an
 * almost_black title with neither. Callers can then chain setTitle, setTitleRes and setCounter, or
 * rely on bind.
 */
package com.renrero.next.ui.holder.misc;

import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ViewUtils;

public final class TitleHolder extends BaseViewHolder<Object>
{
    private final TextView titleView;
    private final TextView counterView;

    /**
     * Private so that the styling chosen by the factories is always applied.
     */
    private TitleHolder(@LayoutRes int id, @NonNull final ViewGroup root)
    {
        super(id, root);

        this.titleView = findView(R.id.title_holder);
        this.counterView = findView(R.id.counter);
    }

    private TitleHolder makeCaps()
    {
        this.titleView.setAllCaps(true);
        return this;
    }

    public static TitleHolder create(@NonNull final ViewGroup root)
    {
        return new TitleHolder(R.layout.title_holder, root).setMinHeight(44).setTitleColor(R.color.caption_gray).makeCaps();
    }

    public static TitleHolder createWithBadge(@NonNull final ViewGroup root)
    {
        // This differs from create only in the layout it inflates.
        return new TitleHolder(R.layout.title_with_badge_holder, root).setMinHeight(44).setTitleColor(R.color.caption_gray).makeCaps();
    }

    public static TitleHolder createPlain(@NonNull final ViewGroup root)
    {
        return new TitleHolder(R.layout.title_holder, root).setTitleColor(R.color.almost_black);
    }

    private TitleHolder setTitleColor(@ColorRes int color)
    {
        // The color resource is turned into a color value through the holder's resources.
        titleView.setTextColor(getResources().getColor(color));
        return this;
    }

    private TitleHolder setMinHeight(int height)
    {
        // The minimum height comes from ViewHelper.dp(44.0F).
        titleView.setMinHeight(me.brasavel.appkit.c.ViewHelper.dp(44.0F));
        return this;
    }

    public final TitleHolder setTitleRes(@StringRes int id)
    {
        titleView.setText(id);
        return this;
    }

    public final TitleHolder setTitle(String title)
    {
        titleView.setText(title);
        return this;
    }

    @Override
    public final void bind(Object name)
    {
        // bind replaces any title set earlier through setTitle or setTitleRes.
        ViewUtils.setText(titleView, name);
    }

    public final TitleHolder setCounter(int count)
    {
        // A count of 0 or below passes null instead of text, e.g. 3 passes "3" and 0 passes null.
        ViewUtils.setTextOrHide(counterView, count > 0 ? String.valueOf(count) : null, true);
        return this;
    }
}
