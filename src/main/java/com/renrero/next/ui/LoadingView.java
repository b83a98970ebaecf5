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

    private final Activity activity;
    private final Listener listener;
    private boolean searchEnabled;
    private boolean optionsEnabled = true;

    public LoadingView(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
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
        menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.docs_search)
                .setActionView(field)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
