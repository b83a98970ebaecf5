/*
 * Lists a group's pending join requests and lets an admin accept or decline each one. loadPage
 * requests a page of profiles, wraps each in a RequestUserProfile with empty message and
 * description, and passes the result to onDataLoaded. RequestAdapter then renders the inherited
 * items list with RequestHolder rows. A decision sends the matching request in the background and
 * drops the row at once, and onAttach sets the title and starts the first load.
 */
package com.renrero.next.fragments.groupadmin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.api.base.ApiCallback;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.profile.ui.ProfileActivities;
import com.vk.stats.StatsHelper;
import com.renrero.next.RequestUserProfile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.groups.GroupsApproveRequest;
import com.renrero.next.api.groups.GroupsGetRequests;
import com.renrero.next.api.groups.RemoveGroupUser;
import com.renrero.next.data.VKList;
import com.renrero.next.fragments.PaddedListFragment;
import com.renrero.next.functions.ActionListener;
import com.renrero.next.functions.Consumer;
import com.renrero.next.ui.holder.FriendRequestViewHolder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import me.brasavel.appkit.views.UsableRecyclerView;

public class GroupRequestsFragment extends PaddedListFragment<RequestUserProfile>{
	private RequestAdapter adapter;

	public GroupRequestsFragment() {
		// Passes 50 to the PaddedListFragment constructor.
		super(50);
	}

	@Override
	protected void loadPage(int offset, int count) {
		// Errors go to the fragment's own onError, and successful results are converted before
		// they reach onDataLoaded.
		new GroupsGetRequests(getArguments().getInt("id"), offset, count).setCallback(new ApiCallback() {
			@Override
			public void onError(VKApiExecutionException ex) {
				GroupRequestsFragment.this.onError(ex);
			}

			@Override
			public void onSuccess(Object result) {
				VKList<UserProfile> res=(VKList<UserProfile>) result;
				VKList<RequestUserProfile> list=new VKList<>();
				// The server total is copied to the new list, so the base class's paging sees the
				// same count as the raw response.
				list.setTotal(res.getTotal());
				for (UserProfile p:res) {
					RequestUserProfile up=new RequestUserProfile(p);
					// Blank strings are set instead of leaving these fields unset, because this
					// request supplies no message or description.
					up.message = "";
					up.description = "";
					list.add(up);
				}
				GroupRequestsFragment.this.onDataLoaded(list);
			}
		}).exec();
	}

	@Override
	protected RecyclerView.Adapter getRecyclerAdapter() {
		// Created once on first use and reused afterwards, so the list always binds to the same
		// adapter.
		if(adapter==null)
			adapter=new RequestAdapter();
		return adapter;
	}

	/**
	 * Reuses the friend-request row and only relabels its two buttons for group membership.
	 */
	private final class RequestHolder extends FriendRequestViewHolder {
		public RequestHolder(@NonNull ViewGroup parent) {
			super(parent, StatsHelper.requestsRef());
			((TextView) itemView.findViewById(com.renrero.next.R.id.positive)).setText(com.renrero.next.R.string.group_accept_member);
			((TextView) itemView.findViewById(com.renrero.next.R.id.negative)).setText(com.renrero.next.R.string.group_inv_decline);
		}
	}

	final class RequestAdapter extends UsableRecyclerView.a_2 implements SpanSizeLookup {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The first listener opens the tapped user's profile, and the second handles the
			// accept and decline buttons.
			return new RequestHolder(parent).setListeners(new Consumer() {
				@Override
				public void accept(Object e) {
					UserProfile profile = (UserProfile) e;
					new ProfileActivities.ProfileBuilder(profile.uid).open(getActivity());
				}
			}, new ActionListener() {
				@Override
				public void onAction(Object item, Object action, int pos) {
					RequestUserProfile user = (RequestUserProfile) item;
					// true approves the join request; false sends RemoveGroupUser for that uid.
					boolean positive = (boolean) action;
					int uid = user.uid;
					if(positive) {
						new GroupsApproveRequest(getArguments().getInt("id"), uid).subscribeQuietly();
					} else {
						new RemoveGroupUser(getArguments().getInt("id"), uid).subscribeQuietly();
					}
					// The row is removed without waiting for the request to finish.
					items.remove(user);
					notifyItemRemoved(pos);
				}
			});
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			((FriendRequestViewHolder)holder).bindItem(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getSpanSize(int position) {
			return 6;
		}

		@Override
		public int getImageCountForItem(int position) {
			// Each row has one image, whose URL getImageURL takes from the profile photo.
			return 1;
		}

		@Override
		public String getImageURL(int position, int span) {
			return items.get(position).photo;
		}

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		setTitle(com.renrero.next.R.string.friend_requests);
		loadData();
	}
}
