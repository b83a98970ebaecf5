/*
 * Presenter for searching conversations in the sharing sheet. It turns the view into search mode
 * and shows the loaded dialogs while the query is empty, and search results otherwise. Typing is
 * debounced, so a search request starts 300 ms after the last change. Clicking a result or going
 * back hands control to a new DialogSharingPresenter, which adds and toggles the clicked target.
 */
package com.vk.sharing;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.vk.sharing.target.Target;
import com.vk.sharing.target.TargetsLoader;
import com.renrero.next.R;

import java.util.ArrayList;

final class SearchSharingPresenter extends BaseSharingPresenter {
    /**
     * Reads the query from the model when it runs, not when posted, so it searches for the latest
     * text.
     */
    private final Runnable searchRunnable = new Runnable() { // from class: com.vk.sharing.SearchSharingPresenter.1
        @Override
        public final void run() {
            SearchSharingPresenter.this.selection.searchTargets(SearchSharingPresenter.this.targets.getQuery());
        }
    };

    SearchSharingPresenter(@NonNull DialogSharingPresenter previous) {
        super(previous);
        this.view.enterSearchMode();
        SharingTransitions.beginTransition(this.view);
        bindTitles();
    }

    SearchSharingPresenter(@NonNull SharingHost host) {
        super(host);
        bindTitles();
    }

    private void bindTitles() {
        this.view.setEmptyText(resolveString(R.string.nothing_found, new Object[0]));
        this.view.setErrorMessage(resolveString(R.string.sharing_error_loading_dialogs, new Object[0]));
        this.view.hideTitle();
        this.view.showBackButton();
        this.view.showSearchField();
        this.view.setSearchHint(resolveString(R.string.sharing_hint_search_by_dialogs, new Object[0]));
        this.view.hideBottomPanel();
        // Restores an earlier search: with a stored query, the field, clear button and stored
        // results are shown instead of the dialogs.
        if (this.targets.isDialogsLoaded()) {
            if (TextUtils.isEmpty(this.targets.getQuery())) {
                this.view.setTargets(this.targets.getDialogs());
            } else {
                this.view.showClearButton();
                this.view.setSearchQuery(this.targets.getQuery());
                this.view.setTargets(this.targets.getSearchResults());
            }
            this.view.showContent();
            return;
        }
        if (!this.selection.getDialogsLoading()) {
            this.selection.loadDialogs();
        }
        this.view.showProgress();
    }

    @Override
    public final void onTargetClick(@NonNull Target target, int position) {
        this.host.setPresenter(new DialogSharingPresenter(this, target));
    }

    @Override
    public final void onSearchQueryChanged(@NonNull String query) {
        // The base call stores the query first, so searchRunnable later reads this value.
        super.onSearchQueryChanged(query);
        if (TextUtils.isEmpty(query)) {
            this.view.hideClearButton();
            this.view.setTargets(this.targets.getDialogs());
            this.view.showContent();
            this.view.scrollToTop();
            return;
        }
        this.view.showClearButton();
        // Removing the pending run debounces typing: a, ab and abc typed within 300 ms of each
        // other send one search, for abc.
        this.view.removeCallbacks(this.searchRunnable);
        this.view.postDelayed(this.searchRunnable, 300L);
    }

    @Override
    public final void onDialogsLoaded(@NonNull ArrayList<Target> targets) {
        super.onDialogsLoaded(targets);
        // A dialog page arriving while a query is typed updates the model but leaves the search
        // results on screen.
        if (this.view.isSearchQueryEmpty()) {
            this.view.setTargets(this.targets.getDialogs());
            this.view.showContent();
        }
    }

    @Override
    public final void onSearchResultsLoaded(@NonNull ArrayList<Target> targets) {
        super.onSearchResultsLoaded(targets);
        // Results arriving after the field was emptied are stored but not shown.
        if (!this.view.isSearchQueryEmpty()) {
            this.view.setTargets(this.targets.getSearchResults());
            this.view.showContent();
            this.view.scrollToTop();
        }
    }

    @Override
    public final void onBackClick() {
        // Back passes no target, so the selection is left as it was.
        this.host.setPresenter(new DialogSharingPresenter(this, null));
    }

    @Override
    public final void onRetryClick() {
        // Retry reloads dialogs and shows progress unless a load is already running.
        if (!this.selection.getDialogsLoading()) {
            TargetsLoader targetsLoader = this.selection;
            this.targets.getDialogsCount();
            targetsLoader.loadDialogs();
            this.view.showProgress();
        }
    }
}
