/*
 * Runs the music search screen of the attach picker: it feeds the query to a retained
 * SearchPresenter and shows one of four adapters in the host's list, chosen from the presenter's
 * state. The presenter calls back through onResultChanged and onErrorChanged, which both rerun
 * updateContent, and through onSearchResult, which appends a further page. The listener is added
 * in onSetupViews and removed in onStartPresenter, which the base class calls from onDestroyView,
 * so it stays attached only while a view exists.
 */
package com.vk.music.attach.picker;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.util.CollectionUtils;
import com.vk.lists.AdapterMerger;
import com.vk.music.attach.presenter.SearchPresenter;
import com.vk.music.attach.screen.MusicAttachFragment;
import com.vk.music.dto.MusicSearchResult;
import com.vk.music.ui.track.TrackAdapter;
import com.vk.music.view.adapter.ToggleItemAdapter;
import com.renrero.next.R;
import com.renrero.next.functions.Callback2;
import com.renrero.next.functions.ClickAction;

public final class AudioSearchFragment extends DebouncedSearchFragment implements SearchPresenter.SearchResultListener {

    /**
     * Obtained from the host in onCreate and set to null in onDestroy, so it is usable only
     * between those two calls.
     */
    SearchPresenter searchPresenter;

    TrackAdapter trackAdapter;
    TrackAdapter globalTrackAdapter;
    ToggleItemAdapter captionAdapter;
    ToggleItemAdapter loaderAdapter;
    ToggleItemAdapter errorAdapter;
    ToggleItemAdapter emptyAdapter;
    ToggleItemAdapter footerAdapter;

    /**
     * Concatenates the matching tracks, the global caption, the global tracks and the load-more
     * footer, in that order. It is built once and kept because the instance is retained.
     */
    AdapterMerger resultsAdapter;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the adapters and their loaded tracks across configuration changes. This
        // is why onSetupViews builds them only while resultsAdapter is still null.
        setRetainInstance(true);
        searchPresenter = getControllerHost().getRetained(SearchPresenter.class, null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        searchPresenter = null;
        getControllerHost().removeFragment(SearchPresenter.class);
    }

    @Override
    protected final void onStartPresenter() {
        super.onStartPresenter();
        searchPresenter.removeListener(this);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Every start triggers a reload of the current query.
        searchPresenter.reload();
    }

    @Override
    protected final void onSetupViews(@Nullable Bundle savedInstanceState) {
        super.onSetupViews(savedInstanceState);
        if (resultsAdapter == null) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            trackAdapter = AdapterFactory.createTrackAdapter(getControllerHost());
            captionAdapter = new ToggleItemAdapter(new Callback2() {
                @Override
                public final Object call(final Object parent) {
                    final ViewGroup t = (ViewGroup) parent;
                    final TextView textView = (TextView) inflater.inflate(R.layout.music_caption, t, false);
                    textView.setText(R.string.music_caption_global_search);
                    return textView;
                }
            }, 1);
            globalTrackAdapter = AdapterFactory.createTrackAdapter(getControllerHost());
            footerAdapter = AdapterFactory.createFooterAdapter(inflater, 4);
            errorAdapter = AdapterFactory.createErrorAdapter(inflater, new ClickAction() {
                @Override
                public final void perform() {
                    // The field loaderAdapter is read at click time, so it is already set even
                    // though it is created after this adapter. The spinner then shows while the
                    // reload runs.
                    getControllerHost().setAdapter(loaderAdapter);
                    searchPresenter.reload();
                }
            });
            emptyAdapter = AdapterFactory.createEmptyAdapter(inflater);
            loaderAdapter = AdapterFactory.createLoaderAdapter(inflater);
            resultsAdapter = AdapterMerger.of(trackAdapter, captionAdapter, globalTrackAdapter, footerAdapter);
            resultsAdapter.setHasStableIds(true);
        }
        getControllerHost().getBackButton().setImageResource(R.drawable.ic_back_24);
        getControllerHost().getCloseButton().setImageResource(R.drawable.picker_ic_close_24);
        getControllerHost().getTitleView().setVisibility(View.GONE);
        getControllerHost().getSearchField().setVisibility(View.VISIBLE);
        getControllerHost().getSearchField().setHint(R.string.music_hint_search);

        // The query is pushed and the listener attached before the content is drawn from whatever
        // result the presenter currently holds, so a recreated view shows that result right away.
        searchPresenter.setQuery(getQueryText());
        searchPresenter.addListener(this);
        updateContent();
    }

    /**
     * Picks the adapter from the presenter state. No result and no error gives the loader, no
     * result with an error gives the error view, and an empty result gives the empty view.
     * Otherwise the three result sections are refilled and the merged adapter is shown. Each
     * setAdapter is skipped when that adapter is already installed, so repeated state callbacks do
     * not reset the list.
     */
    private void updateContent() {
        final MusicSearchResult searchResult = searchPresenter.getResult();
        if (searchResult == null) {
            if (searchPresenter.getError() == null) {
                if (getControllerHost().getAdapter() != loaderAdapter) {
                    getControllerHost().setAdapter(loaderAdapter);
                }
            } else if (getControllerHost().getAdapter() != errorAdapter) {
                getControllerHost().setAdapter(errorAdapter);
            }
        } else {
            getControllerHost().setProgressVisible(false);
            if (searchResult.isEmpty()) {
                if (getControllerHost().getAdapter() != emptyAdapter) {
                    getControllerHost().setAdapter(emptyAdapter);
                }
            } else {
                footerAdapter.setVisible(searchPresenter.hasMore());
                trackAdapter.replaceAll(searchResult.getMatchingTracks());
                // The caption shows only when there are global tracks to head; for example, zero
                // other tracks hides it.
                captionAdapter.setVisible(!CollectionUtils.isEmpty(searchResult.getOtherTracks()));
                globalTrackAdapter.replaceAll(searchResult.getOtherTracks());
                if (getControllerHost().getAdapter() != resultsAdapter) {
                    getControllerHost().setAdapter(resultsAdapter);
                }
            }
        }
    }

    @Override
    public final void onSearchResult(@NonNull SearchPresenter searchPresenter, @NonNull MusicSearchResult result) {
        // Pages after the first are appended rather than replaced, and a section whose page is
        // empty is left untouched.
        if (!CollectionUtils.isEmpty(result.getMatchingTracks())) {
            trackAdapter.addAll(result.getMatchingTracks());
        }
        if (!CollectionUtils.isEmpty(result.getOtherTracks())) {
            globalTrackAdapter.addAll(result.getOtherTracks());
        }
        footerAdapter.setVisible(searchPresenter.hasMore());
    }

    @Override
    protected final void onQueryEmpty() {
        finish();
    }

    /**
     * Returns true to consume the back press after switching the host to the main attach screen
     * with search collapsed.
     */
    @Override
    public final boolean onBackPressed() {
        final Bundle args = new Bundle();
        args.putBoolean("Search.expanded", false);
        getControllerHost().replaceFragment(MusicAttachFragment.class, args);
        finish();
        return true;
    }

    @Override
    protected final void onBackClick() {
        super.onBackClick();
        final Bundle args = new Bundle();
        args.putBoolean("Search.expanded", false);
        getControllerHost().replaceFragment(MusicAttachFragment.class, args);
        finish();
    }

    @Override
    protected final void onCloseClick() {
        super.onCloseClick();
        finish();
    }

    @Override
    protected final void onRefreshed() {
        super.onRefreshed();
        searchPresenter.reload();
    }

    @Override
    protected final void onLoadMore() {
        super.onLoadMore();
        // This guard keeps scroll-end events from requesting pages after the last one.
        if (searchPresenter.hasMore()) {
            searchPresenter.loadMore();
        }
    }

    @Override
    protected final void performSearch() {
        // Shows the loader before the query changes, so the old results are not visible while the
        // new search runs.
        getControllerHost().setAdapter(loaderAdapter);
        searchPresenter.setQuery(getQueryText());
        searchPresenter.reload();
    }

    @Override
    public final void onErrorChanged() {
        updateContent();
    }

    @Override
    public final void onResultChanged() {
        updateContent();
    }
}
