/*
 * Presenter behind a spectators view. The constructor pushes the owner's name, photo and verified
 * icon to the view, then shows or hides the balance according to the hidden flag. After that,
 * onTimeChanged and onViewersChanged forward live updates to the view, and openProfile logs
 * through an optional stat object before opening the video owner's profile. The same hidden flag
 * also blocks profile opening through canOpenProfile.
 */
package com.renrero.next.live.views.spectators;

import android.graphics.drawable.Drawable;

import com.vk.common.utils.VerifyInfoHelper;
import com.vk.dto.common.VideoFile;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.models.LiveSpectators;
import com.renrero.next.live.base.LiveStatNew;

public final class DefaultSpectatorsPresenter implements SpectatorsContract.SpectatorsPresenterContract {
    private final SpectatorsContract.SpectatorsView view;
    private final VideoFile video;
    private final UserProfile user;
    private final Group group;
    private LiveStatNew stat;
    private boolean hidden;
    private io.reactivex.disposables.Disposable timerSubscription;

    public DefaultSpectatorsPresenter(VideoFile video, UserProfile user, Group group, boolean hidden, SpectatorsContract.SpectatorsView view) {
        this.user = user;
        this.group = group;
        this.video = video;
        this.hidden = hidden;
        this.view = view;
        // A group takes precedence over a user, and with both null the view gets no user info.
        // verifyInfo is dereferenced directly, so it must be non-null on whichever owner is used.
        if (this.group != null) {
            final Drawable icon;
            if (this.group.verifyInfo.isVerified()) {
                icon = VerifyInfoHelper.getVerifyIcon(this.group.verifyInfo, this.view.getContext(), VerifyInfoHelper.ColorTheme.white);
            } else {
                icon = null;
            }
            this.view.setUserInfo(this.group.name, this.group.photo, icon);
        } else if (this.user != null) {
            final Drawable icon;
            if (this.user.verifyInfo.isVerified()) {
                icon = VerifyInfoHelper.getVerifyIcon(this.user.verifyInfo, this.view.getContext(), VerifyInfoHelper.ColorTheme.white);
            } else {
                icon = null;
            }
            this.view.setUserInfo(this.user.fullName, this.user.photo, icon);
        }
        // When hidden is true the balance starts from the VideoFile's own value, and
        // onViewersChanged keeps it current.
        if (hidden) {
            this.view.setBalance(video.balanceVisible, video.balance);
        } else {
            this.view.hideBalance();
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void onTimeChanged(int elapsedSeconds) {
        if (view != null) {
            view.showTime();
            view.setTimeText(elapsedSeconds);
        }
    }

    @Override
    public void onViewersChanged(LiveSpectators spectators) {
        // Only these three type codes update the view; any other spectators event is ignored.
        if (spectators.type == 6 || spectators.type == 2 || spectators.type == 5) {
            if (hidden) {
                // Visibility still comes from the video captured at construction; only the amount
                // is taken from the event.
                view.setBalance(video.balanceVisible, spectators.balance);
            }
            view.setCurrentViewers(spectators.viewers);
        }
    }

    @Override
    public void setStat(LiveStatNew stat) {
        this.stat = stat;
    }

    @Override
    public void release() {
        // Nulling the field after dispose makes a second release call do nothing.
        if (timerSubscription != null) {
            timerSubscription.dispose();
            timerSubscription = null;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public boolean canOpenProfile() {
        return !hidden;
    }

    @Override
    public void openProfile() {
        // Logging is skipped when setStat was never called, but the profile still opens.
        if (stat != null) {
            stat.logProfileOpen(video.ownerId);
        }
        new ProfileActivities.ProfileBuilder(video.ownerId).open(view.getContext());
    }
}
