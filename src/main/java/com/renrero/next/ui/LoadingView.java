package com.renrero.next.ui;

import android.app.Activity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.renrero.next.R;

/**
 * The search field of a list screen's menu: each change of the query, its clearing and its
 * submission go to the listener. With options disabled, the screen's other menu items are hidden.
 */
public class LoadingView {
    public interface Listener {
        void onQueryChanged(String query);

        void onQueryCleared(String query);

        void onQuerySubmitted(String query);
    }

    /** The search as a screen that opens it from its menu sees it: opened, its query changed, closed. */
    public interface SearchListener {
        void onSearchOpened(String query);

        void onSearchChanged(String query);

        void onSearchClosed(String query);
    }

    /** Told when the search field opens (true) or closes (false). */
    public interface ActiveListener {
        void onActiveChanged(boolean active);
    }

    private final Activity activity;
    private final Listener listener;
    private boolean searchEnabled;
    private boolean optionsEnabled = true;
    private ActiveListener activeListener;
    private MenuItem searchItem;

    public LoadingView(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** A search the menu opens as an icon and that collapses again; its changes go to the listener. */
    public LoadingView(Activity activity, final SearchListener listener) {
        this(activity, new Listener() {
            @Override
            public void onQueryChanged(String query) {
                listener.onSearchChanged(query);
            }

            @Override
            public void onQueryCleared(String query) {
                listener.onSearchChanged(query);
            }

            @Override
            public void onQuerySubmitted(String query) {
                listener.onSearchChanged(query);
            }
        });
        this.searchEnabled = true;
        this.activeListener = active -> {
            if (active) listener.onSearchOpened(null);
            else listener.onSearchClosed(null);
        };
    }

    public void setActiveListener(final ActiveListener activeListener) {
        final ActiveListener before = this.activeListener;
        this.activeListener = active -> {
            if (before != null) before.onActiveChanged(active);
            activeListener.onActiveChanged(active);
        };
    }

    /** Opens or closes the search field (a screen's back press closes it). */
    public void setActive(boolean active) {
        if (searchItem == null) return;
        if (active) searchItem.expandActionView();
        else searchItem.collapseActionView();
    }

    /** Takes the focus from the search field, which hides its keyboard; the query stays. */
    public void hide() {
        if (searchItem != null && searchItem.getActionView() != null) searchItem.getActionView().clearFocus();
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setOptionsEnabled(boolean optionsEnabled) {
        this.optionsEnabled = optionsEnabled;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!optionsEnabled) {
            for (int i = 0; i < menu.size(); i++) menu.getItem(i).setVisible(false);
        }
        if (!searchEnabled || menu.findItem(R.id.search) != null) return;
        SearchView field = new SearchView(activity);
        field.setIconifiedByDefault(false);
        field.setQueryHint(activity.getString(R.string.docs_search));
        field.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listener.onQuerySubmitted(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (TextUtils.isEmpty(query)) listener.onQueryCleared(query);
                else listener.onQueryChanged(query);
                return true;
            }
        });
        searchItem = menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.docs_search)
                .setActionView(field);
        if (activeListener == null) {
            searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return;
        }
        field.setIconifiedByDefault(true);
        searchItem.setIcon(R.drawable.ic_search_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                activeListener.onActiveChanged(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                activeListener.onActiveChanged(false);
                return true;
            }
        });
    }
}
