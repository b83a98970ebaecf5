/*
 * Shows users and groups loaded by one request from the subclass's createLoadRequest, split by a
 * SectionedSegmenter into a people section and a groups section. Loading starts on attach. Each
 * success replaces both lists, rebuilds the sections and refreshes the list. removeProfile drops
 * an entry locally, rebuilds again and shows a toast. On each row the action control calls
 * onProfileClicked, and tapping the row opens the profile.
 */
package com.renrero.next.fragments;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tonicartos.superslim.GridSLM;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.requests.ProfilesRequest;
import com.renrero.next.functions.Consumer;
import com.renrero.next.fragments.paged.SegmentedFragment;
import com.renrero.next.ui.holder.UserHolder;
import com.renrero.next.ui.util.SectionedSegmenter;
import com.renrero.next.ui.util.Segmenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class UserProfileListFragment2 extends SegmentedFragment<UserProfile> {


	private Consumer<UserProfile> profileClickListener = new Consumer<UserProfile>() {
		@Override
		public void accept(UserProfile user) {
			onProfileClicked(user);
		}
	};
	private Consumer<UserProfile> profileMenuListener = new Consumer<UserProfile>() {
		@Override
		public void accept(final UserProfile profile) {
			new ProfileActivities.ProfileBuilder(profile.uid).open(getActivity());
		}
	};
	/**
	 * Replaced by each load result; removeProfile edits these lists in place.
	 */
	private ArrayList<UserProfile> members = new ArrayList<>();
	private ArrayList<UserProfile> groups = new ArrayList<>();
	/**
	 * Held weakly so the last toast can be reused with new text rather than stacking toasts,
	 * without keeping it alive.
	 */
	private WeakReference<Toast> toastRef;

	final SectionedSegmenter segmenter = new SectionedSegmenter();

	public UserProfileListFragment2() {
		super(1);
	}

	private void showToast(@StringRes int res) {
		// A resource id of 0 means the subclass has no message.
		if (res == 0) return;
		Toast toast = toastRef == null ? null : toastRef.get();
		FragmentActivity activity = getActivity();
		// A new toast is made only when none is kept and the fragment still has an activity;
		// otherwise the kept toast just gets the new text.
		if (toast == null && activity != null) {
			toast = Toast.makeText(activity, res, Toast.LENGTH_LONG);
		} else if (toast != null) {
			toast.setText(res);
		}
		if (toast != null) {
			toastRef = new WeakReference<>(toast);
			toast.show();
		}
	}

	protected abstract ProfilesRequest createLoadRequest();

	@Override
	protected final void loadPage(int offset, int count) {
		// offset and count are ignored: every page request reloads the whole result and replaces
		// both lists.
		createLoadRequest().setCallback(new ApiCallback<ProfilesRequest.ProfilesResult>(this) {
			@Override
			public void success(ProfilesRequest.ProfilesResult response) {
				members = response.members;
				groups = response.groups;
				rebuildSegments();
				updateList();
				showContent();
				dataLoaded();
			}
		}).exec();
	}

	protected abstract void onProfileClicked(UserProfile user);

	protected final void removeProfile(UserProfile u) {
		// A positive uid means a person and is looked up in members; zero or negative goes to
		// groups. Only the first match is removed, and the loop breaks at once because going on
		// after remove would break the iterator.
		if (u.uid > 0) {
			for (UserProfile i : members) {
				if (i.uid == u.uid) {
					members.remove(i);
					break;
				}
			}
			showToast(getPeopleMessageRes());
		} else {
			for (UserProfile i : groups) {
				if (i.uid == u.uid) {
					groups.remove(i);
					break;
				}
			}
			showToast(getGroupsMessageRes());
		}
		rebuildSegments();
		updateList();
	}

	@StringRes
	protected abstract int getPeopleMessageRes();

	@StringRes
	protected abstract int getGroupsMessageRes();

	@Override
	protected final Segmenter getSegmenter() {
		return segmenter;
	}

	@Override
	protected final SegmentedFragment<UserProfile>.SegmentAdapter<UserProfile, ?> newAdapter() {
		return new UserListAdapter();
	}

	@Override
	protected final int getColumnCount() {
		// Columns equal the usable width divided by the column width, which is 160dp when
		// screenWidth is at least 600 and otherwise the full usable width, giving one column. For
		// example, 1000 px usable and 480 px columns give 2. A zero width or column width returns
		// 1.
		int w = recyclerView.getWidth();
		int p = recyclerView.getPaddingLeft() + recyclerView.getPaddingRight();
		int cw;
		if (screenWidth >= 600) {
			cw = me.brasavel.appkit.c.ViewHelper.dp(160.0F);
		} else {
			cw = w - p;
		}
		if ((w - p) * cw == 0) return 1;
		return (w - p) / cw;
	}

	final void rebuildSegments() {
		// Empty or null lists get no section, so an empty result shows no headers.
		segmenter.clear();
		if (members != null && members.size() > 0) {
			segmenter.addSection(members, getString(R.string.people));
		}
		if (groups != null && groups.size() > 0) {
			segmenter.addSection(groups, getString(R.string.groups));
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		setTitle(R.string.sett_news_banned);
		// Loading starts on attach, before the view exists.
		loadData();
	}


	final class UserListAdapter extends SegmentedFragment<UserProfile>.SegmentAdapter<UserProfile, UserHolder<UserProfile>> {

		@Override
		public String getSectionTitle(int section, int pos) {
			return null;
		}

		@Override
		public int getHeaderType() {
			return 0;
		}

		@Override
		public final UserHolder<UserProfile> createItemHolder(ViewGroup parent) {
			// The action listener routes to onProfileClicked, and the row click opens the profile.
			return UserHolder.createWithLayout(parent, R.layout.user_item_removable).setActionListener(profileClickListener).setItemClickListener(profileMenuListener);
		}

		@Override
		public final void bindHeader(RecyclerView.ViewHolder header, GridSLM.LayoutParams layoutParams, int position) {
			super.bindHeader(header, layoutParams, position);
			// Headers and items both get applyHeaderLayout after the base binding.
			applyHeaderLayout(layoutParams);
		}

		@Override
		public final void bindItem(UserHolder<UserProfile> holder, GridSLM.LayoutParams layoutParams, int position) {
			super.bindItem(holder, layoutParams, position);
			applyHeaderLayout(layoutParams);
		}
	}
}
