/*
 * Searches videos by a text query, with a collapsible filter bar for duration, sort order, HD only
 * and safe search. Each request is built from the current query and the current filter fields.
 * Changing a filter only updates its field and sets needsReload. The search then reruns once, when
 * the bar closes, so several changes made while it is open cost a single request. setQuery cancels
 * any running request and searches again, while resetSearch cancels it and empties the list.
 */
package com.renrero.next.fragments.video;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.R;
import com.renrero.next.api.video.VideoSearchRequest;
import com.renrero.next.data.VKList;
import com.renrero.next.listeners.OpenListener;
import com.renrero.next.listeners.ProgressListener;
import com.renrero.next.ui.LoadingView;
import com.renrero.next.ui.layout.ExpandableBarLayout;

import java.util.ArrayList;

public final class VideoSearchFragment extends VideoListFragment {


    LoadingView loadingView;
    View arrowIcon;
    ExpandableBarLayout expandableLayout;

    boolean hdOnly;
    boolean safeSearch;
    int sortOrder;
    int durationIndex;
    boolean needsReload;

    final FilterListener filterListener = new FilterListener();

    String searchQuery;

    /**
     * Starts with safe search on and sort value 2, which is what the first sort spinner entry maps
     * to.
     */
    public VideoSearchFragment() {
        setLayout(R.layout.video_search);
        safeSearch = true;
        sortOrder = 2;
        // Keeps the query and filter fields across configuration changes.
        setRetainInstance(true);
    }

    public static VideoSearchFragment newInstance(boolean select) {
        Bundle args = new Bundle();
        args.putBoolean("select", select);
        args.putBoolean("searchMode", true);
        VideoSearchFragment fragment = new VideoSearchFragment();
        fragment.setRefreshEnabled(false);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Returns true only when an open filter bar was closed, meaning the back press was used up.
     */
    public final boolean closeFilters() {
        if (expandableLayout != null) {
            if (expandableLayout.isOpen()) {
                expandableLayout.close();
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void showEmptyState() {
        super.showEmptyState();
        setEmptyText(R.string.nothing_found);
    }

    public final void setQuery(String query) {
        // Drops a request still running for the previous query before starting the new search.
        if (currentRequest != null) {
            currentRequest.dispose();
            currentRequest = null;
        }
        searchQuery = query;
        refreshSearch();
    }

    @Override
    public final void refreshSearch() {
        // A null or empty query does nothing, so the current list stays on screen.
        if (searchQuery == null || searchQuery.length() == 0) return;
        refreshing = true;
        loaded = false;
        loadData();
    }

    @Override
    @NonNull
    protected final ApiRequest<VKList<VideoFile>> createRequest(int offset, int count) {
        return new VideoSearchRequest(searchQuery, offset, count, hdOnly, durationIndex, safeSearch, sortOrder);
    }

    @Override
    public final boolean onBackPressed() {
        return closeFilters();
    }

    @Override
    public final void onRefreshFinished() {
        super.onRefreshFinished();
        loadingView.hide();
    }

    @Override
    protected final int getListType() {
        return 0;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Explains the search before any query is entered. An empty result later switches this to
        // the nothing-found text.
        setEmptyText(R.string.news_search_explain);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Hands the base list an empty result, so the screen starts out empty before any query is
        // set.
        onDataLoaded(new ArrayList<VideoFile>(), false);
        arrowIcon = view.findViewById(R.id.search_icon);

        expandableLayout = (ExpandableBarLayout) view.findViewById(R.id.expandable);
        expandableLayout.setProgressListener(filterListener);
        expandableLayout.setOpenListener(filterListener);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.video_search_length, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) expandableLayout.findViewById(R.id.duration_spinner);
        spinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> sortAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.video_search_sort_options, android.R.layout.simple_spinner_item);
        sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner sortSpinner = (Spinner) expandableLayout.findViewById(R.id.sort_spinner);
        sortSpinner.setAdapter(sortAdapter);

        final CompoundButton hdBox = (CompoundButton) expandableLayout.findViewById(R.id.hd_only);
        hdBox.setOnCheckedChangeListener(filterListener);
        final CompoundButton safeBox = (CompoundButton) expandableLayout.findViewById(R.id.safe_search);
        safeBox.setOnCheckedChangeListener(filterListener);
        // Listeners are attached after the adapters. A spinner reports its initial position 0,
        // which matches durationIndex 0 and sort value 2, so no reload is flagged at startup.
        spinner.setOnItemSelectedListener(filterListener);
        sortSpinner.setOnItemSelectedListener(filterListener);
    }

    @Override
    protected final String getSectionName() {
        return "search";
    }

    public final void resetSearch() {
        if (currentRequest != null) {
            currentRequest.dispose();
            currentRequest = null;
        }
        // Clears both the full and the displayed lists. Clearing loaded makes the next query start
        // again from the first page.
        items.clear();
        displayedItems.clear();
        searchQuery = null;
        updateList();
        // Leaves loaded false, so the upload and load logic treat the list as not yet loaded.
        loaded = false;
    }

    private final class FilterListener implements AdapterView.OnItemSelectedListener,
            CompoundButton.OnCheckedChangeListener, ProgressListener, OpenListener {

        @Override
        public final void onProgress(float progress) {
            // Turns the bar's open progress into a rotation of 0 to 180 degrees; for example,
            // progress 0.5 gives 90 degrees.
            arrowIcon.setRotation(progress * 180);
        }

        @Override
        public final void onOpenChanged(boolean open) {
            // Reruns the search only when the bar has just closed and at least one filter actually
            // changed. Opening the bar, or closing it with nothing changed, does nothing.
            if (!needsReload || open) return;
            needsReload = false;
            refreshSearch();
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.hd_only:
                    // Re-checking the box to its current state does not flag a reload.
                    if (hdOnly != isChecked) {
                        hdOnly = isChecked;
                        needsReload = true;
                    }
                    break;
                case R.id.safe_search:
                    if (safeSearch != isChecked) {
                        safeSearch = isChecked;
                        needsReload = true;
                    }
                    break;
            }
        }

        @Override
        public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            switch (parent.getId()) {
                case R.id.duration_spinner:
                    // Duration is stored as the raw spinner position and sent as is.
                    if (durationIndex != position) {
                        durationIndex = position;
                        needsReload = true;
                    }
                    break;
                case R.id.sort_spinner:
                    // maps the spinner position to the request's sort value
                    int[] options = new int[]{2, 0, 1};
                    int option = options[position];
                    // For example, position 1 gives 0 and position 2 gives 1. Picking the first
                    // entry again gives 2, which equals the default, so nothing reloads.
                    if (option != sortOrder) {
                        sortOrder = option;
                        needsReload = true;
                    }
                    break;
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {

        }
    }
}
