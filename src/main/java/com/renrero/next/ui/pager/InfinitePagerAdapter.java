/*
 * Wraps another PagerAdapter and reports the largest int as its count whenever the wrapped adapter
 * has two or more pages, mapping each position back with a modulo before delegating. Every other
 * call, including state saving and observer registration, is handed straight to the wrapped
 * adapter, which owns the pages and their data.
 */
package com.renrero.next.ui.pager;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the pages of another adapter over and over, so that a pager never reaches an end: page
 * n is the wrapped adapter's page n modulo its count.
 */
public class InfinitePagerAdapter extends PagerAdapter {
    private final PagerAdapter adapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    /** The wrapped adapter's own page count. */
    public int getPageCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        // With one page or none the real count is returned, so a single page does not repeat.
        return getPageCount() > 1 ? Integer.MAX_VALUE : getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 pages, position 7 becomes page 1, since 7 % 3 is 1.
        return adapter.instantiateItem(container, position % getPageCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Destroying uses the same mapping, so the wrapped adapter is given the page index it
        // created the object for.
        adapter.destroyItem(container, position % getPageCount(), object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The primary item is mapped the same way, so the wrapped adapter sees its own page
        // numbers only.
        adapter.setPrimaryItem(container, position % getPageCount(), object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
