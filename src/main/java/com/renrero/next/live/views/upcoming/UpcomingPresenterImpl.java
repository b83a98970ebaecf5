package com.renrero.next.live.views.upcoming;

import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

/**
 * The presenter of a broadcast that has not started yet: the upcoming view shows it as it is, so
 * the presenter only keeps the broadcast and its author for it.
 */
public final class UpcomingPresenterImpl implements UpcomingContract.UpcomingPresenter {
    private final VideoFile video;
    private final UserProfile user;
    private final Group group;
    private final UpcomingContract.UpcomingView view;

    public UpcomingPresenterImpl(VideoFile video, UserProfile user, Group group, UpcomingContract.UpcomingView view) {
        this.video = video;
        this.user = user;
        this.group = group;
        this.view = view;
    }
}
