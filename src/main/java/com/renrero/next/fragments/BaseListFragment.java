package com.renrero.next.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.api.base.ApiErrors;
import com.vk.core.fragments.BaseFragment;
import com.vk.core.util.Screen;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.data.VKList;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import me.brasavel.appkit.views.UsableRecyclerView;

/**
 * Base of the paged list screens: loads pages of perPage items through loadPage, keeps them in
 * items, shows a progress, an error with retry, the list or its empty text, loads the next page
 * when the list is scrolled to its end and reloads the first page on pull-to-refresh.
 */
public abstract class BaseListFragment<T> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public final ArrayList<T> items = new ArrayList<>();
    protected final int perPage;
    private int layout;
    private int contentLayout;
    protected UsableRecyclerView recyclerView;
    protected Disposable currentRequest;
    protected boolean loaded;
    protected boolean loading;
    protected boolean hasMore = true;
    protected int screenWidth;
    protected boolean isTablet;
    private int loadingOffset;
    private boolean refreshEnabled = true;
    private CharSequence title;
    private CharSequence emptyText;
    private Toolbar toolbar;
    private SwipeRefreshLayout refreshLayout;
    private View progress;
    private View error;
    private TextView errorText;
    private View emptyView;

    public BaseListFragment(int perPage) {
        this(R.layout.list_fragment, perPage);
    }

    public BaseListFragment(int layout, int perPage) {
        this.layout = layout;
        this.perPage = perPage;
    }

    /**
     * The layout the screen is made of, in place of the one given to the constructor; set before
     * the view is made.
     */
    protected final void setLayout(@LayoutRes int layout) {
        this.layout = layout;
    }

    /**
     * A layout laid over the list inside the screen's content (as a line at its foot); set before
     * the view is made.
     */
    protected final void setContentLayout(@LayoutRes int contentLayout) {
        this.contentLayout = contentLayout;
    }

    /**
     * Whether the toolbar shows the screen's title, and whether it shows at all.
     */
    public boolean isTitleVisible() {
        return true;
    }

    public boolean isToolbarVisible() {
        return true;
    }

    /**
     * Loads count items from offset and hands them to onDataLoaded, or the error to onError.
     */
    protected abstract void loadPage(int offset, int count);

    protected abstract RecyclerView.Adapter getRecyclerAdapter();

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The view shown over an empty list; null shows none.
     */
    protected View onCreateEmptyView(LayoutInflater inflater) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(emptyText);
        return view;
    }

    /**
     * Reads the screen's width in dp and whether it is a tablet's.
     */
    protected final void updateConfiguration() {
        screenWidth = getResources().getConfiguration().screenWidthDp;
        isTablet = Screen.isTablet(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        updateConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = onCreateContentView(inflater, container, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(isTitleVisible() ? title : null);
            toolbar.setVisibility(isToolbarVisible() ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        recyclerView = view.findViewById(R.id.list);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        progress = view.findViewById(R.id.progress);
        error = view.findViewById(R.id.error);
        errorText = view.findViewById(R.id.error_text);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setEnabled(refreshEnabled);
        view.findViewById(R.id.error_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        if (contentLayout != 0) {
            ViewGroup content = view.findViewById(R.id.content);
            content.addView(inflater.inflate(contentLayout, content, false));
        }
        emptyView = onCreateEmptyView(inflater);
        if (emptyView != null)
            ((ViewGroup) view.findViewById(R.id.content)).addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(getRecyclerAdapter());
        // An item coming into view may be the one that asks for the next page; the check runs
        // once the layout that added it is done.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.post(checkLoadMore);
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loaded)
            showContent();
        else if (loading)
            showProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        refreshLayout = null;
        toolbar = null;
        progress = error = emptyView = null;
        errorText = null;
    }

    @Override
    public void onDestroy() {
        if (currentRequest != null) {
            currentRequest.dispose();
            currentRequest = null;
        }
        super.onDestroy();
    }

    /**
     * Loads the first page, showing the progress until it comes.
     */
    public void loadData() {
        showProgress();
        load(0);
    }

    /**
     * Reloads the first page while the list stays shown.
     */
    public void refresh() {
        load(0);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Loads the page after the items held, unless a load runs or the last page came.
     */
    public void loadMore() {
        if (!loading && hasMore && loaded)
            load(items.size());
    }

    /**
     * Loads the next page when the last item shown is the adapter's load-more position.
     */
    private final Runnable checkLoadMore = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    private void checkLoadMore() {
        RecyclerView list = recyclerView;
        if (list == null || list.getChildCount() == 0 || !(list.getAdapter() instanceof UsableRecyclerView.a_2))
            return;
        int position = list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1));
        if (position != RecyclerView.NO_POSITION && ((UsableRecyclerView.a_2) list.getAdapter()).isLoadMorePosition(position))
            loadMore();
    }

    private void load(int offset) {
        if (currentRequest != null)
            currentRequest.dispose();
        currentRequest = null;
        loading = true;
        loadingOffset = offset;
        loadPage(offset, perPage);
    }

    /**
     * A page came: a first page replaces the items, a later one is appended.
     */
    public void onDataLoaded(List<T> page, boolean hasMore) {
        loading = false;
        if (loadingOffset == 0)
            items.clear();
        items.addAll(page);
        this.hasMore = hasMore;
        loaded = true;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        updateList();
        showContent();
    }

    /**
     * A page with the list's total: more pages come while the items stay fewer than it.
     */
    public void onDataLoaded(VKList<T> page) {
        int held = loadingOffset == 0 ? 0 : items.size();
        onDataLoaded(page, held + page.size() < page.getTotal());
    }

    /**
     * The screen's own data came, not a page of items: it counts as loaded.
     */
    public void dataLoaded() {
        loading = false;
        loaded = true;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        updateList();
        showContent();
    }

    /**
     * The whole list came at once.
     */
    public void onItemsLoaded(List<T> all) {
        loadingOffset = 0;
        onDataLoaded(all, false);
    }

    public void onError(VKApiExecutionException e) {
        loading = false;
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
        if (loaded) {
            ApiErrors.showError(getActivity(), e);
        } else if (getActivity() != null) {
            showError(ApiErrors.getErrorMessage(getActivity(), e));
        }
    }

    public void showProgress() {
        setShown(progress);
    }

    public void showError(CharSequence message) {
        if (errorText != null)
            errorText.setText(message == null || message.length() == 0 ? getString(R.string.err_text) : message);
        setShown(error);
    }

    public void showContent() {
        setShown(refreshLayout);
        updateEmptyView();
    }

    private void setShown(View shown) {
        if (refreshLayout == null)
            return;
        for (View v : new View[]{refreshLayout, progress, error})
            v.setVisibility(v == shown ? View.VISIBLE : View.GONE);
        if (emptyView != null && shown != refreshLayout)
            emptyView.setVisibility(View.GONE);
    }

    private void updateEmptyView() {
        if (emptyView != null && refreshLayout != null)
            emptyView.setVisibility(items.isEmpty() && refreshLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    /**
     * Redraws the list after its items changed.
     */
    public void updateList() {
        if (recyclerView != null && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Drops the items held, so the next load starts from the first page.
     */
    public void resetList() {
        items.clear();
        loaded = false;
        hasMore = true;
        updateList();
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
        if (refreshLayout != null)
            refreshLayout.setEnabled(enabled);
    }

    public void setTitle(@StringRes int title) {
        setTitle(getString(title));
    }

    public void setTitle(CharSequence title) {
        this.title = title;
        if (toolbar != null && isTitleVisible())
            toolbar.setTitle(title);
    }

    /**
     * Shows the icon on the toolbar; tapping it closes the screen.
     */
    public void setNavigationIcon(@DrawableRes int icon) {
        if (toolbar == null)
            return;
        toolbar.setNavigationIcon(icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setEmptyText(@StringRes int text) {
        setEmptyText(getString(text));
    }

    public void setEmptyText(CharSequence text) {
        emptyText = text;
        if (emptyView instanceof TextView)
            ((TextView) emptyView).setText(text);
    }
}
