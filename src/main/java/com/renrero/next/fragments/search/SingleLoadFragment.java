package com.renrero.next.fragments.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.BaseFragment;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.ui.holder.UserHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of people that is loaded in one go, not page by page: a subclass loads the whole list in
 * loadData and hands it to setItems, from any thread.
 */
public abstract class SingleLoadFragment extends BaseFragment {
    private final ArrayList<UserProfile> items = new ArrayList<>();
    private final UsersAdapter adapter = new UsersAdapter();

    protected abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    /**
     * Replaces the whole list with the people in it; the rows change on the main thread.
     */
    protected final void setItems(final List<?> list) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                items.clear();
                for (Object item : list) {
                    if (item instanceof UserProfile) {
                        items.add((UserProfile) item);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private final class UsersAdapter extends RecyclerView.Adapter<UserHolder<UserProfile>> {
        @Override
        public UserHolder<UserProfile> onCreateViewHolder(ViewGroup parent, int viewType) {
            return UserHolder.createDefault(parent);
        }

        @Override
        public void onBindViewHolder(UserHolder<UserProfile> holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Opens a list screen. Whether it offers a search is kept in its arguments.
     */
    public static class ListFragmentBuilder extends NavigationBuilder {
        public ListFragmentBuilder(Class<? extends SingleLoadFragment> fragmentClass) {
            super(fragmentClass);
        }

        public final ListFragmentBuilder withSearchEnabled(boolean enabled) {
            args.putBoolean("search_enabled", enabled);
            return this;
        }

        /**
         * The arguments are complete once the constructor has put them, so nothing is left to add.
         */
        public final ListFragmentBuilder build() {
            return this;
        }
    }
}
