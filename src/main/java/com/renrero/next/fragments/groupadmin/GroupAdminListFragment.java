package com.renrero.next.fragments.groupadmin;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.fragments.BaseListFragment;
import com.renrero.next.ui.holder.UserHolder;

/**
 * Base of a community's admin lists (managers, links): rows of people or links with their line of
 * info; a tap on a row goes to onItemClick, its menu button or a long press to onItemMenuClick.
 */
public abstract class GroupAdminListFragment extends BaseListFragment<UserProfile> {
    private final RecyclerView.Adapter<UserHolder<UserProfile>> adapter = new RecyclerView.Adapter<UserHolder<UserProfile>>() {
        @Override
        public UserHolder<UserProfile> onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent);
        }

        @Override
        public void onBindViewHolder(UserHolder<UserProfile> holder, int position) {
            holder.bindItem(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    public GroupAdminListFragment() {
        super(100);
    }

    /** Loads count rows from offset, handing them to onDataLoaded. */
    protected abstract void loadData(int offset, int count);

    protected abstract UserHolder<UserProfile> createItemHolder(ViewGroup parent);

    @Override
    protected final void loadPage(int offset, int count) {
        loadData(offset, count);
    }

    @Override
    protected RecyclerView.Adapter getRecyclerAdapter() {
        return adapter;
    }

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!loaded && !loading) loadData();
    }

    public void onItemClick(View view, UserProfile item) {
        onItemClick(item);
    }

    public void onItemClick(UserProfile item) {
    }

    public void onItemMenuClick(View view, UserProfile item) {
    }

    /** A row of an admin list: the name, its line of info and a menu button. */
    public static class GroupAdminItemHolder<T extends UserProfile> extends UserHolder<T> implements View.OnLongClickListener {
        private final GroupAdminListFragment fragment;

        protected GroupAdminItemHolder(GroupAdminListFragment fragment, ViewGroup parent, @LayoutRes int layout) {
            super(parent, layout, true, false, true);
            this.fragment = fragment;
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void bind(T item) {
            super.bind(item);
            subtitle.setText(item.info);
        }

        @Override
        public void onClick(View view) {
            if (view == actionView) fragment.onItemMenuClick(view, getItem());
            else fragment.onItemClick(view, getItem());
        }

        @Override
        public boolean onLongClick(View view) {
            fragment.onItemMenuClick(view, getItem());
            return true;
        }
    }
}
