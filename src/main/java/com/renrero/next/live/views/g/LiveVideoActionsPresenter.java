/*
 * Serves the menu built by the live more button. loadMenuState fetches two things together,
 * whether the video is saved and the ban list, and caches them in addedToLive and isBlockedInLive.
 * It then asks the view to show the menu, whose getters read those fields and the owner's cached
 * notification flag. Network actions report their outcome as a toast, and successful ones update
 * the cached flags so the next menu reflects them. A positive video.ownerId means a user owner,
 * otherwise a group, which decides whose name appears in messages.
 */
package com.renrero.next.live.views.g;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.vk.core.util.ContextUtils;
import com.vk.core.util.InputUtils;
import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.sharing.SharingBuilder2;
import com.vk.sharing.action.Actions;
import com.vk.sharing.attachment.AttachmentFactory;
import com.renrero.next.R;
import com.renrero.next.ReportContentActivity;
import com.renrero.next.UserProfile;
import com.renrero.next.api.live.BanListRequest;
import com.renrero.next.api.models.Group;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.events.GroupsHelper;
import com.renrero.next.live.events.LiveCommentApi;
import com.renrero.next.utils.L;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;
import io.reactivex.observers.DisposableObserver;

/**
 * Backs the live video menu: loads its state, then runs the chosen action against the video owner.
 * Actions share requestDisposable, so starting one disposes the pending one and replaces it.
 */
public final class LiveVideoActionsPresenter implements BottomContract.LiveMenuPresenter {
    /**
     * Supplies the context used for toasts, string resources, the clipboard and starting
     * activities.
     */
    private final BottomContract.BottomView view;
    private LiveStatNew liveStat;
    private final LiveCommentApi liveStats = LiveCommentApi.getInstance();
    private final GroupsHelper groupStats = GroupsHelper.getInstance();
    /**
     * Pending save, remove, ban or notification request. loadMenuState uses checkDisposable
     * instead, so loading the menu does not cancel an action.
     */
    private DisposableObserver<Object> requestDisposable;
    private DisposableObserver<Object> checkDisposable;
    private boolean addedToLive = false;
    private boolean isBlockedInLive = false;
    /**
     * Profile of the video owner when the owner is a user, used for names and the notification
     * flag; currentUser is the viewer.
     */
    private final UserProfile userProfile;
    private final UserProfile currentUser;
    private final Group group;
    private final VideoFile video;
    private boolean isOwner;
    public LiveVideoActionsPresenter(VideoFile video, UserProfile userProfile, Group group, UserProfile profileProvider, BottomContract.BottomView view) {
        this.currentUser = profileProvider;
        this.userProfile = userProfile;
        this.group = group;
        this.video = video;
        this.view = view;
        // Ownership is fixed here, and currentUser must not be null.
        this.isOwner = this.currentUser.uid == this.video.ownerId;
    }
    @Override
    public void onAttach() {

    }
    @Override
    public void setStat(LiveStatNew liveStat) {
        this.liveStat = liveStat;
    }
    @Override
    public void setNotificationsBlocked(boolean block) {
        // Disposing first means the earlier request's callbacks never run, so only the latest
        // action shows a toast.
        if (this.requestDisposable != null) {
            this.requestDisposable.dispose();
            this.requestDisposable = null;
        }
        this.requestDisposable = LiveCommentApi.setNotificationsBlocked(this.video.ownerId, block).subscribeWith(new DisposableObserver<Object>() {
            @Override
            public void onComplete() {
                // The name follows the owner type: ownerId 15 uses userProfile.fullName, ownerId
                // -15 uses group.name.
                ToastUtils.show(view.getContext().getResources().getString(block ? R.string.live_video_block_notifications_ok : R.string.live_video_unblock_notifications_ok, (video.ownerId > 0 ? userProfile.fullName : group.name)));
                requestDisposable = null;
            }

            @Override
            public void onError(Throwable e) {
                L.d(e, new Object[0]);
                ToastUtils.show(view.getContext().getResources().getString(R.string.general_error_description));
                requestDisposable = null;
            }

            @Override
            public void onNext(Object value) {
                // Updates the group's flag when a group is present, otherwise the profile's, in
                // the same order isNotificationsBlocked reads them.
                if (group != null) {
                    group.notificationsBlocked = block;
                }
                else {
                    if (userProfile != null) {
                        userProfile.notificationsBlocked = block;
                    }
                }
            }
        });
    }

    @Override
    public void onDetach() {
        // Disposes both the action and the menu load so no callback reaches the view after detach.
        if (this.requestDisposable != null) {
            this.requestDisposable.dispose();
            this.requestDisposable = null;
        }
        if (this.checkDisposable != null) {
            this.checkDisposable.dispose();
            this.checkDisposable = null;
        }
    }
    @Override
    public void onStart() {

    }
    @Override
    public void onStop() {

    }

    @Override
    public void saveToMyVideos() {
        if (this.requestDisposable != null) {
            this.requestDisposable.dispose();
            this.requestDisposable = null;
        }
        this.requestDisposable = LiveCommentApi.addVideo(this.video.videoId, this.video.ownerId).subscribeWith(new DisposableObserver<Object>()
        {
            @Override
            public void onComplete() {
                ToastUtils.show(view.getContext().getResources().getString(R.string.live_video_add_ok, video.title));
                requestDisposable = null;
                if (liveStat != null) {
                    // Statistics record the save only after the request completes, and only when
                    // setStat supplied a tracker.
                    liveStat.onVideoAdded();
                }
            }
            @Override
            public void onError(Throwable e) {
                L.d(e, new Object[0]);
                ToastUtils.show(view.getContext().getResources().getString(R.string.general_error_description));
                requestDisposable = null;
            }
            @Override
            public void onNext(Object value) {
                // Marks the video as saved so isAddedToMyVideos reports it before the next menu
                // load.
                addedToLive = true;
            }
        });
    }

    @Override
    public void removeFromMyVideos() {
        if (this.requestDisposable != null) {
            this.requestDisposable.dispose();
            this.requestDisposable = null;
        }
        this.requestDisposable = LiveCommentApi.deleteVideo(this.video.videoId, this.video.ownerId).subscribeWith(new DisposableObserver<Object>()
        {
            @Override
            public void onComplete() {
                // On success addedToLive drops to false through onNext; no statistics event is
                // sent for removal.
                ToastUtils.show(view.getContext().getResources().getString(R.string.live_video_remove_ok, video.title));
                requestDisposable = null;
            }
            @Override
            public void onError(Throwable e) {
                L.d(e, new Object[0]);
                ToastUtils.show(view.getContext().getResources().getString(R.string.general_error_description));
                requestDisposable = null;
            }
            @Override
            public void onNext(Object value) {
                addedToLive = false;
            }
        });
    }

    @Override
    public void share() {
        // The share screen gets an attachment and an action set both built from this video.
        InputUtils.hideKeyboard(view.getContext());
        SharingBuilder2.from(view.getContext()).setAttachment(AttachmentFactory.create(video)).setActionsInfo(Actions.forVideo(video)).show();
    }

    @Override
    public void report() {
        Intent intent = new Intent(view.getContext(), ReportContentActivity.class);
        intent.putExtra("itemID", video.videoId);
        intent.putExtra("ownerID", video.ownerId);
        intent.putExtra("type", "video");
        intent.putExtra("refer", "live_video");
        // The result returns to the activity found from the view's context, tagged with request
        // code 4330.
        ContextUtils.findActivity(view.getContext()).startActivityForResult(intent, 4330);
    }

    @Override
    public boolean canAddVideo() {
        return video.canAdd;
    }

    @Override
    public boolean isAddedToMyVideos() {
        return addedToLive;
    }

    @Override
    public boolean isNotificationsBlocked() {
        // A group takes precedence over a profile; with neither, notifications count as not
        // blocked.
        if (group != null) {
            return group.notificationsBlocked;
        }
        return userProfile != null && userProfile.notificationsBlocked;
    }

    @Override
    public boolean isBlockedInLive() {
        return isBlockedInLive;
    }

    @Override
    public boolean isOwnerAvailable() {
        // A user owner is checked first, then a group; with neither, the owner counts as
        // available.
        if (userProfile != null) {
            return GroupsHelper.isAvailableForLive(userProfile);
        }
        if (group != null) {
            return GroupsHelper.isGroupActive(group);
        }
        return true;
    }

    @Override
    public void loadMenuState() {
        // A new load disposes any earlier one before starting.
        if (this.checkDisposable != null) {
            this.checkDisposable.dispose();
            this.checkDisposable = null;
        }
        // The function below stores both results. The menu is shown only from onNext after it
        // returns, and the empty onError means a failed lookup shows no menu.
        this.checkDisposable = Observable.zip(LiveCommentApi.isVideoAdded(this.currentUser.uid, this.video.videoId, this.video.ownerId), LiveCommentApi.getBanList(), new BiFunction<Boolean, BanListRequest.Result, Object>() {
            @Override
            public Object apply(Boolean added, BanListRequest.Result users) {
                addedToLive = added;
                // Reset before scanning so a true from an earlier load does not persist.
                isBlockedInLive = false;
                // the owner is blocked if found in either list
                for (UserProfile p : users.groups) {
                    if (p.uid == video.ownerId) {
                        isBlockedInLive = true;
                        break;
                    }
                }
                if (!isBlockedInLive) {
                    for (UserProfile p : users.profiles) {
                        if (p.uid == video.ownerId) {
                            isBlockedInLive = true;
                            break;
                        }
                    }
                }
                // The returned value is ignored; only its arrival in onNext matters, since that
                // triggers showMenu.
                return new Object();
            }
        }).subscribeWith(new DisposableObserver<Object>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object value) {
                view.showMenu();
            }
        });
    }

    @Override
    public void addBan() {
        if (this.requestDisposable != null) {
            this.requestDisposable.dispose();
            this.requestDisposable = null;
        }
        this.requestDisposable = LiveCommentApi.addBan(this.video.ownerId).subscribeWith(new DisposableObserver<Object>()
        {
            @Override
            public void onComplete() {
                // Picks user or community wording from the sign of ownerId, and the name by the
                // same rule as the notification messages.
                ToastUtils.show(view.getContext().getResources().getString((video.ownerId > 0 ? R.string.live_user_has_been_hidden : R.string.live_community_has_been_hidden), (video.ownerId > 0 ? userProfile.fullName : group.name)));
                requestDisposable = null;
            }

            @Override
            public void onError(Throwable e) {
                L.d(e, new Object[0]);
                ToastUtils.show(view.getContext().getResources().getString(R.string.general_error_description));
                LiveVideoActionsPresenter.this.requestDisposable = null;
            }

            @Override
            public void onNext(Object value) {
            }
        });
    }

    @Override
    public void removeBan() {
        if (this.requestDisposable != null) {
            this.requestDisposable.dispose();
            this.requestDisposable = null;
        }
        this.requestDisposable = LiveCommentApi.removeBan(this.video.ownerId).subscribeWith(new DisposableObserver<Object>()
        {
            @Override
            public void onComplete() {
                // Mirrors addBan, using the unhidden wording.
                ToastUtils.show(view.getContext().getResources().getString((video.ownerId > 0 ? R.string.live_user_has_been_unhidden : R.string.live_community_has_been_unhidden), (video.ownerId > 0 ? userProfile.fullName : group.name)));
                requestDisposable = null;
            }

            @Override
            public void onError(Throwable e) {
                L.d(e, new Object[0]);
                ToastUtils.show(view.getContext().getResources().getString(R.string.general_error_description));
                LiveVideoActionsPresenter.this.requestDisposable = null;
            }

            @Override
            public void onNext(Object value) {
            }
        });
    }

    @Override
    public void copyLink() {
        // Records the copy only when setStat supplied a tracker; the clipboard is written either
        // way.
        if (this.liveStat != null) {
            this.liveStat.onLinkCopied();
        }
        // Joins owner id and video id with an underscore after the fixed prefix, so owner -3 and
        // video 15 end the text with -3_15.
        String copiedText = "https://vk.com/video" + this.video.ownerId + "_" + this.video.videoId;
        ((ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", copiedText));
        ToastUtils.show(R.string.link_copied);
    }

    @Override
    public boolean isOwner() {
        return this.isOwner;
    }

}
