package com.renrero.next.fragments;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.api.base.ApiErrors;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tabbed screens that load their content first (statistics, documents): a toolbar over
 * tabs and their pages, a progress while loading and an error with retry. A subclass loads in
 * doLoadData (or requestDocuments) and calls showContent (or hideProgress) when its data is in.
 */
public abstract class BaseFragment extends com.vk.core.fragments.BaseFragment {
    private final ArrayList<Fragment> pages = new ArrayList<>();
    private final ArrayList<CharSequence> titles = new ArrayList<>();
    private CharSequence title;
    private Toolbar toolbar;
    private TabLayout tabs;
    private ViewPager pager;
    protected View progressView;
    protected View errorView;
    protected boolean loaded;
    /** Whether the screen offers a search in its menu: once its content is in. */
    protected boolean searchAvailable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabs_loader_fragment, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tabs = view.findViewById(R.id.tabs);
        pager = view.findViewById(R.id.pager);
        progressView = view.findViewById(R.id.progress);
        errorView = view.findViewById(R.id.error);
        toolbar.setTitle(title);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        errorView.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tabs.setupWithViewPager(pager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loaded) showContent();
        refreshOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        pages.clear();
        titles.clear();
        toolbar = null;
        tabs = null;
        pager = null;
        progressView = errorView = null;
        super.onDestroyView();
    }

    public void setTitle(@StringRes int title) {
        this.title = getString(title);
        if (toolbar != null) toolbar.setTitle(this.title);
    }

    public View getTabsView() {
        return tabs;
    }

    /** Puts a page at index among the tabs. */
    public void addTab(int index, Fragment page, CharSequence title) {
        pages.add(index, page);
        titles.add(index, title);
        if (pager != null) pager.getAdapter().notifyDataSetChanged();
    }

    /** Replaces the pages with these, one tab each. */
    public void setTabs(List<? extends Fragment> pages, List<? extends CharSequence> titles) {
        this.pages.clear();
        this.titles.clear();
        for (int i = 0; i < pages.size(); i++) addTab(i, pages.get(i), titles.get(i));
    }

    /** Shows the progress and loads the content. */
    public void loadData() {
        show(progressView);
        doLoadData();
    }

    public void loadState() {
        loadData();
    }

    protected void doLoadData() {
        requestDocuments();
    }

    protected void requestDocuments() {
    }

    /** The content is in: the tabs and their pages show. */
    public void showContent() {
        loaded = searchAvailable = true;
        show(pager);
        updateViewState();
    }

    public void hideProgress() {
        showContent();
    }

    /** Shows the tabs only when there is more than one page, and rebuilds the menu. */
    public void updateViewState() {
        if (tabs != null) tabs.setVisibility(loaded && pages.size() > 1 ? View.VISIBLE : View.GONE);
        refreshOptionsMenu();
    }

    public void handleError(VKApiExecutionException error) {
        if (errorView == null) return;
        ((TextView) errorView.findViewById(R.id.error_text)).setText(ApiErrors.getErrorMessage(getActivity(), error));
        show(errorView);
    }

    /** Builds the toolbar's menu again from onCreateOptionsMenu. */
    public void refreshOptionsMenu() {
        if (toolbar == null || getActivity() == null) return;
        toolbar.getMenu().clear();
        onCreateOptionsMenu(toolbar.getMenu(), new MenuInflater(getActivity()));
    }

    public void onRefresh() {
    }

    private void show(View shown) {
        if (pager == null) return;
        for (View v : new View[]{pager, progressView, errorView}) v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        if (shown != pager) tabs.setVisibility(View.GONE);
    }
}
