/*
 * Shows a group's managers in a paged list, labels each row with the manager's role, and keeps the
 * list in step with local broadcasts. loadData fetches a page and rewrites each profile's info
 * before the inherited handler gets it. The receiver registered in onCreate adds, replaces or
 * removes profiles in the inherited items list when a broadcast names this fragment's group id.
 * Tapping a row opens the edit screen with the group id and that profile, and onDestroy
 * unregisters the receiver.
 */
package com.renrero.next.fragments.groupadmin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.vk.api.groups.GroupsGetManagers;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.UserProfile;
import com.renrero.next.api.FragmentApiCallback;
import com.renrero.next.data.GroupBroadcasts;
import com.renrero.next.data.VKList;
import com.renrero.next.ui.holder.UserHolder;

public class GroupManagersFragment extends GroupAdminListFragment {

	/**
	 * Row holder that only supplies the editable user-item layout; binding comes from
	 * GroupAdminItemHolder.
	 */
	private static final class ManagerHolder extends GroupAdminItemHolder<UserProfile> {
		protected ManagerHolder(GroupAdminListFragment parentFragment, ViewGroup parent) {
			super(parentFragment, parent, com.renrero.next.R.layout.groupadmin_user_item_edit);
		}
	}

	private BroadcastReceiver broadcastReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive before the first page has loaded are dropped, so items is
			// only edited once it holds server data.
			if(!loaded)
				return;
			if(GroupBroadcasts.ACTION_MANAGER_ADDED.equals(intent.getAction())){
				// Each branch compares the broadcast's group_id (0 when absent) with the id
				// argument, so events for other groups are ignored.
				if(intent.getIntExtra("group_id", 0)==getArguments().getInt("id")){
					UserProfile profile=intent.getParcelableExtra("profile");
					// New managers go to the top of the list rather than into server order.
					items.add(0, profile);
					updateList();
				}
			}else if(GroupBroadcasts.ACTION_MANAGER_CHANGED.equals(intent.getAction())){
				if(intent.getIntExtra("group_id", 0)==getArguments().getInt("id")){
					UserProfile profile=intent.getParcelableExtra("profile");
					// The index is counted beside the for-each loop so the matching uid can be
					// replaced in place; if no uid matches, nothing changes but the list is still
					// redrawn.
					int i=0;
					for(UserProfile p:items){
						if(p.uid==profile.uid){
							items.set(i, profile);
							break;
						}
						i++;
					}
					updateList();
				}
			}else if(GroupBroadcasts.ACTION_MANAGER_REMOVED.equals(intent.getAction())){
				if(intent.getIntExtra("group_id", 0)==getArguments().getInt("id")){
					int uid=intent.getIntExtra("user_id", 0);
					// Only the first profile with that uid is removed, and breaking right after
					// remove stops the for-each loop from advancing over the changed list.
					for(UserProfile profile:items){
						if(profile.uid==uid){
							items.remove(profile);
							break;
						}
					}
					updateList();
				}
			}
		}
	};

	@Override
	protected UserHolder<UserProfile> createItemHolder(ViewGroup parent) {
		return new ManagerHolder(this, parent);
	}

	@Override
	protected void loadData(int offset, int count) {
		new GroupsGetManagers(getArguments().getInt("id"), offset, count).setCallback(new FragmentApiCallback<UserProfile>(this) {
			@Override
			public void onSuccess(VKList<UserProfile> users) {
				// Replace the raw role with its localized title
				for (UserProfile u:users) {
					// Known roles map to localized titles, so "moderator" becomes the
					// group_level_moderator string; any other role text is shown unchanged.
					switch (u.extra.getString("role")) {
				        case "creator":
				        	u.info=getString(com.renrero.next.R.string.group_level_creator);
				            break;
				        case "administrator":
				        	u.info=getString(com.renrero.next.R.string.group_level_admin);
				            break;
				        case "moderator":
				        	u.info=getString(com.renrero.next.R.string.group_level_moderator);
				            break;
				        case "editor":
				        	u.info=getString(com.renrero.next.R.string.group_level_editor);
				            break;
				        default:
				        	u.info=u.extra.getString("role");
				            break;
				    }
				}
				// This runs after the loop, so the inherited handler receives profiles that
				// already carry their display text.
				super.onSuccess(users);
			};
		}).exec();
	}

	@Override
	public void onItemClick(View v, UserProfile item) {
		Bundle args = new Bundle();
		args.putInt("id", getArguments().getInt("id"));
		args.putParcelable("profile", item);
		GroupManagerEditFragment.open(args, getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction(GroupBroadcasts.ACTION_MANAGER_ADDED);
		filter.addAction(GroupBroadcasts.ACTION_MANAGER_CHANGED);
		filter.addAction(GroupBroadcasts.ACTION_MANAGER_REMOVED);
		// Registered with the application context's local broadcast manager and paired with
		// unregisterReceiver in onDestroy.
		LocalBroadcastManager.getInstance(AppContextHolder.context).registerReceiver(broadcastReceiver, filter);
		setTitle(com.renrero.next.R.string.group_managers);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(AppContextHolder.context).unregisterReceiver(broadcastReceiver);
	}

}
