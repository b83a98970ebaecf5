/*
 * Lists pending group invitations in a paged grid and lets the user accept or decline each one.
 * Pages come from GetGroupInvites; after each success the server total is stored as the app's
 * invite count and a permission-guarded broadcast announces the change. Each row's buttons go to
 * an InviteActionListener, which calls joinGroup either directly or after a dialog; joinGroup then
 * updates the invite's flag and redraws its row. A receiver registered in onCreate and removed in
 * onDestroy keeps the flags in step with group status broadcasts sent from elsewhere.
 */
package com.renrero.next.fragments.groups;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.vk.api.groups.GetGroupInvites;
import com.vk.core.util.AppContextHolder;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.AppInfo;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.GroupMembership;
import com.renrero.next.callbacks.ActionListener;
import com.renrero.next.callbacks.Consumer;
import com.renrero.next.data.Groups;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.paged.GridListFragment;
import com.renrero.next.ui.holder.GroupInviteViewHolder;

public final class GroupInvitesFragment extends GridListFragment<GroupMembership> {
    /**
     * Opens the profile of the group passed in, using its negated id.
     */
    private Consumer<Group> rejectListener = new Consumer<Group>() {
        @Override
        public void accept(Group g) {
            new ProfileActivities.ProfileBuilder(-g.id).open(getActivity());
        }
    };

    /**
     * Holds this fragment so that it can call joinGroup.
     */
    private ActionListener<GroupMembership, Boolean> inviteActionListener = new InviteActionListener(this);

    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vkontakte.android.ACTION_GROUP_STATUS_CHANGED".equals(intent.getAction())) {
                // The extra is negated before it is matched against group.id: an extra of 5
                // matches a group with id -5, and a missing extra gives 0.
                int id = -intent.getIntExtra("id", 0);
                int _status = intent.getIntExtra("status", 0);
                // Only the first matching invite is updated before the loop stops; a null adapter
                // skips the redraw but keeps the new flag.
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        GroupMembership inv = items.get(i);
                        if (inv.group.id == id) {
                            // Any nonzero status flags the invite; 0 clears the flag.
                            inv.flagged = _status != 0;
                            GridListFragment.GridAdapter adapter = getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    };

    public GroupInvitesFragment() {
        super(20);
    }

    @Override
    protected void loadPage(int offset, int count) {
        currentRequest = new GetGroupInvites(offset, count).setCallback(new FragmentApiCallback<GroupMembership>(this) {
            @Override
            public void onSuccess(VKList<GroupMembership> list) {
                super.onSuccess(list);
                // The stored count is the response's total, not the size of this page.
                AppInfo.setGroupInvitesCount(list.getTotal());
                // Only receivers holding the ACCESS_DATA permission get this broadcast.
                AppContextHolder.context.sendBroadcast(new Intent("com.vkontakte.android.GROUP_INVITES_CHANGED"), "com.renrero.next.permission.ACCESS_DATA");
            }
        }).exec();
    }

    /**
     * pos is the adapter position redrawn when the request returns, so whatever row sits there at
     * that moment is the one refreshed.
     */
    final void joinGroup(final GroupMembership invite, final Groups.JoinType join, final int pos) {
        Groups.join(invite.group, join).setCallback(new ApiCallback<Boolean>(this) {
            @Override
            public void onSuccess(Boolean result) {
                // Drops cached group data on every successful reply, whatever the result value.
                Groups.invalidate();
                // A true result flags the invite for ACCEPT or UNSURE and unflags it for DECLINE;
                // a false result leaves the flag alone and only redraws the row.
                if (result)
                    invite.flagged = join != Groups.JoinType.DECLINE;

                getAdapter().notifyItemChanged(pos);
            }
        }).wrapProgress(getActivity()).exec();
    }

    private final class GroupInvitesAdapter extends GridListFragment<GroupMembership>.GridAdapter<GroupInviteViewHolder> {
        @Override
        public String getSectionName(int sectionIndex, int itemIndex) {
            return items.get(sectionIndex).group.name;
        }

        @Override
        public int getSpanSize(int position) {
            // Each invite takes a single span.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every holder gets the same two shared listeners.
            return new GroupInviteViewHolder(parent).setListeners(rejectListener, inviteActionListener);
        }
    }

    @Override
    protected GridListFragment<GroupMembership>.GridAdapter<GroupInviteViewHolder> createAdapter() {
        return new GroupInvitesAdapter();
    }

    @Override
    protected int getSpanCount() {
        return isTablet ? 2 : 1;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // Loads on the first start; if data is already loaded, it only shows it again.
        if (!loaded)
            loadData();
        else
            showContent();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Only senders holding ACCESS_DATA can reach this receiver; onDestroy unregisters it from
        // the same activity.
        getActivity().registerReceiver(statusReceiver, new IntentFilter("com.vkontakte.android.ACTION_GROUP_STATUS_CHANGED"), "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(statusReceiver);
    }
}
