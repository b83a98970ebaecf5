/*
 * Shows a user's communities in a single-column grid, one GroupViewHolder per community. The first
 * time the activity is created the fragment loads, unless it has loaded already. loadPage asks
 * GroupsGet for the "uid" user's communities and passes the result list to onItemsLoaded, or the
 * failure to onError. A tap on a row opens that community's profile.
 */
package com.renrero.next.fragments.groups;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.api.groups.GroupsGet;
import com.renrero.next.api.models.Group;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.GroupViewHolder;

import java.util.ArrayList;

/**
 * A user's communities, as a profile's "groups" opens them: the "uid" argument names the user, "title" the screen's
 * title. The list comes whole (execute.groupsGet); a tap opens the community's page.
 */
public class GroupsFragment extends GridListFragment<Group> {

    public GroupsFragment() {
        // The largest int is handed to the base class as its paging size.
        super(Integer.MAX_VALUE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("title")) {
            // The title is set only when the caller supplied one.
            setTitle(arguments.getCharSequence("title"));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fragment that has already loaded keeps its items and sends no second request.
        if (!loaded)
            loadData();
    }

    @Override
    protected void loadPage(int offset, int count) {
        // offset and count are ignored; one request fetches the whole list for the uid.
        currentRequest = new GroupsGet(getArguments().getInt("uid")).setCallback(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // The callback result is untyped and is cast to the list that GroupsGet's result
                // is used as.
                onItemsLoaded((ArrayList<Group>) result);
            }

            @Override
            public void onError(VKApiExecutionException error) {
                GroupsFragment.this.onError(error);
            }
        }).exec();
    }

    @Override
    protected int getSpanCount() {
        return 1;
    }

    @Override
    protected GridAdapter<?> createAdapter() {
        return new GroupsAdapter();
    }

    private final class GroupsAdapter extends GridAdapter<GroupViewHolder> {
        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The id is passed negated, so community 42 opens as profile -42.
            return new GroupViewHolder(parent).setClickListener(group -> new ProfileActivities.ProfileBuilder(-group.id).open(getActivity()));
        }
    }
}
