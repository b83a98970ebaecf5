/*
 * Defines the shared feed-screen roles that the other contracts extend. NewsfeedView gathers the
 * feed's lifecycle, scrolling, loading-state and navigation calls, and it also acts as URL
 * provider, time-spent listener, entry action listener and autoplay listener. NewsfeedListView
 * gives access to the hosting activity, fragment and list widgets, plus helpers for disposables
 * and delayed jobs. Presenter and View add nothing and only rename these two roles.
 */
package com.vk.newsfeed.contracts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import com.vk.common.VisibilityTracker;
import com.vk.core.fragments.BaseFragment2;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.lists.BaseListAdapter;
import com.vk.newsfeed.holders.NewsEntryHolder;
import com.renrero.next.media.AutoPlayListener;

import me.brasavel.appkit.views.UsableRecyclerView;

public interface NewsfeedContract {

    interface NewsfeedView extends com.vk.articles.cache.UrlProvider, VisibilityTracker.TimeSpentListener, NewsEntryHolder.EntryActionListener, AutoPlayListener {

        void refresh();

        void restoreState(Bundle savedInstanceState);

        void setScrollPosition(int index, int pos);

        boolean hasMoreItems();

        void scrollToTop();

        void showLoading();
        void hideLoading();
        void showError();

        java.lang.String getTitle();

        java.lang.String getSubtitle();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void attachFragment(BaseFragment2 fragment);

        /**
         * The adapter's item type is left open, but its holders are plain RecyclerView.ViewHolder.
         */
        BaseListAdapter<?, RecyclerView.ViewHolder> getAdapter();

        void onScrolled(int delta);

        void showEmpty();

        void onConfigChanged();

        void onScrollStateChanged(int newState);

        void onNavigationClick(BaseFragment2 fragment);
    }

    /** The presenter side under the name the screens use. */
    interface Presenter extends NewsfeedView {
    }

    /** The list side under the name the presenters use. */
    interface View extends NewsfeedListView {
    }

    /**
     * Also supplies selector bounds to a UsableRecyclerView through the interface it extends.
     */
    interface NewsfeedListView extends UsableRecyclerView.SelectorBoundsProvider {
        Activity getHostActivity();
        RecyclerView getRecyclerView();
        RecyclerPaginatedView getPaginatedView();
        BaseFragment2 getFragment();
        void setOnScrollListener(AbsListView.OnScrollListener listener);
        boolean isContentVisible();

        /**
         * Collects RxJava subscriptions handed over by callers.
         */
        void addDisposable(io.reactivex.disposables.Disposable subscription);
        /**
         * Takes a Kotlin no-argument function, so Java callers pass a Function0 that returns Unit.
         */
        void runDelayed(kotlin.jvm.functions.Function0<kotlin.Unit> job, long delayMs);

        void enableItemAnimations(boolean enable);
    }

}
