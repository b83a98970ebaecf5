/*
 * Shows one user's profile as a list of header, info and wall items, and handles what can be done
 * from it: friendship changes, favorites, blocking, reports, calls, stats and opening the profile
 * editor. showProfile takes a loaded profile, caches the user, stores it in the shared profile
 * field and calls refreshContent, which rebuilds the items through updateItems and then refreshes
 * the options menu. Server requests for friends, blocking, favorites and friend lists change
 * profile fields only in their success callbacks, then refresh the content or the menu, so the
 * screen shows what the server accepted rather than what was tapped. ParallaxPreDrawListener runs
 * before each frame to fade the toolbar, its icons and its title and to move the name view as the
 * header scrolls. It reads toolbar_icons, title_color and communityInfoItem, which onViewCreated,
 * onCreateOptionsMenu and updateItems fill in.
 */
package com.renrero.next.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.api.base.ApiCallback;
import com.vk.api.execute.FriendsDeleteRequest;
import com.vk.api.execute.FriendsEditRequest;
import com.vk.api.fave.FaveAddUserRequest;
import com.vk.api.fave.FaveRemoveUserRequest;
import com.vk.common.CurrentActivityHolder;
import com.vk.common.friends.AddFriendRequest;
import com.vk.core.checkbox.TintedDrawable;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.Screen;
import com.vk.dto.account.experiment.Experiment;
import com.vk.dto.account.experiment.VideoCallsExperiment;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.im.ui.components.common.DialogAction;
import com.vk.im.ui.components.viewcontrollers.dialog_actions_delegate.popup.PopupDialogActionsDelegate;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.profile.adapter.BaseInfoItem;
import com.vk.profile.adapter.factory.details.ProfileDetailsFactory;
import com.vk.profile.adapter.factory.info_items.UserProfileInfoItemFactory;
import com.vk.profile.adapter.items.AppItem;
import com.vk.profile.adapter.items.ViewInfoItem;
import com.vk.profile.presenter.BaseProfilePresenter;
import com.vk.profile.presenter.ProfilePresenter;
import com.vk.profile.ui.ProfileActivities;
import com.vk.profile.ui.header.CommunityInfoItem;
import com.vk.profile.utils.ProfileUtils;
import com.vk.stats.AppUseTime;
import com.vk.stats.StatsFragment;
import com.vk.stories.StoriesController;
import com.vk.voip.VoipViewModel;
import com.vk.webapp.EditProfileWebFragment;
import com.vk.webapp.ReportsFragment;
import com.renrero.next.R;
import com.renrero.next.TooltipDialog;
import com.renrero.next.UserProfile;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.ResultCallback;
import com.renrero.next.api.account.AccountBlockRequest;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.cache.Cache;
import com.renrero.next.data.Friends;
import com.renrero.next.mods.ProfileRenameMod;
import com.renrero.next.ui.drawables.ToolbarIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ProfileFragment extends ProfileActivities<ExtendedUserProfile> {
	/**
	 * Back icon at index 0, overflow icon at index 1, then the menu icons, so the parallax
	 * listener can fade all of them in one loop; setFadeProgress skips null entries, and
	 * onViewCreated replaces this one-slot placeholder with a two-slot array.
	 */
	private ToolbarIcon[] toolbar_icons = {null};
	/**
	 * Passed to every ToolbarIcon built in this fragment, so all of them share one map.
	 */
	private SparseArrayCompat<ColorFilter> colorFilters = new SparseArrayCompat<>();
	/**
	 * White until onViewCreated reads the themed icon color and the real title color from the
	 * toolbar; setTitleAlpha keeps the RGB of title_color and replaces only its alpha byte.
	 */
	private int toolbar_icon_color = Color.WHITE, title_color = Color.WHITE;
	/**
	 * A single instance for the fragment's lifetime; attachParallaxListener removes it before
	 * adding it, so repeated calls don't register it twice on the list's ViewTreeObserver.
	 */
	ParallaxPreDrawListener parallaxListener = new ParallaxPreDrawListener();
	protected ProfilePresenter presenter;

	/**
	 * Compares this profile's userId with the uid of the logged-in account.
	 */
	private boolean isOwnProfile() {
		return userId == AuthManager.getCurrentUser().getUid();
	}

	@Override
	protected final void applyToolbarPadding() {
		// Clears the header child views the parallax listener has cached, because a new padding
		// pass usually comes with a rebuilt header.
		parallaxListener.reset();
		final RecyclerPaginatedView paginatedView = getPaginatedView();
		final RecyclerView listView = paginatedView != null ? paginatedView.getRecyclerView() : null;
		if(listView != null) {
			// Padding depends on the toolbar's bottom, which is known only after layout, so it is
			// applied in the next pre-draw pass instead of now.
			listView.getViewTreeObserver().addOnPreDrawListener(new android.view.ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					if(paginatedView != null) {
						// Unregisters itself first, so the padding is set once per
						// applyToolbarPadding call and not on every frame.
						listView.getViewTreeObserver().removeOnPreDrawListener(this);
						Toolbar toolbar = getToolbar();
						int toolbarBottom = toolbar != null ? toolbar.getBottom() : Screen.dp(56.0f);
						// When widthTier is 0 the header sits under the toolbar, so there is no
						// top padding. Otherwise the list starts below the toolbar, falling back
						// to 56 dp before the toolbar exists.
						paginatedView.setPadding(0, ProfileActivities.widthTier == 0 ? 0 : toolbarBottom, 0, 0);
					}
					// Returning false cancels this draw pass, so the frame is drawn again with the
					// new padding instead of showing one frame with the old one.
					return false;
				}
			});
		}
	}

	@Override
	protected final void addToFavorites() {
		// The activity is captured now, so the callback can still tell whether the fragment had
		// one when the request started.
		final Activity activity = getActivity();
		new FaveAddUserRequest(userId)
				.buildCall(new ResultCallback<Object>(activity) {
					@Override
					public void onSuccess(Object o) {
						// isFavorite changes only after the server accepts, and refreshOptionsMenu
						// rebuilds the menu so the favorite entry follows the new value.
						profile.isFavorite = true;
						if(activity != null) {
							refreshOptionsMenu();
							Toast.makeText(activity, R.string.favorites_add_success, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.withContext(activity)
				.exec();
	}

	@Override
	protected final void removeFromFavorites() {
		final Activity activity = getActivity();
		// Same flow as addFavorites, but sets isFavorite to false and shows the removal toast.
		new FaveRemoveUserRequest(userId)
				.buildCall(new ResultCallback<Object>(activity) {
					@Override
					public void onSuccess(Object o) {
						profile.isFavorite = false;
						if(activity != null) {
							refreshOptionsMenu();
							Toast.makeText(activity, R.string.favorites_remove_success, Toast.LENGTH_SHORT).show();
						}
					}
				})
				.withContext(activity)
				.exec();
	}

	@Override
	protected final void openStats() {
		// Opens the stats screen for this profile's userId, started from the current activity.
		new StatsFragment.Builder()
				.forProfile(userId)
				.start(getActivity());
	}

	protected ProfilePresenter createPresenter() {
		// Every call builds a new presenter and overwrites the field that getPresenter,
		// deleteFriend and addFriend use, so all of them talk to the most recently created one.
		this.presenter = new ProfilePresenter(this);
		return this.presenter;
	}

	protected NewsfeedContract.NewsfeedView createAdapter() {
		// The list adapter view is the presenter itself, which is why creating the adapter also
		// sets the presenter field.
		return createPresenter();
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		// With widthTier above 0 the list becomes a two-column grid; otherwise the parent's layout
		// manager is used.
		if(widthTier > 0) {
			GridLayoutManager manager = new EntriesListFragment.FocusableGridLayoutManager(getActivity(), this, 2);
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// The header at position 0 always spans both columns.
					if(position == 0) {
						return 2;
					}
					// Positions past the end of items, such as footer rows the list adds, span
					// both columns so they don't sit in half a row.
					if(position >= items.size()) {
						return 2;
					}
					if(position < items.size()) {
						// These particular info rows and every AppItem take a full row no matter
						// what comes before them.
						if(items.get(position) instanceof ViewInfoItem) {
							ViewInfoItem infoItem = (ViewInfoItem) items.get(position);
							if(infoItem.getView().getId() == R.id.profile_show_info
									|| infoItem.getView().getId() == R.id.profile_wiki
									|| infoItem.getView().getId() == R.id.profile_website
									|| infoItem.getView().getId() == R.id.profile_group_invited
									|| infoItem.getView().getId() == R.id.profile_btn_send_money){
								return 2;
							}
						}
						if(items.get(position) instanceof AppItem) {
							return 2;
						}
					}
					// once a wide block has appeared, every following item spans both columns
					for(int i = 1; i <= position; ++i) {
						// A view type counts as wide when bit 4 is set: type 5 gives 5 & 4 == 4,
						// wide; the wall header's type 2 gives 2 & 4 == 0, not wide. With items
						// header, type 1, type 5, type 1, positions 1, 2, 3 get spans 1, 2, 2.
						boolean wide = (((BaseInfoItem) items.get(i)).getViewType() & 4) == 4;
						if(wide) {
							return 2;
						}
					}
					// Only reached when nothing from position 1 up to this one is wide, so such
					// items share a row two to a row.
					return 1;
				}
			});
			return manager;
		}
		return super.createLayoutManager();
	}

	protected void updateItems() {
		// The view is made before the profile loads; refreshContent builds the items once it has.
		if (profile == null) return;
		// Items are rebuilt from nothing each time, so calling this twice never duplicates rows.
		items.clear();
		detailsItems = ProfileDetailsFactory.create(getActivity(), profile);

		// The factory gets the presenter, the header factory, the details just built and the
		// shared click listener, and calls back with the header item it creates.
		UserProfileInfoItemFactory itemsBuilder = new UserProfileInfoItemFactory(getActivity(), presenter, headerFactory, detailsItems, actionClickListener, new Function1<CommunityInfoItem, Unit>() {
			@Override
			public Unit invoke(CommunityInfoItem communityInfoItem) {
				// The header view has changed, so the cached photo, name and button views must be
				// looked up again from the new communityInfoItem.
				ProfileFragment.this.parallaxListener.reset();
				ProfileFragment.this.communityInfoItem = communityInfoItem;
				return Unit.INSTANCE;
			}
		});
		items.addAll(itemsBuilder.build(profile));
        // For example, a profile with banInfo whose wallPostsCount is 0 gets no wall header, and
        // so does a deactivated or subscription-only profile.
        boolean wallPostsDisabled = (profile.banInfo != null && profile.banInfo.wallPostsCount <= 0) || profile.isDeactivated() || ProfileUtils.isSubscriptionOnly(profile);
        if(!wallPostsDisabled) {
            ViewInfoItem wallHeaderItem = new ViewInfoItem(wallSelectorView);
            // Type 2 has no bit 4 set, so in the grid this row spans both columns only if a wide
            // item comes before it.
            wallHeaderItem.setViewType(2);
            items.add(wallHeaderItem);
        }
        // Called only after items is complete, so the list never draws a half-built set.
        updateList();
	}

	@Override
	protected final void openOptions(View view) {
		PopupMenu popupMenu = new PopupMenu(getActivity(), view);
		if(profile.friendStatus == 3) {
            popupMenu.getMenu().add(0, 1, 0, R.string.delete_friend);
            popupMenu.getMenu().add(0, 10, 0, getString(profile.newsHidden ? R.string.show_user_news : R.string.hide_user_news, profile.firstNameGen));
        } else if(profile.friendStatus == 1) {
            popupMenu.getMenu().add(0, 1, 0, R.string.profile_friend_cancel);
            if(!ProfileUtils.isSubscriptionOnly(profile)) {
                popupMenu.getMenu().add(0, 10, 0, getString(profile.newsHidden ? R.string.show_user_news : R.string.hide_user_news, profile.firstNameGen));
            }
        } else if(profile.friendStatus == 2) {
            popupMenu.getMenu().add(0, 2, 0, R.string.friends_add);
            if(!ProfileUtils.isSubscriptionOnly(profile)) {
                popupMenu.getMenu().add(0, 1, 0, R.string.friends_decline);
            }
        }
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Id 1 goes through confirmDeleteFriend, which asks for confirmation only when
                // friendStatus is 3; id 2 accepts with an empty message.
                switch(item.getItemId()) {
                    case 0: editUserLists();
                        break;
                    case 1: confirmDeleteFriend();
                        break;
                    case 2: addFriend("");
                        break;
                    case 10: toggleNewsSubscription();
                        break;
                }
                return true;
            }
        });
		popupMenu.show();
	}

	@Override
	public final void showProfile(@NonNull ExtendedUserProfile extendedUserProfile) {
        // On a null profile only an error dialog is shown, and both OK and cancel leave the screen
        // through onBackPressed; nothing is shown if the fragment has no activity.
        if(extendedUserProfile == null) {
            if(getActivity() == null) return;
            new TooltipDialog.TooltipBuilder(getActivity())
					.setTitle(R.string.error)
					.setMessage(R.string.page_not_found)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().onBackPressed();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            getActivity().onBackPressed();
                        }
                    })
                    .show();
            return;
        }
        ArrayList<UserProfile> cacheSave = new ArrayList<UserProfile>();
        cacheSave.add(extendedUserProfile.user);
        // The user part of the profile goes into the user cache before the profile is shown.
        Cache.putUsers(cacheSave, true);
        profile = extendedUserProfile;
		// Stories are replaced before refreshContent so the rebuilt items use the filled
		// containers.
		extendedUserProfile.stories = StoriesController.fillContainers(extendedUserProfile.stories, userId);
        refreshContent();
        if(getArguments() != null && getArguments().getBoolean("show_change_ava", false)) {
            showChangeAvatar(extendedUserProfile.avatarUrl);
            // The flag is removed after the first use, so a later showProfile call on the same
            // arguments doesn't open the avatar picker again.
            getArguments().remove("show_change_ava");
        }
        updateViews();
        // With a cover the toolbar fades with scrolling; without one, a negative uid gets an
        // opaque toolbar right away.
        if(extendedUserProfile.hasCover()) {
            attachParallaxListener();
        } else {
            if (extendedUserProfile.user.uid < 0) {
                Toolbar toolbar = getToolbar();
                if (toolbar != null) {
                    // mutate gives this toolbar its own background state, so the alpha changes
                    // below don't reach other views sharing that drawable.
                    toolbar.setBackground(toolbar.getBackground().mutate());
                }
                // ObjectAnimator finds setToolbarAlpha and getToolbarAlpha by the property name
                // toolbarAlpha; with a single target value it reads the start value from the
                // getter and animates to 255 over 200 ms.
                ObjectAnimator.ofInt(parallaxListener, "toolbarAlpha", 255).setDuration(200).start();
                // Progress 1 sets iconAlpha to 255 * (1 - 1) = 0 for every toolbar icon.
                parallaxListener.setFadeProgress(1.0f);
            }
        }
        setToolbarTitle((CharSequence) extendedUserProfile.user.fullName);
    }

    /**
     * Mutates the toolbar background before the listener starts changing its alpha, then removes
     * and re-adds the listener so it is registered once on the current list.
     */
    private void attachParallaxListener() {
        RecyclerPaginatedView paginatedView = getPaginatedView();
        RecyclerView listView = paginatedView != null ? paginatedView.getRecyclerView() : null;
        getToolbar().setBackgroundDrawable(getToolbar().getBackground().mutate());
        listView.getViewTreeObserver().removeOnPreDrawListener(this.parallaxListener);
        listView.getViewTreeObserver().addOnPreDrawListener(this.parallaxListener);
    }
	@Override
	public final BaseProfilePresenter getPresenter() {
        // Null until createPresenter has run.
        return this.presenter;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Before the profile loads no items are added; the refreshOptionsMenu call in
	    // refreshContent builds the menu once the profile is present.
	    if(profile == null) return;

		super.onCreateOptionsMenu(menu, inflater);
        ProfileRenameMod.injectMenu(menu, profile);
		// Calls need a positive userId, an active and unbanned profile, another user, a logged-in
		// account with a positive uid, and call permission on that account.
		boolean canCall = userId > 0 && !profile.isDeactivated() && profile.banInfo == null
				&& !isOwnProfile() && AuthManager.getCurrentUser().getUid() > 0 && AuthManager.getCurrentUser().canMakeCalls();
		boolean canVoipCall = profile.callsEnabled;
		VideoCallsExperiment experiment = (VideoCallsExperiment) AuthManager.getCurrentUser().getExperiments().get(Experiment.Type.VIDEO_CALLS);
		boolean isVideoCallsExperiment = experiment != null ? experiment.isVideoCallsEnabled() : false;
		// The experiment flag picks which call item is visible, one or the other; callsEnabled on
		// the profile only enables or disables that item.
		menu.findItem(R.id.call).setVisible(!isVideoCallsExperiment && canCall);
		menu.findItem(R.id.call).setEnabled(canVoipCall);
		menu.findItem(R.id.call_video).setVisible(isVideoCallsExperiment && canCall);
		menu.findItem(R.id.call_video).setEnabled(canVoipCall);
		// The block and report items are hidden on your own profile and when the current uid is 0;
		// the block title is still set below either way.
		if(isOwnProfile() || AuthManager.getCurrentUser().getUid() == 0) {
			menu.findItem(R.id.block).setVisible(false);
			menu.findItem(R.id.report).setVisible(false);
		}
		menu.findItem(R.id.block).setTitle(profile.blacklisted ? R.string.unblock_user : R.string.block_user);
		menu.findItem(R.id.edit_group).setVisible(false);
		menu.findItem(R.id.invite).setVisible(false);
		// A deactivated profile with friendStatus 3 gets a separate delete item, handled through
		// R.id.delete in onOptionsItemSelected.
		if(profile.isDeactivated() && profile.friendStatus == 3) {
			menu.add(0, R.id.delete, 0, R.string.delete_friend);
		}

        if(ProfileUtils.isSubscriptionOnly(profile)) {
            menu.findItem(R.id.subscribe).setVisible(profile.canSubscribe);
        }

        if(getToolbar() != null && menu != null) {
            List<ToolbarIcon> drawables = new ArrayList<>();
            // Walks the menu from last to first, unwrapping nested TintedDrawable layers so the
            // ToolbarIcon wraps the inner drawable and not another tint layer.
            for(int i = menu.size() - 1; i >= 0; i--) {
                MenuItem item = menu.getItem(i);
                Drawable icon = item.getIcon();
                while(icon instanceof TintedDrawable) {
                    icon = ((TintedDrawable) icon).getDrawable();
                }
                if(icon != null) {
                    ToolbarIcon toolbarIcon = new ToolbarIcon(icon.mutate(), toolbar_icon_color, Color.WHITE, colorFilters);
                    // New icons start at the listener's current iconAlpha, so a menu rebuilt
                    // mid-scroll matches the fade already applied.
                    toolbarIcon.setIconAlpha(parallaxListener.iconAlpha);
                    drawables.add(toolbarIcon);
                    item.setIcon(toolbarIcon);
                }
            }
            // Keeps the back and overflow icons from the previous array at indexes 0 and 1 and
            // puts the new menu icons after them; with menu icons A, B, C the list holds C, B, A
            // and the array becomes back, overflow, C, B, A.
            ToolbarIcon[] arr = new ToolbarIcon[drawables.size() + 2];
            arr[0] = toolbar_icons[0];
            arr[1] = toolbar_icons[1];
            for(int i = drawables.size() - 1; i >= 0; i--) {
                arr[i + 2] = drawables.get(i);
            }
            toolbar_icons = arr;
        }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Drops the cached header views, which belong to the layout just destroyed.
        parallaxListener.reset();
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Runs for every selected item before the switch, and the switch below still handles the
        // same item afterwards.
        ProfileRenameMod.interceptOnClick(item, profile, this);
        switch (item.getItemId()) {
            case R.id.delete:
                confirmDeleteFriend();
                break;
            case R.id.block:
                // Unblocking happens at once; blocking asks first, with the user's accusative name
                // in the message.
                if (profile.blacklisted) {
                    toggleBlock();
                } else {
                    new TooltipDialog.TooltipBuilder(getActivity())
							.setMessage(getResources().getString(R.string.confirm_block_user, profile.firstNameAcc + " " + profile.lastNameAcc))
							.setTitle(R.string.confirm)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    toggleBlock();
                                }
                            })
                            .setNegativeButton(R.string.no, null)
                            .show();
                }
                break;
            case R.id.report:
                new ReportsFragment.ReportsFragmentBuilder().withType("user").withUserId(userId).launchFragment(this);
                break;
            case R.id.call:
            case R.id.call_video: {
				VideoCallsExperiment experiment = (VideoCallsExperiment) AuthManager.getCurrentUser().getExperiments().get(Experiment.Type.VIDEO_CALLS);
				boolean isVideoCallsExperiment = false;
				boolean isVideoCallsButtonExperiment = false;
				if(experiment != null) {
					isVideoCallsExperiment = experiment.isCallChooserEnabled();
					isVideoCallsButtonExperiment = experiment.isVideoCallsEnabled();
				}
				// With the chooser on, a popup offers two actions whose order depends on the video
				// experiment; a video call starts only when one of the two *_VIDEO_CALL actions is
				// picked.
				if(isVideoCallsExperiment) {
					final PopupDialogActionsDelegate actions = new PopupDialogActionsDelegate(getToolbar());
					final List<DialogAction> list = new ArrayList<>();
					if(isVideoCallsButtonExperiment) {
						list.add(DialogAction.VIDEO_BTN_VIDEO_CALL);
						list.add(DialogAction.VIDEO_BTN_AUDIO_CALL);
					} else {
						list.add(DialogAction.AUDIO_BTN_AUDIO_CALL);
						list.add(DialogAction.AUDIO_BTN_VIDEO_CALL);
					}
					actions.showActions(list, new Function1<DialogAction, Unit>() {
						@Override
						public Unit invoke(DialogAction dialogAction) {
							actions.hide(true);
							startCall(dialogAction == DialogAction.AUDIO_BTN_VIDEO_CALL || dialogAction == DialogAction.VIDEO_BTN_VIDEO_CALL);
							return Unit.INSTANCE;
						}
					});
				} else {
					// Without the chooser both menu items start an audio call.
					startCall(false);
				}
                break;
			}
        }
        // Every item, handled here or not, is also passed to the parent.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The profile time section is closed before super.onPause and opened after super.onResume,
        // so it covers only the time the screen is resumed.
        AppUseTime.INSTANCE.closeSection(AppUseTime.Section.profile);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUseTime.INSTANCE.openSection(AppUseTime.Section.profile);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The original title color is saved so setTitleAlpha and the name color blend can go back
        // to it.
        title_color = ((TextView) getToolbar().findViewById(R.id.custom_action_bar_title)).getCurrentTextColor();
        toolbar_icon_color = ContextUtils.getThemedColor(getToolbar().getContext(), R.attr.toolbarIconsColor);
        toolbar_icons = new ToolbarIcon[2];
        toolbar_icons[0] = new ToolbarIcon(view.getResources().getDrawable(R.drawable.ic_back_24).mutate(), toolbar_icon_color, Color.WHITE, colorFilters);
        toolbar_icons[1] = new ToolbarIcon(getToolbar().getOverflowIcon().mutate(), toolbar_icon_color, Color.WHITE, colorFilters);
        getToolbar().setNavigationIcon(toolbar_icons[0]);
        getToolbar().setOverflowIcon(toolbar_icons[1]);
        // The list now exists, so the listener can be attached to its observer.
        attachParallaxListener();
    }

	@Override
	protected final void handleAction(View v, String tag) {
        // The parent handles the tag first; the branches below add the user-profile actions.
        super.handleAction(v, tag);
        if("post".equals(tag)) {
            showCreatePostDialog();
        } else if("add".equals(tag)) {
            // For a closed profile the message field is hidden and the request is sent with a null
            // message after the user confirms.
            if(profile.profileClosed) {
                final View addFrView = View.inflate(getActivity(), R.layout.add_friend_alert, null);
                addFrView.findViewById(R.id.add_friend_msg).setVisibility(View.GONE);
                ((TextView) addFrView.findViewById(R.id.add_friend_text)).setText(getResources().getString(profile.user.female ? R.string.add_friend_closed_explain_f : R.string.add_friend_closed_explain_m, profile.user.firstName + " " + profile.user.lastName));
                new TooltipDialog.TooltipBuilder(getActivity())
						.setTitle(R.string.profile_closed_add_friend)
						.setView(addFrView)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								addFriend(null);
							}
						})
						.setNegativeButton(R.string.cancel, null)
						.show();
            } else if(!profile.canSendFriendRequest) {
                addFriend(null);
            } else {
                final View addFrView = View.inflate(getActivity(), R.layout.add_friend_alert, null);
                ((TextView) addFrView.findViewById(R.id.add_friend_text)).setText(getResources().getString(profile.user.female ? R.string.add_friend_explain_f : R.string.add_friend_explain_m, profile.user.firstName + " " + profile.user.lastName));
                new TooltipDialog.TooltipBuilder(getActivity())
						.setTitle(R.string.profile_add_friend)
						.setView(addFrView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The message is read when OK is pressed, so it holds what the
                                // user typed in the dialog.
                                String msg = ((TextView) addFrView.findViewById(R.id.add_friend_msg)).getText().toString();
                                addFriend(msg);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        } else if("accept".equals(tag)) {
            // Accepting sends an empty message; cancelling deletes without asking, unlike
            // confirmDeleteFriend.
            addFriend("");
        } else if("cancel".equals(tag)) {
            deleteFriend();
        } else if("edit".equals(tag)) {
            // Both editors are launched for a result with the same request code 3902, so one
            // result handler serves both.
            if (AuthManager.getCurrentUser().useWebProfileEditor()) {
                new EditProfileWebFragment.EditProfileBuilder().launchFragmentForResult(this, 3902);
            } else {
                Bundle bundle = new Bundle();
                new NavigationBuilder(EditProfileFragment.class, bundle).launchFragmentForResult(this, 3902);
            }
        }
    }

    private void confirmDeleteFriend() {
        // Only friendStatus 3 asks for confirmation; any other status is removed right away.
        if(profile.friendStatus != 3) {
            deleteFriend();
            return;
        }
        new TooltipDialog.TooltipBuilder(getActivity())
				.setTitle(R.string.delete_friend)
                .setMessage(getResources().getString(R.string.delete_friend_confirm, profile.firstNameAcc + " " + profile.lastNameAcc))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFriend();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

	private void deleteFriend() {
		new FriendsDeleteRequest(userId).buildCall(new ApiCallback<Object>() {
			@Override
			public void onSuccess(Object o) {
				// The checks run in this order, so a status 3 that becomes 2 here does not reach
				// the reload above; only a status that was already 2 reloads Friends.
				if(profile.friendStatus == 2) {
					Friends.reload();
				}
				if(profile.friendStatus == 3) {
					profile.friendStatus = 2;
					Toast.makeText(getActivity(), getResources().getString(profile.user.female ? R.string.friend_deleted_f : R.string.friend_deleted_m, profile.user.firstName + " " + profile.user.lastName), Toast.LENGTH_LONG).show();
				}
				if(profile.friendStatus == 1) {
					// Status 1 becomes 0, and the cancel toast appears only if the profile still
					// allows sending requests.
					profile.friendStatus = 0;
					if(profile.canSendFriendRequest) {
						Toast.makeText(getActivity(), getResources().getString(R.string.friend_request_canceled), Toast.LENGTH_LONG).show();
					}
				}
				// refreshContent runs before the Friends updates and before presenter.refresh, so
				// the rebuilt items use the new friendStatus.
				refreshContent();
				Friends.remove(userId);
				Friends.setStatus(userId, profile.friendStatus);
				presenter.refresh();
			}

			@Override
			public void onError(VKApiExecutionException error) {
                new TooltipDialog.TooltipBuilder(getActivity())
						.setTitle(R.string.error)
						.setMessage(R.string.err_text)
                        .setPositiveButton(R.string.ok, null)
                        .show();
			}
		}).withContext(getActivity()).exec();
	}

	final void toggleBlock() {
		final Activity activity = getActivity();
		(new AccountBlockRequest(userId, !profile.blacklisted)).buildCall(new CompletionCallback(this) {
			@Override
			public final void onSuccess() {
				profile.blacklisted = !profile.blacklisted;
				refreshOptionsMenu();
				// After the flip the menu title switches between block and unblock, other
				// listeners get a profile update, and the toast picks one of four strings by new
				// state and gender.
				sendProfileUpdated(userId);
				if(activity != null) {
					Toast.makeText(activity, getResources().getString(profile.blacklisted ? profile.user.female ? R.string.user_blocked_f : R.string.user_blocked_m : profile.user.female ? R.string.user_unblocked_f : R.string.user_unblocked_m, profile.user.fullName), Toast.LENGTH_SHORT).show();
				}
			}
		}).withContext(activity).exec();
    }

    private void addFriend(@Nullable final String message) {
        AddFriendRequest.INSTANCE.create(userId, message).buildCall(new ApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
				String notification = null;
				// Result 1 sets status 1 with a toast only when requests are allowed; 2 sets
				// status 3 and adds the user to Friends; 4 sets status 1 with its own toast. Any
				// other result leaves the status alone and shows no toast, but the content and
				// presenter still refresh.
				if(integer == 1) {
					if (profile.canSendFriendRequest) {
						notification = getResources().getString(profile.user.female ? R.string.add_friend_sent_f : R.string.add_friend_sent_m, profile.firstNameDat);
					}
					profile.friendStatus = 1;
				}

                if(integer == 2) {
                    notification = getResources().getString(R.string.add_friend_accepted);
                    profile.friendStatus = 3;
                    Friends.add(profile.user);
                    Friends.reload();
                }
                if(integer == 4) {
                    notification = getResources().getString(R.string.add_friend_already_sent);
                    profile.friendStatus = 1;
                }
                if(notification != null) {
                    Toast.makeText(getActivity(), notification, Toast.LENGTH_LONG).show();
                }
                refreshContent();
                Friends.setStatus(userId, profile.friendStatus);
                presenter.refresh();
            }

            @Override
            public void onError(VKApiExecutionException error) {
                // Codes 175 and 176 get their own dialogs and return early; every other error
                // falls through to the access error dialog at the end.
                if(error.getCode() == 175) {
                    new TooltipDialog.TooltipBuilder(getActivity())
							.setTitle(R.string.error)
                            .setMessage(getResources().getString(profile.user.female ? R.string.add_friend_blacklisted_me_f : R.string.add_friend_blacklisted_me_m, profile.firstNameDat + " " + profile.lastNameDat))
                            .setPositiveButton(R.string.ok, null)
                            .show();
                    return;
                }
                if(error.getCode() == 176) {
                    new TooltipDialog.TooltipBuilder(getActivity())
							.setTitle(R.string.error)
                            .setMessage(getResources().getString(profile.user.female ? R.string.add_friend_blacklisted_f : R.string.add_friend_blacklisted_m, profile.firstNameAcc + " " + profile.lastNameAcc))
                            .setPositiveButton(R.string.unblock_and_continue, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unblocks first, then calls addFriend again with the same
                                    // message, so the original request is sent again after the
                                    // unblock succeeds.
                                    new AccountBlockRequest(userId, false).buildCall(new CompletionCallback(ProfileFragment.this) {
                                        @Override
                                        public final void onSuccess() {
                                            profile.blacklisted = false;
                                            refreshOptionsMenu();
                                            addFriend(message);
                                        }
                                    }).withContext(getActivity()).exec();
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                    return;
                }
                // If the fragment has lost its activity, the dialog uses the holder's current
                // activity instead.
                Activity activity = null;
                if(getActivity() == null) {
                    activity = CurrentActivityHolder.INSTANCE.getCurrentActivity();
                } else {
                    activity = getActivity();
                }
                new TooltipDialog.TooltipBuilder(activity)
						.setTitle(R.string.error)
						.setMessage(R.string.err_access)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }

        }).withContext(getActivity()).exec();
    }

    private void editUserLists() {
        final ArrayList<com.vk.dto.common.FriendList> lists = new ArrayList<>();
        // The lists fill the given array; choices and checked flags are sized from it, so the
        // dialog shows one row per list.
        Friends.getLists(lists);
        final String[] choice = new String[lists.size()];
        final boolean[] checkedChoice = new boolean[lists.size()];
        // This local profile is the Friends entry, not the screen's profile field; without one no
        // dialog is shown.
        final UserProfile profile = Friends.getUser(userId);
        if(profile != null) {
            for(int i = 0; i < choice.length; ++i) {
                choice[i] = lists.get(i).getName();
                // Each list owns one bit of listsMask at its id: with mask 10 (binary 1010), list
                // id 1 gives 10 & 2 = 2, checked, and list id 2 gives 10 & 4 = 0, unchecked.
                checkedChoice[i] = (profile.listsMask & (1 << lists.get(i).getId())) > 0;
            }
			android.app.AlertDialog.Builder builder = new TooltipDialog.TooltipBuilder(getActivity())
					.setTitle(R.string.edit_user_lists)
					.setMultiChoiceItems(choice, checkedChoice, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// Checks are kept in the array the dialog was built with, so the OK
							// handler sees the final state.
							checkedChoice[which] = isChecked;
						}
					})
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ArrayList<String> selectedLists = new ArrayList<>();
							int flags = 0;
							for(int i = 0; i < checkedChoice.length; i++) {
								if(checkedChoice[i]) {
									selectedLists.add("" + lists.get(i).getId());
									// For checked ids 1 and 3 the request gets "1,3" and the mask
									// becomes 2 | 8 = 10.
									flags |= 1 << lists.get(i).getId();
								}
							}
							// Copied into a final local so the callback can use it.
							final int flags_ = flags;
							new FriendsEditRequest(userId, TextUtils.join(",", selectedLists)).buildCall(new CompletionCallback(getActivity()) {
								@Override
								public void onSuccess() {
									// The local mask and the user cache change only after the
									// server accepts the edit.
									profile.listsMask = flags_;
									Cache.updateUsers(Collections.singletonList(profile), false);
								}
							}).withContext(getActivity()).exec();
						}
					})
					.setNegativeButton(R.string.cancel, null);
			builder.show();
        }
    }

	final void startCall(boolean video) {
		// Starts the call for the profile's user, tagged with the source "profile", as video or
		// audio.
		VoipViewModel.INSTANCE.startCall(profile.user, "profile", video);
	}

	@Override
	protected final void refreshContent() {
		// Wide mode is off only on a phone with a loaded profile that is deactivated or banned;
		// tablets, a missing profile and active profiles all use it.
		if(Screen.isTablet(getActivity()) || profile == null || (!profile.isDeactivated() && profile.banInfo == null)) {
			setWideMode(true);
		} else {
			setWideMode(false);
		}
        // Wide mode is set even without a profile, but the items and menu wait for one.
        if(profile == null) {
            return;
        }
        updateItems();
        refreshOptionsMenu();
        ((TextView)wallSelectorView.findViewById(R.id.profile_wall_owner_posts)).setText(getResources().getString(R.string.wall_owners_posts, profile.firstNameGen));
        if(!profile.hasOwnerPosts) {
            wallSelectorView.findViewById(R.id.profile_wall_owner_posts).setVisibility(View.GONE);
            wallSelectorView.findViewById(R.id.profile_wall_all_posts).setSelected(false);
            wallSelectorView.findViewById(R.id.profile_wall_all_posts).setEnabled(false);
        }
    }

	// Fades the toolbar in and moves the profile name into the title while the header scrolls away.
	class ParallaxPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
        /**
         * The first list seen; reset does not clear it, so the listener can still unregister
         * itself from that list after getPaginatedView stops returning it.
         */
        View recyclerView;
        /**
         * Header child views are looked up lazily from communityInfoItem and cleared by reset when
         * the header changes.
         */
        View photoOverlay;
        View buttonsWrap;
        View infoView;
        TextView titleView;
        TextView nameView;
        View lastSeenView;
        View photoIconView;
        Rect r = new Rect();
        /**
         * The last applied toolbar state, compared each frame so alphas are rewritten only when
         * they change.
         */
        boolean toolbarVisible = true;
        int titleAlpha = 255;
        int toolbarAlpha = 255;
        /**
         * The last alpha given to the toolbar icons; onCreateOptionsMenu starts new icons from it.
         */
        int iconAlpha = 255;
        /**
         * Factor 2 means the accelerating curve is input^4 and the decelerating one is 1 - (1 -
         * input)^4.
         */
        Interpolator acceleratingInterpolator = new AccelerateInterpolator(2);
        Interpolator deceleratingInterpolator = new DecelerateInterpolator(2);
        private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        private void setTitleAlpha(int alpha) {
            // Keeps the RGB bits of title_color and puts alpha into the top byte: alpha 128 gives
            // 0x80 followed by the title's RGB.
            int color = title_color & 0x00ffffff;
            if(titleView == null && getToolbar() != null) {
                titleView = (TextView) getToolbar().findViewById(R.id.custom_action_bar_title);
            }
            if(titleView != null) {
                titleView.setTextColor(color | (alpha << 24));
            }
            titleAlpha = alpha;
        }

        final void reset() {
            photoOverlay = null;
            buttonsWrap = null;
            infoView = null;
            titleView = null;
            nameView = null;
            lastSeenView = null;
            photoIconView = null;
        }

        final void setFadeProgress(float progress) {
            if(toolbar_icons != null) {
                for(ToolbarIcon icon : toolbar_icons) {
                    if(icon != null) {
                        // progress 0 gives alpha 255, 0.5 gives 127 after the int cast of 127.5,
                        // and 1 gives 0.
                        iconAlpha = (int) (255.0f * (1.0f - progress));
                        icon.setIconAlpha(iconAlpha);
                    }
                }
            }
        }

        @Keep
        public int getToolbarAlpha() {
            return toolbarAlpha;
        }

        @Override
        public boolean onPreDraw() {
            RecyclerPaginatedView paginatedView = getPaginatedView();
            RecyclerView listView = paginatedView != null ? paginatedView.getRecyclerView() : null;
            Toolbar toolbar = getToolbar();
            // When widthTier is not 0 the header isn't under the toolbar, so the toolbar is made
            // fully opaque once and the list is clipped to start below it.
            if(ProfileActivities.widthTier != 0) {
                photoOverlay = null;
                if(!toolbarVisible) {
                    setTitleAlpha(255);
                    toolbarVisible = true;
                    if(toolbar != null) {
                        toolbar.getBackground().setAlpha(255);
                    }
                    toolbarShadow.setAlpha(1.0f);
                    setFadeProgress(1.0f);
                }
                RecyclerPaginatedView view = getPaginatedView();
                if (view != null) {
                    r.top = toolbar.getBottom();
                    r.bottom = view.getMeasuredHeight();
                    r.left = 0;
                    r.right = view.getMeasuredWidth();
                    view.setClipBounds(r);
                }
                // Every path returns true, so this listener never cancels a frame.
                return true;
            }
            // Nothing can fade until updateItems has delivered the header item.
            if(communityInfoItem == null) {
                return true;
            }
            if(recyclerView == null) {
                recyclerView = listView;
            }
            // If the list is gone, the listener unregisters from the list it first saw.
            if(listView == null) {
                if(recyclerView != null && recyclerView.getViewTreeObserver() != null) {
                    recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
            if(photoOverlay == null) {
                photoOverlay = communityInfoItem.findViewById(R.id.profile_photo_overlay);
            }
            if(buttonsWrap == null) {
                buttonsWrap = communityInfoItem.findViewById(R.id.profile_buttons_wrap);
            }
            if(titleView == null && toolbar != null) {
                titleView = (TextView) toolbar.findViewById(R.id.custom_action_bar_title);
            }
            if(nameView == null) {
                nameView = (TextView) communityInfoItem.findViewById(R.id.profile_name);
            }
            if(lastSeenView == null) {
                lastSeenView = communityInfoItem.findViewById(R.id.profile_last_seen);
            }
            if(photoIconView == null) {
                photoIconView = communityInfoItem.findViewById(R.id.profile_photo_icon);
            }
            if(listView.getChildCount() > 0) {
                int shadowHeight = toolbarShadow != null ? toolbarShadow.getHeight() : 0;
                int buttonsHeight = buttonsWrap.getVisibility() == View.VISIBLE ? buttonsWrap.getHeight() : 0;
                // The toolbar turns opaque once the header's bottom comes within this distance:
                // toolbar 56, shadow 4 and visible buttons 48 give 108, so a header bottom at 100
                // counts as covered.
                int limit = shadowHeight + buttonsHeight + toolbar.getHeight();
				boolean newToolbarVisible;
				if(infoView == null || infoView.getVisibility() != View.VISIBLE) {
					// A first visible child that is not the header at position 0 means the header
					// has scrolled away, so the toolbar is shown.
					newToolbarVisible = listView.getChildAdapterPosition(listView.getChildAt(0)) != 0
							|| listView.getChildAt(0).getBottom() <= limit;
				} else {
					newToolbarVisible = listView.getChildAdapterPosition(listView.getChildAt(0)) != 0
							|| infoView.getBottom() + listView.getChildAt(0).getTop() <= limit;
				}
                // Alpha is also rewritten when the state is unchanged but the real background or
                // shadow alpha disagrees with it, for example after another part of the code
                // changed it.
                if(newToolbarVisible != toolbarVisible || (newToolbarVisible && (getToolbar().getBackground().getAlpha() != 255 || toolbarShadow.getAlpha() != 1.0f)) || (!newToolbarVisible && (getToolbar().getBackground().getAlpha() != 0 || toolbarShadow.getAlpha() != 0))) {
                    toolbarVisible = newToolbarVisible;
                    getToolbar().getBackground().setAlpha(toolbarVisible ? 255 : 0);
                    if(toolbarShadow != null) {
                        toolbarShadow.setAlpha(toolbarVisible ? 1.0f : 0.0f);
                    }
                    setTitleAlpha(255);
                }
                RecyclerPaginatedView view = getPaginatedView();
                if(view != null) {
                    // With an opaque toolbar the list is clipped below it; with a transparent one
                    // the clip starts at 0 so the header shows under the toolbar.
                    r.top = toolbarVisible ? toolbar.getBottom() : 0;
                    r.bottom = view.getMeasuredHeight();
                    r.left = 0;
                    r.right = view.getMeasuredWidth();
                    view.setClipBounds(r);
                }
                if(listView.getChildAdapterPosition(listView.getChildAt(0)) == 0) {
                    View v = listView.getChildAt(0);
                    int childHeight = infoView != null && infoView.getVisibility() == View.VISIBLE ? infoView.getHeight() : v.getHeight();
                    // With header height 408, limit 108 and top -150, progress = 150 / 300 = 0.5,
                    // and the accelerating curve gives fadeProgress 0.5^4 = 0.0625, so the icons
                    // get alpha 239.
                    float progress = (float) -v.getTop() / (float) (childHeight - limit);
                    float fadeProgress = Math.min(1.0f, Math.max(0, acceleratingInterpolator.getInterpolation(Math.max(0.0f, progress))));
                    if(photoOverlay != null) {
                        photoOverlay.setAlpha(fadeProgress);
                    }
                    setFadeProgress(fadeProgress);
                    if(titleView != null && nameView != null && photoOverlay != null) {
						final int titleHeight = ViewUtils.getStatusBarHeight();
                        int titleMargin = titleHeight + titleView.getBottom();
                        // For progress 0.5, deceleratedProgress is 1 - 0.5^4 = 0.9375 and
                        // alphaProgress is 0.5^3 = 0.125 for the last-seen and photo icon views.
                        float deceleratedProgress = deceleratingInterpolator.getInterpolation(1.0f - progress);
                        float alphaProgress = (float)Math.pow(1.0f - progress, 3);
                        if(lastSeenView != null) {
                            lastSeenView.setAlpha(alphaProgress);
                        }
                        if(photoIconView != null) {
                            photoIconView.setAlpha(alphaProgress);
                        }
                        // The name blends from opaque white at fadeProgress 0 to the toolbar title
                        // color at 1.
                        int color = (int) argbEvaluator.evaluate(fadeProgress, 0xffffffff, title_color);
                        nameView.setTextColor(color);
                        // Scale runs from 0.75 at deceleratedProgress 0 to 1.0 at 1; for 0.9375 it
                        // is 0.984375.
                        float nameScaleProgress = (deceleratedProgress + 3.0f) / 4.0f;
                        nameView.setScaleY(nameScaleProgress);
                        nameView.setScaleX(nameScaleProgress);
                        // Scaling happens around the view's center, so half the lost width is
                        // subtracted to keep the left edge moving toward the title's left edge.
                        nameView.setTranslationX((titleView.getLeft() - nameView.getPaddingLeft() * nameScaleProgress) * (1.0f - deceleratedProgress) - nameView.getWidth() * (1.0f - nameScaleProgress) / 2.0f);
                        nameView.setTranslationY(nameView.getHeight() * (1.0f - nameScaleProgress) / 2.0f - (photoOverlay.getHeight() - nameView.getBottom() - titleMargin) * (1.0f - deceleratedProgress) * nameScaleProgress);
                        // While deceleratedProgress is above 0 the large name shows and the
                        // toolbar title is hidden; at 0, reached when progress is 1 or more, they
                        // swap.
                        if(deceleratedProgress > 0.0f) {
                            setTitleAlpha(0);
                            nameView.setVisibility(View.VISIBLE);
                        } else {
                            setTitleAlpha(255);
                            nameView.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if(titleView != null && titleView.getTranslationY() != 0) {
                    titleView.setTranslationY(0);
                }
            } else {
                // With no children the toolbar background is made transparent through
                // setToolbarAlpha, which also hides the title and shadow.
                if(getToolbar() != null) {
                    getToolbar().setBackgroundDrawable(getToolbar().getBackground().mutate());
                    setToolbarAlpha(0);
                }
            }
            return true;
        }

        @Keep
        public void setToolbarAlpha(int alpha) {
            if(getToolbar() != null) {
                getToolbar().getBackground().setAlpha(alpha);
                setTitleAlpha(alpha);
                if(toolbarShadow != null) {
                    toolbarShadow.setAlpha(alpha / 255f);
                }
            }
            toolbarAlpha = alpha;
        }
    }

}
