/*
 * Drives a button that lets the viewer join or subscribe to a video's owner: a group when one is
 * given, otherwise a user profile. State is read from the group's memberStatus or the profile's
 * friendStatus and pushed to every attached view as text, membership flag and visibility. Clicks
 * and resume start requests through GroupsHelper; when a click request completes, the presenter
 * refetches the owner and redraws. One disposable field holds whichever request is running, so
 * each new request first disposes the previous one, and pause and release dispose it too.
 */
package com.renrero.next.live.views.addbutton;

import android.content.Context;

import com.vk.dto.common.VideoFile;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.live.base.ErrorReporter;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.events.GroupsHelper;
import com.renrero.next.utils.L;

import java.util.HashSet;
import java.util.Set;

public final class AddButtonPresenter implements AddButtonContract.ButtonPresenter {
    /**
     * Views are kept in a set, so attaching the same view twice registers it once; every state
     * change goes to all of them.
     */
    private final Set<AddButtonContract.ButtonView> views;
    /**
     * Holds at most one running request. Each completion or error callback sets it to null, so
     * pause and release find nothing to dispose once the request has ended.
     */
    io.reactivex.disposables.Disposable disposable;
    private Context context;
    private VideoFile video;
    private LiveStatNew stats;
    private Group group;
    private UserProfile profile;
    private boolean visible;
    private boolean joined;
    private final GroupsHelper liveApi = GroupsHelper.getInstance();

    public AddButtonPresenter(VideoFile video, UserProfile profile, Group group) {
        this.views = new HashSet<>();
        this.profile = profile;
        this.group = group;
        this.video = video;
    }

    /**
     * Pushes the text and membership flag to each attached view, with false as the second
     * argument.
     */
    private void showButton(String text, boolean showArrow, boolean isMember) {
        for (AddButtonContract.ButtonView view : views) {
            view.updateButton(text, false, isMember);
        }
    }

    /**
     * Records the visibility and mirrors it onto every attached view.
     */
    private void setVisibleState(boolean visible) {
        this.visible = visible;
        for (AddButtonContract.ButtonView view : views) {
            view.setVisible(visible);
        }
    }

    /**
     * Needs context to be set, through attachView or setContext, because each case reads a string
     * resource. A group takes precedence over a profile, and with neither nothing changes. A group
     * with adminLevel above zero, or the signed-in user's own profile, hides the button and counts
     * as joined without further checks.
     */
    private void updateJoinState() {
        if (group != null) {
            if (group.adminLevel > 0) {
                setVisibleState(false);
                joined = true;
                return;
            } else {
                setVisibleState(true);
            }
            // Statuses -1, 0 and 3 show join text and mark not joined, using the closed variant
            // when accessType is 1. Statuses 1, 2 and 4 show their own texts with the member look,
            // and 5 shows the invited text with the non-member look. Any other value leaves the
            // text and joined flag as they were, while the button stays visible.
            switch (group.memberStatus) {
                case -1:
                case 0:
                case 3:
                    if (group.accessType == 1) {
                        showButton(context.getString(R.string.join_group_closed), false, false);
                    } else {
                        showButton(context.getString(R.string.join_group), false, false);
                    }
                    joined = false;
                    break;
                case 1:
                    showButton(context.getString(R.string.group_joined), false, true);
                    joined = true;
                    break;
                case 2:
                    showButton(context.getString(R.string.group_event_join_unsure), false, true);
                    joined = true;
                    break;
                case 4:
                    showButton(context.getString(R.string.group_sent_req), false, true);
                    joined = true;
                    break;
                case 5:
                    showButton(context.getString(R.string.group_invited), false, false);
                    joined = false;
                    break;
            }
        } else if (profile != null) {
            if (AuthManager.isCurrentUser(profile.uid)) {
                setVisibleState(false);
                joined = true;
                return;
            } else {
                setVisibleState(true);
            }
            // friendStatus -1 or 0 shows add-friend text when canAddFriend is set and subscribe
            // text otherwise. Status 2 shows the received-request text without the member look,
            // and 1 and 3 use the member look. Other values change nothing but visibility.
            switch (profile.friendStatus) {
                case -1:
                case 0:
                    if (profile.canAddFriend) {
                        showButton(context.getString(R.string.profile_add_friend), false, false);
                    } else {
                        showButton(context.getString(R.string.profile_subscribe), false, false);
                    }
                    joined = false;
                    break;
                case 1:
                    showButton(context.getString(R.string.profile_btn_subscribed), false, true);
                    joined = true;
                    break;
                case 2:
                    showButton(context.getString(R.string.profile_btn_req_rcvd), false, false);
                    joined = false;
                    break;
                case 3:
                    showButton(context.getString(R.string.profile_btn_is_friend), false, true);
                    joined = true;
                    break;
            }
        }
    }

    /**
     * Requires a non-null group, since its id is read before the request. Each emitted item
     * replaces group, but the button is redrawn only on completion, so a failed fetch keeps the
     * old state on screen.
     */
    final void refreshGroup() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        disposable = GroupsHelper.fetchGroup(group.id).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object group) {
                AddButtonPresenter.this.group = (Group) group;
            }

            @Override
            public void onError(Throwable e) {
                L.d(e);
                disposable = null;
            }

            @Override
            public void onComplete() {
                disposable = null;
                updateJoinState();
            }
        });
    }

    /**
     * Follows the same flow as refreshGroup, keyed by profile.uid and replacing profile instead;
     * it requires a non-null profile.
     */
    final void refreshProfile() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        disposable = liveApi.getUserProfileDetailed(profile.uid).subscribeWith(new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onNext(Object profile) {
                AddButtonPresenter.this.profile = (UserProfile) profile;
            }

            @Override
            public void onError(Throwable e) {
                L.d(e);
                disposable = null;
            }

            @Override
            public void onComplete() {
                disposable = null;
                updateJoinState();
            }
        });
    }

    @Override
    public final void start() {
        updateJoinState();
    }

    @Override
    public final void setContext(Context context) {
        this.context = context;
    }

    @Override
    public final void setStats(LiveStatNew stats) {
        this.stats = stats;
    }

    /**
     * The view's context replaces any context set earlier, so the last attached view supplies the
     * strings.
     */
    @Override
    public final void attachView(AddButtonContract.ButtonView view) {
        views.add(view);
        context = view.getContext();
    }

    @Override
    public final void release() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Disposing here means the running request's completion callback never runs, so the button is
     * not redrawn until resume fetches again.
     */
    @Override
    public final void pause() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Resume always refetches the owner, group first, so a state change made while paused is
     * picked up.
     */
    @Override
    public final void resume() {
        if (group != null) {
            refreshGroup();
        } else if (profile != null) {
            refreshProfile();
        }
    }

    @Override
    public final void onActionClick() {
        // The request a click starts depends on the status last fetched. For a group status of 2,
        // or any status not listed, the click does nothing.
        if (group != null) {
            switch (group.memberStatus) {
                case -1:
                case 0:
                // For the non-joined statuses, saveVideoToGroup runs, and once it completes
                // refreshGroup fetches the new status. trackSubscribe fires right away, before the
                // request's outcome is known.
                case 3:
                case 5:
                    if (disposable != null) {
                        disposable.dispose();
                        disposable = null;
                    }
                    disposable = GroupsHelper.saveVideoToGroup(group, video).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object val) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors are logged and reported, and the button keeps its current
                            // look because no refetch follows.
                            L.d(e);
                            disposable = null;
                            ErrorReporter.report(e);
                        }

                        @Override
                        public void onComplete() {
                            disposable = null;
                            // disposable was just cleared, so refreshGroup starts its fetch
                            // without disposing anything.
                            refreshGroup();
                        }
                    });
                    if (stats != null) {
                        stats.trackSubscribe(group.id);
                    }
                    break;
                case 1:
                // For statuses 1 and 4, isGroupMember runs instead and the group is refetched
                // afterwards; no stat is tracked.
                case 4:
                    if (disposable != null) {
                        disposable.dispose();
                        disposable = null;
                    }
                    disposable = GroupsHelper.isGroupMember(group).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object val) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.d(e);
                            disposable = null;
                            ErrorReporter.report(e);
                        }

                        @Override
                        public void onComplete() {
                            disposable = null;
                            refreshGroup();
                        }
                    });
                    break;
            }
        } else if (profile != null) {
            switch (profile.friendStatus) {
                case -1:
                case 0:
                // Profile statuses -1, 0 and 2 run saveVideoToProfile and track a subscribe for
                // the uid at once; completion refetches the profile.
                case 2:
                    if (disposable != null) {
                        disposable.dispose();
                        disposable = null;
                    }
                    disposable = GroupsHelper.saveVideoToProfile(profile, video).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object val) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.d(e);
                            disposable = null;
                            ErrorReporter.report(e);
                        }

                        @Override
                        public void onComplete() {
                            disposable = null;
                            refreshProfile();
                        }
                    });
                    if (stats != null) {
                        stats.trackSubscribe(profile.uid);
                    }
                    break;
                case 1:
                // Profile statuses 1 and 3 run getProfileCounter and then refetch the profile,
                // with nothing tracked.
                case 3:
                    if (disposable != null) {
                        disposable.dispose();
                        disposable = null;
                    }
                    disposable = GroupsHelper.getProfileCounter(profile).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                        @Override
                        public void onNext(Object val) {
                        }

                        @Override
                        public void onError(Throwable e) {
                            L.d(e);
                            disposable = null;
                            ErrorReporter.report(e);
                        }

                        @Override
                        public void onComplete() {
                            disposable = null;
                            refreshProfile();
                        }
                    });
                    break;
            }
        }
    }
}
