/*
 * Builds one text tab per page of the pager's adapter inside a scrolling row, and keeps the
 * current page's tab selected and scrolled into view. The tabs are rebuilt from scratch whenever
 * the pager, the expansion mode or the typeface changes, so they show the adapter as it was at the
 * last rebuild. The strip's own listener on the pager marks the selection, then hands every page
 * event on to the listener set here.
 */
package com.renrero.next.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.brasavel.appkit.c.ViewHelper;

/**
 * A strip of tabs over a pager, one a page with the page's title: a tab opens its page, and the
 * tab of the page shown is marked. The pager's page changes are handed on to the listener set
 * here. With autoExpand the tabs share the strip's width; without it each is as wide as its title.
 */
public class PagerSlidingTabStripBase extends HorizontalScrollView {
    private final LinearLayout tabs;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private boolean autoExpand = true;
    private Typeface typeface;
    private int typefaceStyle;

    public PagerSlidingTabStripBase(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport stretches the tab row to the strip's width when the tabs are
        // narrower, and the equal weights of autoExpand need that width to share.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
        updateTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // The listener is taken off the former pager so that pager's page changes no longer move
        // this strip's marks.
        if (this.pager != null)
            this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        // The pager must not be null, because it gets the listener at once.
        pager.addOnPageChangeListener(pageListener);
        updateTabs();
    }

    private void updateTabs() {
        tabs.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        // With no pager or no adapter the loop never runs and the strip stays empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(ViewHelper.dp(12), 0, ViewHelper.dp(12), 0);
            tab.setTypeface(typeface, typefaceStyle);
            // The selected state comes first because a colour state list takes the first entry
            // that matches, and the empty entry matches every state.
            tab.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF2A5885, 0xFF828282}));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, autoExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        markSelected();
    }

    private void markSelected() {
        for (int i = 0; i < tabs.getChildCount(); i++)
            tabs.getChildAt(i).setSelected(pager != null && i == pager.getCurrentItem());
        // getChildAt returns null when the current page has no tab, for example before any tab
        // exists; in that case nothing is scrolled.
        View selected = pager == null ? null : tabs.getChildAt(pager.getCurrentItem());
        if (selected != null)
            smoothScrollTo(selected.getLeft() - getWidth() / 3, 0);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (listener != null)
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            markSelected();
            if (listener != null)
                listener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (listener != null)
                listener.onPageScrollStateChanged(state);
        }
    };
}
