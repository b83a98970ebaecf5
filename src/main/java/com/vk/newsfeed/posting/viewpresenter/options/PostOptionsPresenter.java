/*
 * Presents the post options: most calls forward to the PresenterPanel, while signed, favorite,
 * clearing the date and saving go through the posting view. Three lock flags, once set by the lock
 * methods, stop later setters from changing geo, comments or friends-only on the panel. Each
 * setter for checked, geo, comments and friends-only then calls refreshActions, which recomputes
 * whether the options look active. The lifecycle callbacks do nothing.
 */
package com.vk.newsfeed.posting.viewpresenter.options;

import com.vk.newsfeed.posting.PostingContract;
import com.vk.newsfeed.posting.PostingPresenter;

import java.util.Date;

public final class PostOptionsPresenter implements PostingPresenter.PresenterCallbacks {
    private final PostingContract.PostingView view;
    private final PostingPresenter.PresenterPanel panel;
    private final PostOptionsCallbacks callbacks;
    /**
     * Set only by the lock methods and never cleared in this class.
     */
    private boolean geoLocked;
    private boolean commentsLocked;
    private boolean friendsOnlyLocked;

    public PostOptionsPresenter(PostingContract.PostingView postingView, PostingPresenter.PresenterPanel presenterPanel, PostOptionsCallbacks postOptionsCallbacks) {
        this.view = postingView;
        this.panel = presenterPanel;
        this.callbacks = postOptionsCallbacks;
    }

    @Override
    public final void reset() {
        // Resetting here means saving the current state as a draft through the view.
        this.view.saveDraft();
    }

    @Override
    public final void setDate(Date date) {
        this.panel.setDate(date);
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void openSchedule() {
        this.panel.openSchedule();
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void openOptions() {
        this.panel.openOptions();
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void setChecked(boolean checked) {
        this.panel.setChecked(checked);
        refreshActions();
    }

    @Override
    public final void openAudience() {
        this.panel.openAudience();
    }

    @Override
    public final void openSignature() {
        this.panel.openSignature();
    }

    @Override
    public final void toggleSigned() {
        // Reads the view's current value and stores the opposite.
        this.view.setSigned(!this.view.isSigned());
    }

    @Override
    public final void setGeoEnabled(boolean enabled) {
        // While locked the request is ignored, but actions are still refreshed.
        if (!this.geoLocked) {
            this.panel.setGeoEnabled(enabled);
        }
        refreshActions();
    }

    @Override
    public final void onLocationClick() {
        // With a scheduled date the date actions open instead; otherwise openLocation runs and
        // passes a null date.
        if (this.view.getScheduledDate() != null) {
            this.panel.showDateActions();
        } else {
            openLocation();
        }
    }

    @Override
    public final void setCommentsEnabled(boolean enabled) {
        if (!this.commentsLocked) {
            this.panel.setCommentsEnabled(enabled);
        }
        refreshActions();
    }

    @Override
    public final void toggleFavorite() {
        this.view.setFavorite(!this.view.isFavorite());
    }

    @Override
    public final void setFriendsOnly(boolean enabled) {
        if (!this.friendsOnlyLocked) {
            this.panel.setFriendsOnly(enabled);
        }
        refreshActions();
    }

    @Override
    public final void clearDate() {
        this.view.setDate(null);
    }

    @Override
    public final void openLocation() {
        this.callbacks.onDateRequested(this.view.getScheduledDate());
    }

    @Override
    public final void refreshActions() {
        // Geo plays no part. Example: comments locked off, friends-only off and checked on, so the
        // options stay active.
        this.panel.setOptionsActive(this.panel.isCommentsEnabled() || this.panel.isFriendsOnly() || this.panel.isChecked());
    }

    @Override
    public final void lockGeo() {
        // The panel is forced off before the flag is set, so this write is not blocked;
        // refreshActions is not called here.
        this.panel.setGeoEnabled(false);
        this.geoLocked = true;
    }

    @Override
    public final void lockComments() {
        this.panel.setCommentsEnabled(false);
        this.commentsLocked = true;
    }

    @Override
    public final void lockFriendsOnly() {
        this.panel.setFriendsOnly(false);
        this.friendsOnlyLocked = true;
    }

    @Override
    public final void applyChanges() {
        this.panel.applyChanges();
    }
}
