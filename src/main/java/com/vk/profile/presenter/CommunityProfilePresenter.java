package com.vk.profile.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.dto.profile.Address;
import com.vk.profile.ui.community.adresses.AddressesRouter;
import com.renrero.next.PhotoViewer;

import com.vk.profile.presenter.address.LocationAddressLoader;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.api.CommunityProfile;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.execute.GetFullGroup;
import com.renrero.next.api.groups.GroupSubscribeRequest;
import com.renrero.next.api.groups.LeaveGroup;
import com.renrero.next.utils.L;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function0;

/**
 * A community's page: the full community (execute.getFullGroupNewNew) and its wall; joining and
 * leaving it, and the nearest of its addresses (sectionsPresenter).
 */
public class CommunityProfilePresenter extends BaseProfilePresenter<CommunityProfile> {

    private final LocationAddressLoader sectionsPresenter;

    public CommunityProfilePresenter(final ProfileActivities<CommunityProfile> view) {
        super(view);
        sectionsPresenter = new LocationAddressLoader(new Function0<Activity>() {
            @Override
            public Activity invoke() {
                return view.getActivity();
            }
        }, new Function0<Integer>() {
            @Override
            public Integer invoke() {
                return 1;
            }
        });
    }

    public final LocationAddressLoader getSectionsPresenter() {
        return sectionsPresenter;
    }

    @Override
    public Observable<CommunityProfile> loadProfile() {
        return new GetFullGroup(ownerId, getReferrer()).observe(null).map(new Function<ExtendedUserProfile, CommunityProfile>() {
            @Override
            public CommunityProfile apply(ExtendedUserProfile profile) {
                return (CommunityProfile) profile;
            }
        });
    }

    /** Joins the community (an event: sure or maybe), then shows the page again. */
    public final void joinGroup(boolean sure) {
        getView().addDisposable(new GroupSubscribeRequest(-ownerId, !sure, getReferrer()).observe(null).subscribe(result -> onMembershipChanged(), error -> L.d(error)));
    }

    /** Leaves the community (or declines its invitation), then shows the page again. */
    public final void onLeaveClicked() {
        getView().addDisposable(new LeaveGroup(-ownerId).observe(null).subscribe(result -> onMembershipChanged(), error -> L.d(error)));
    }

    /**
     * The page's photo was tapped: an open community shows its photos, a closed one its photo
     * alone.
     */
    public final void onProfilePhotoClick(boolean open) {
        Activity activity = getView().getActivity();
        if (activity == null || profile == null) {
            return;
        }
        if (open) {
            openPhoto(activity);
        } else {
            new PhotoViewer(activity, profile.bigPhoto, profile.photo).show();
        }
    }

    /** Shows the community's photos. */
    public final void loadPhotos(Context context) {
        openPhoto(context);
    }

    /** Shows one of the community's addresses (an event's place, or its main address) on the map. */
    public final void openAddressEditor(Address address, boolean isEvent) {
        Activity activity = getView().getActivity();
        if (activity != null) {
            new AddressesRouter.Builder(-ownerId, profile != null ? profile.photo : null, address).show(activity);
        }
    }

    /** A closed community shows no wall: the list ends with its page. */
    public final void onContentHidden() {
        getView().hideProgress();
        getView().hideEmptyItem();
    }

    private void onMembershipChanged() {
        Intent intent = new Intent("com.vkontakte.android.ACTION_GROUP_STATUS_CHANGED");
        intent.putExtra("id", ownerId);
        com.vk.core.util.AppContextHolder.context.sendBroadcast(intent, "com.renrero.next.permission.ACCESS_DATA");
        reloadProfile();
    }
}
