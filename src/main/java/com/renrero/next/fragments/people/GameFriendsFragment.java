/*
 * Shows a fixed list of users passed in the arguments and sends no request. onCreate converts the
 * parcelable list into UserProfile objects, loadPage hands that same list over as the loaded page,
 * and onActivityCreated puts its size into the plural games_friends_played title.
 */
package com.renrero.next.fragments.people;

import android.os.Bundle;
import android.os.Parcelable;

import com.vk.navigation.NavigationBuilder;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.fragments.UserProfileListFragment;

import java.util.ArrayList;

public class GameFriendsFragment extends UserProfileListFragment {

    private ArrayList<UserProfile> users;

    public GameFriendsFragment() {
    }

    private static ArrayList<UserProfile> toUserList(ArrayList<? extends Parcelable> list) {
        // A null list stays null; each element is cast, so the list may hold only UserProfile
        // instances.
        if (list == null) return null;
        ArrayList<UserProfile> users = new ArrayList<>(list.size());
        for (Parcelable p : list) {
            users.add((UserProfile) p);
        }
        return users;
    }

    @Override
    protected final void loadPage(int offset, int count) {
        // The arguments are read again only while users is still null.
        if (users == null)
            users = toUserList(getArguments().getParcelableArrayList("users"));

        // Every call delivers the whole list, whatever offset and count are.
        onItemsLoaded(users);
    }

    @Override
    public void onActivityCreated(Bundle data) {
        super.onActivityCreated(data);
        setTitle(getActivity().getResources().getQuantityString(R.plurals.games_friends_played, users.size(), users.size()));
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        users = toUserList(getArguments().getParcelableArrayList("users"));
    }

    public final static class GameFriendsFragmentBuilder extends NavigationBuilder {
        public GameFriendsFragmentBuilder(ArrayList<UserProfile> users) {
            super(GameFriendsFragment.class);
            args.putParcelableArrayList("users", users);
        }
    }
}
