package com.renrero.next.fragments.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vk.core.fragments.BaseFragment;
import com.vk.navigation.NavigationBuilder;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.fragments.friends.FriendsFragment;
import com.renrero.next.functions.Consumer;
import com.renrero.next.ui.holder.UserHolder;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of people that is loaded in one go, not page by page: a subclass loads the whole list in
 * loadData and hands it to setItems, from any thread, under a toolbar with the "title" argument (else Friends). A
 * tapped person's page opens; in pick mode the person goes back to the opening screen instead ("user", and as a
 * one-person "result" list); with multiple selection the people checked go back as "result" when the toolbar's button
 * is tapped.
 */
public abstract class SingleLoadFragment extends BaseFragment {
    private final ArrayList<UserProfile> items = new ArrayList<>();
    private final UsersAdapter adapter = new UsersAdapter();
    /** The load in flight, made by loadData. */
    protected Disposable request;

    protected abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroy() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        CharSequence title = getArguments() != null ? getArguments().getCharSequence("title") : null;
        Toolbar toolbar = new Toolbar(inflater.getContext());
        toolbar.setTitle(title != null ? title : getString(R.string.menu_friends));
        if (getArguments() != null && getArguments().getBoolean("multi")) {
            onCreateOptionsMenu(toolbar.getMenu(), null);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return onOptionsItemSelected(item);
                }
            });
        }
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(toolbar);
        layout.addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return layout;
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ArrayList<UserProfile> checked = new ArrayList<>();
        for (UserProfile user : items) {
            if (user.checked) {
                checked.add(user);
            }
        }
        finishWithResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result", checked));
        return true;
    }

    private final Consumer<UserProfile> pick = new Consumer<UserProfile>() {
        @Override
        public void accept(UserProfile user) {
            ArrayList<UserProfile> result = new ArrayList<>();
            result.add(user);
            finishWithResult(Activity.RESULT_OK, new Intent().putExtra("user", user).putParcelableArrayListExtra("result", result));
        }
    };

    private final Consumer<UserProfile> open = new Consumer<UserProfile>() {
        @Override
        public void accept(UserProfile user) {
            new ProfileActivities.ProfileBuilder(user.uid).open(getActivity());
        }
    };

    private final class UsersAdapter extends RecyclerView.Adapter<UserHolder<UserProfile>> {
        @Override
        public UserHolder<UserProfile> onCreateViewHolder(ViewGroup parent, int viewType) {
            Bundle args = getArguments();
            if (args != null && args.getBoolean("multi")) {
                return UserHolder.createCheckable(parent);
            }
            return UserHolder.<UserProfile>createDefault(parent).setItemClickListener(args != null && args.getBoolean("pick") ? pick : open);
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
        /**
         * The friends list: the user's own friends, or those they share with another user.
         */
        public ListFragmentBuilder() {
            this(FriendsFragment.class);
        }

        public ListFragmentBuilder(Class<? extends SingleLoadFragment> fragmentClass) {
            super(fragmentClass);
        }

        public final ListFragmentBuilder setUserId(int userId) {
            args.putInt("uid", userId);
            return this;
        }

        public final ListFragmentBuilder setTitle(CharSequence title) {
            args.putCharSequence("title", title);
            return this;
        }

        public final ListFragmentBuilder setMutual(boolean mutual) {
            args.putBoolean("mutual", mutual);
            return this;
        }

        public final ListFragmentBuilder setPickMode() {
            args.putBoolean("pick", true);
            return this;
        }

        public final ListFragmentBuilder setMultiSelect() {
            args.putBoolean("multi", true);
            return this;
        }

        /**
         * Picking a friend to invite to a community.
         */
        public final ListFragmentBuilder forInvite() {
            return setPickMode();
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
