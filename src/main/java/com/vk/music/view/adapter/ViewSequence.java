package com.vk.music.view.adapter;

import android.view.View;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Вспомогательный класс для построения последовательности
 * ссылкок на вьюхи, на которые нужно ссылаться (т.е. если
 * нужно вернуть из {@link android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)}
 * или использовать в {@link android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android.support.v7.widget.RecyclerView.ViewHolder, int)})
 * без использования {@link View#findViewById(int)} на каждый bind
 */
@Deprecated
public final class ViewSequence {

    /**
     * Holds views in add() order; next() returns them in that same order.
     */
    private List<View> views;
    private Iterator<View> iterator;

    /**
     * Unchecked cast: the caller's expected type must match the view that was added, or a
     * ClassCastException is thrown at the caller.
     */
    public final <T extends View> T next() {
        return (T) iterator.next();
    }

    public final ViewSequence add(View child) {
        if (views == null) {
            views = new LinkedList<>();
            iterator = views.iterator();
        }

        views.add(child);
        return this;
    }

    /**
     * Must run after the last add() and before next(), because add() changes the list after the
     * first iterator was made. It requires at least one add(), since views stays null until then.
     */
    public final ViewSequence reset() {
        iterator = views.iterator();
        return this;
    }
}
