/*
 * Sets up the extra-actions panel of a live video when `start` runs. The sign of the owner id
 * selects the group or the user, whose name and photo are shown with the video title. If that
 * owner is available for live, one shared add-button presenter is wired to both button views,
 * otherwise the buttons are hidden. A recommended presenter is then built with the stored stat and
 * handed to the binder, so `setStat` and `setRecommendedListener` take effect only when called
 * before `start`. `stop` undoes only the binder step.
 */
package com.renrero.next.live.views.extras;

import com.vk.dto.common.VideoFile;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.live.events.GroupsHelper;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.addbutton.AddButtonPresenter;
import com.renrero.next.live.views.recommended.PresenterBinder;
import com.renrero.next.live.views.recommended.RecommendedContract;
import com.renrero.next.live.views.recommended.RecommendedPresenter;

public final class ExtraActionsPresenterImpl implements ExtraActionsContract.ExtraActionsPresenter {
    /**
     * Shared helper instance that decides availability.
     */
    private final GroupsHelper accessChecker;
    private final UserProfile userProfile;
    private final Group group;
    private final VideoFile videoFile;
    private final ExtraActionsContract.ExtraActionsView view;
    private LiveStatNew stat;
    private AddButtonContract.ButtonPresenter addButtonPresenter;
    private RecommendedContract.Presenter recommendedPresenter;
    private PresenterBinder recommendedListener;

    public ExtraActionsPresenterImpl(
            VideoFile videoFile,
            final UserProfile userProfile,
            final Group group,
            final ExtraActionsContract.ExtraActionsView view) {
        this.accessChecker = GroupsHelper.getInstance();
        this.userProfile = userProfile;
        this.group = group;
        this.videoFile = videoFile;
        this.view = view;
    }

    @Override
    public void start() {
        boolean isAvailable;
        // Negative owner ids belong to groups
        if (this.videoFile.ownerId < 0) {
            isAvailable = this.accessChecker.isGroupActive(this.group);
            // The group's photo is passed as the second title argument.
            this.view.showTitles(this.group.name, this.group.photo, this.videoFile.title);
        } else {
            isAvailable = this.accessChecker.isAvailableForLive(userProfile);
            this.view.showTitles(this.userProfile.fullName, this.userProfile.photo, this.videoFile.title);
        }

        if (isAvailable) {
            // One presenter is attached to both button views, so `attachView` may run twice before
            // `start`.
            this.addButtonPresenter = new AddButtonPresenter(videoFile, userProfile, group);
            if (this.view.getAddButton() != null) {
                this.addButtonPresenter.attachView(this.view.getAddButton());
                this.view.getAddButton().setPresenter(this.addButtonPresenter);
            }
            if (this.view.getImgAddButton() != null) {
                this.addButtonPresenter.attachView(this.view.getImgAddButton());
                this.view.getImgAddButton().setPresenter(this.addButtonPresenter);
            }
            this.addButtonPresenter.start();
        } else {
            // No add-button presenter is created here, so `addButtonPresenter` stays null.
            if (this.view.getAddButton() != null) {
                this.view.getAddButton().setVisible(false);
            }
            if (this.view.getImgAddButton() != null) {
                this.view.getImgAddButton().setVisible(false);
            }
        }

        if (this.view.getRecommendedView() != null) {
            recommendedPresenter = new RecommendedPresenter(videoFile, true, false, view.getRecommendedView());
            // Stat is null unless `setStat` was called first.
            recommendedPresenter.setLiveStat(stat);
            view.getRecommendedView().setPresenter(recommendedPresenter);
            recommendedPresenter.start();
            // The binder gets the presenter only if it was set before this call.
            if (recommendedListener != null)
                recommendedListener.attachPresenter(recommendedPresenter);
        }
    }

    @Override
    public void setStat(LiveStatNew stat) {
        this.stat = stat;
    }

    @Override
    public void setRecommendedListener(PresenterBinder listener) {
        this.recommendedListener = listener;
    }

    @Override
    public void stop() {
        // Passes null when `start` has not run or found no recommended view.
        if (recommendedListener != null)
            recommendedListener.detachPresenter(recommendedPresenter);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onOwnerClick() {
        // Opens the profile for the owner id, which is negative for a group owner.
        if (videoFile != null)
            new ProfileActivities.ProfileBuilder(videoFile.ownerId).open(view.getContext());
    }
}
