/*
 * Base for paged grid lists of user profiles that builds the adapter and row holders, wires taps
 * to profile actions and sizes the grid columns from the list width. Subclasses set stable ids and
 * the row layout through the protected setters before the adapter and holders are made, and may
 * override onProfileClick. On activity creation it loads data once unless the arguments set
 * "no_autoload".
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.UserProfile;
import com.renrero.next.functions.Consumer;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.holder.UserHolder;

import me.brasavel.appkit.c.ViewHelper;

public abstract class UserProfileListFragment
        extends GridListFragment<UserProfile> {

    private boolean hasStableIds;
    private Consumer<UserProfile> profileClickListener;
    private boolean useAlternateLayout;
    private Consumer<UserProfile> profileActionListener;

    public UserProfileListFragment() {
        super(50);
        // Bound as each row's action listener, so the action forwards to onProfileClick, which
        // does nothing unless a subclass overrides it.
        profileClickListener = new Consumer() {
            @Override
            public final void accept(Object item) {
                UserProfile profile = (UserProfile) item;
                UserProfileListFragment.this.onProfileClick(profile);
            }
        };
        // Bound as each row's item click listener, so tapping a row opens that user's profile.
        profileActionListener = new Consumer() {
            @Override
            public final void accept(Object item) {
                UserProfile profile = (UserProfile) item;
                UserProfileListFragment.this.openProfile(profile);
            }
        };
    }

    protected UserHolder<UserProfile> createHolder(ViewGroup group) {
        // Read when each holder is created, so changing it later only affects rows made
        // afterwards.
        if (useAlternateLayout) {
            return UserHolder.createRemovable(group);
        } else {
            return UserHolder.createDefault(group);
        }
    }

    public void onProfileClick(UserProfile profile) {
    }

    @Override
    protected final GridListFragment<UserProfile>.GridAdapter<?> createAdapter() {
        GridListFragment.GridAdapter adapter = new UserProfileAdapter();
        // Must be set before the adapter is attached, since RecyclerView rejects changing it once
        // observers are registered; with stable ids on, getItemId uses the uid, so uids need to be
        // unique.
        adapter.setHasStableIds(hasStableIds);
        return adapter;
    }

    protected final void enableStableIds(boolean enabled) {
        hasStableIds = enabled;
    }

    // Wide screens fit several fixed-width columns, narrow ones a single column.
    @Override
    protected int getSpanCount() {
        if (recyclerView != null) {
            int width = recyclerView.getWidth();
            if (width > 0) {
                boolean _isTablet = screenWidth >= 600;
                width -= (recyclerView.getPaddingLeft() + recyclerView.getPaddingRight());
                // For example, with screenWidth of 600 or more, a 1000 px inner width and isTablet
                // false, a column is 270 dp, which is 270 px at density 1, giving 3 columns; below
                // 600 the width is divided by itself, giving 1.
                return width / (_isTablet ? ViewHelper.dp(isTablet ? 160.0F : 270.0F) : width);
            }
        }
        // With no list yet or a width of 0 before layout, one column is used.
        return 1;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Bundle arguments = getArguments();
        if (arguments == null || !arguments.getBoolean("no_autoload")) {
            // With data already loaded it shows the content instead of loading again, while
            // "no_autoload" skips both.
            if (!loaded) {
                loadData();
                return;
            }
            showContent();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("title")) {
            setTitle(arguments.getString("title"));
        }
    }

    public void openProfile(UserProfile profile) {
        new ProfileActivities.ProfileBuilder(profile.uid).open(getActivity());
    }

    protected final void setAlternateLayout(boolean enabled) {
        useAlternateLayout = enabled;
    }

    protected final class UserProfileAdapter
            extends GridListFragment<UserProfile>.GridAdapter<BaseViewHolder<UserProfile>> {

        protected UserProfileAdapter() {
            super();
        }

        @Override
        public final String getSectionName(int section, int position) {
            // The section index, not the position, picks the item whose section name is returned.
            return ((UserProfile) items.get(section)).sectionName;
        }

        @Override
        public final int getViewType(int position) {
            return 1;
        }

        @Override
        public final long getItemId(int position) {
            return ((UserProfile) items.get(position)).uid;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return createHolder(group)
                    .setActionListener(profileClickListener)
                    .setItemClickListener(profileActionListener);
        }
    }
}
