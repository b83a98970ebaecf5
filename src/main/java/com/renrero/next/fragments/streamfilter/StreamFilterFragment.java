/*
 * Entries list screen whose toolbar spinner filters the feed by stream type. onCreateView builds
 * the adapter with a local "all" entry. onViewCreated connects the SpinnerHelper's spinner to that
 * adapter and registers this fragment as its selection listener and dropdown width helper.
 * applySearchOptions appends the items of the "stream_type" filter when search options arrive. A
 * selection marks the row in the adapter and sends its id to the presenter, with "all" sent as
 * null. onDestroyView clears the adapter and helper, so the next view creation rebuilds both.
 */
package com.renrero.next.fragments.streamfilter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.vk.common.view.SpinnerHelper;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.newsfeed.contracts.SearchContract;
import com.vk.newsfeed.presenters.LiveVideosPresenter;
import com.renrero.next.api.models.StreamFilter;
import com.renrero.next.api.models.StreamFilterItem;
import com.renrero.next.api.models.StreamSearchOptions;

import java.util.Iterator;

import me.brasavel.appkit.utils.DensityUtils;
import me.brasavel.appkit.views.NavigationSpinner;

public class StreamFilterFragment extends EntriesListFragment implements SearchContract.View, AdapterView.OnItemSelectedListener, NavigationSpinner.DropDownWidthHelper
{
    private StreamFilterAdapter adapter;
    private SpinnerHelper spinnerHelper;
    private SearchContract.Presenter presenter;


    @Override
    public final int computeDropDownWidth(NavigationSpinner spinner, int width, int availableWidth, int offset)
    {
        // The default width is kept when the spinner has no View parent or less than 320dp is
        // available. Otherwise the width is capped at 480dp, minus the offset's magnitude and a
        // 16dp margin. For example, 600dp available with a -56dp offset gives 480 - 56 - 16 =
        // 408dp.
        if(!(spinner.getParent() instanceof View) || availableWidth < DensityUtils.dp(320F))
            return width;
        int spinnerLeft = offset;
        return Math.min(availableWidth, DensityUtils.dp(480F)) - Math.abs(spinnerLeft) - DensityUtils.dp(16F);
    }
    @Override
    public final void scrollToTop()
    {
        RecyclerView recyclerView = getRecyclerView();
        if(recyclerView != null)
            recyclerView.scrollToPosition(0);
    }
    @Override
    public final void applySearchOptions(@NonNull StreamSearchOptions streamSearchOptions)
    {
        StreamFilter streamFilter = null;
        // Only the first filter keyed "stream_type" is used, and without one the adapter is left
        // unchanged. Its items are appended after the existing entries, so "all" stays at position
        // 0.
        for(Iterator<StreamFilter> iterator = streamSearchOptions.filters.iterator(); iterator.hasNext();)
        {
            StreamFilter candidate = iterator.next();
            if("stream_type".equals(candidate.key))
            {
                streamFilter = candidate;
                break;
            }
        }

        if(streamFilter != null)
        {
            for(StreamFilterItem streamfilteritem : streamFilter.items)
                adapter.add(streamfilteritem);

            adapter.notifyDataSetChanged();
        }
    }
    @Override
    protected final NewsfeedContract.Presenter createPresenter()
    {
        // The presenter is kept as a SearchContract.Presenter so that onItemSelected can call
        // onFilterSelected on it.
        return presenter = new LiveVideosPresenter(this);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
    {
        View v = super.onCreateView(inflater, group, savedInstanceState);
        // The adapter is built only on the first view creation or after onDestroyView has nulled
        // it. The "all" entry is created locally rather than taken from the server filters.
        if(adapter == null)
        {
            adapter = new StreamFilterAdapter(getActivity());
            StreamFilterItem item = new StreamFilterItem("all", getString(com.renrero.next.R.string.lives_all_translations_filter));
            adapter.add(item);
        }
        return v;
    }
    @Override
    public void onDestroyView()
    {
        spinnerHelper = null;
        adapter = null;
        super.onDestroyView();
    }
    @Override
    public void onItemSelected(AdapterView adapterView, View selectedItemView, int position, long id)
    {
        if(adapter != null)
            adapter.setSelectedPosition(position);
        // Both arguments come from the spinner's selected item: the first is its raw id, while the
        // second becomes null when that id is "all".
        String groupId = ((StreamFilterItem)spinnerHelper.getSpinner().getSelectedItem()).id;
        SearchContract.Presenter searchPresenter = presenter;
        Spinner spinner = spinnerHelper.getSpinner();
        // The "all" item means no stream type filter
        searchPresenter.onFilterSelected(groupId, spinner.getSelectedItem() != null && !((StreamFilterItem)spinner.getSelectedItem()).id.equals("all")
                ? ((StreamFilterItem)spinner.getSelectedItem()).id : null);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView)
    {
    }
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        // A new SpinnerHelper wraps the toolbar on every view creation. It depends on the adapter
        // that onCreateView has already built, and only a NavigationSpinner receives this
        // fragment's width rule.
        spinnerHelper = new SpinnerHelper(getActivity(), getToolbar());
        Spinner spinner = spinnerHelper.getSpinner();
        if(spinner instanceof NavigationSpinner)
            ((NavigationSpinner)spinner).setDropDownWidthHelper(this);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        super.onViewCreated(v, savedInstanceState);
    }
}
