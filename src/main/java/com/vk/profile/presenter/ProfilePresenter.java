package com.vk.profile.presenter;

import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.execute.GetFullProfile;

import io.reactivex.Observable;

/**
 * A user's page: the full profile (execute.getFullProfileNewNew) and the user's wall.
 */
public class ProfilePresenter extends BaseProfilePresenter<ExtendedUserProfile> {

    public ProfilePresenter(ProfileActivities<ExtendedUserProfile> view) {
        super(view);
    }

    @Override
    public Observable<ExtendedUserProfile> loadProfile() {
        return new GetFullProfile(ownerId, getReferrer()).observe(null);
    }

    /** The page's photo was tapped by its owner: open, change or delete it. */
    public final void showPhotoMenu(boolean hasPhoto) {
        getView().showPhotoOptions(hasPhoto);
    }
}
