package com.renrero.next.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.ViewUtils;

import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * Base holder that keeps the bound item so click handlers can read it through getItem.
 */
public abstract class BaseViewHolder<T> extends UsableRecyclerView.m {
    protected T item;
    private ViewGroup parent = null;

    public BaseViewHolder(@LayoutRes int layout_id, @NonNull Context context) {
        // Inflating with a null root ignores the layout's root layout params, and no parent is
        // recorded.
        this(LayoutInflater.from(context).inflate(layout_id, null));
    }

    public BaseViewHolder(@LayoutRes int layout_id, @NonNull ViewGroup parent) {
        // Inflates against the parent without attaching it, so the root layout params are kept.
        // The parent is then recorded for getParent.
        this(LayoutInflater.from(parent.getContext()).inflate(layout_id, parent, false));
        this.parent = parent;
    }

    public BaseViewHolder(Context context, @LayoutRes int layout_id, ViewGroup parent) {
        // The parent is not recorded here, so getParent returns null.
        super(LayoutInflater.from(context).inflate(layout_id, parent, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(View itemView, @NonNull ViewGroup parent) {
        super(itemView);
        this.parent = parent;
    }

    public final String getQuantityString(@PluralsRes int resId, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return getResources().getQuantityString(resId, quantity, formatArgs);
    }

    public final String getFormattedString(@StringRes int id, Object... formatArgs) throws Resources.NotFoundException {
        return getResources().getString(id, formatArgs);
    }

    public abstract void bind(T item);

    @SuppressWarnings("unchecked")
    public final <T extends View> T findView(@IdRes int resId) {
        return (T) itemView.findViewById(resId);
    }

    public final void bindItem(T item) {
        // The item is stored before bind, so getItem already returns it inside bind and in later
        // clicks.
        this.item = item;
        bind(item);
    }

    public final String getString(@StringRes int resId) throws Resources.NotFoundException {
        return getResources().getString(resId);
    }

    public final Drawable getDrawable(@DrawableRes int id) throws Resources.NotFoundException {
        return ViewUtils.getDrawable(itemView.getContext(), id);
    }

    public final void rebind() {
        // Before any bindItem call, this calls bind(null).
        bindItem(item);
    }

    @NonNull
    public final <T extends Context> T getContext2() {
        //noinspection unchecked
        return (T) itemView.getContext();
    }

    public final Context getContext() {
        return itemView.getContext();
    }

    public final ViewGroup getParent() {
        // Null unless a constructor that takes a parent and records it was used.
        return parent;
    }

    public final T getItem() {
        return item;
    }

    public final Resources getResources() {
        return itemView.getContext().getResources();
    }
}
