package com.renrero.next.live.views.write;

import android.text.TextUtils;

import com.vk.core.util.ToastUtils;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.entries.Videos;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.wall.WallCreateComment;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.gifts.GiftSheetContract;

/**
 * The write bar's presenter on a live broadcast: it joins the bar to the broadcast's like view,
 * chat and gift sheet, which the live screen hands it once they exist.
 */
public final class WritePresenterImpl implements WriteContract.WritePresenter {
    private final VideoFile video;
    private final UserProfile currentUser;
    private final Group group;
    private final boolean liveMode;
    private final WriteContract.WriteScreen view;
    private LiveStatNew stat;
    private LikeContract.LikePresenter likePresenter;
    private LiveChatContract.LiveChatPresenter chatPresenter;
    private GiftSheetContract.GiftSheetView giftSheetView;

    public WritePresenterImpl(VideoFile video, UserProfile currentUser, Group group, boolean liveMode,
                              WriteContract.WriteScreen view) {
        this.video = video;
        this.currentUser = currentUser;
        this.group = group;
        this.liveMode = liveMode;
        this.view = view;
    }

    @Override
    public void setStat(LiveStatNew stat) {
        this.stat = stat;
    }

    @Override
    public void setLikePresenter(LikeContract.LikePresenter likePresenter) {
        this.likePresenter = likePresenter;
    }

    @Override
    public void setChatPresenter(LiveChatContract.LiveChatPresenter chatPresenter) {
        this.chatPresenter = chatPresenter;
    }

    @Override
    public void setGiftSheetView(GiftSheetContract.GiftSheetView giftSheetView) {
        this.giftSheetView = giftSheetView;
    }

    @Override
    public void openGifts() {
        if (giftSheetView != null) {
            giftSheetView.setHidden(false);
        }
    }

    /**
     * The chat shows the comment at once as the viewer's own (its scheduled copy, so the echo the server's events bring
     * back is dropped) while video.createComment posts it.
     */
    @Override
    public void sendComment(String text) {
        if (TextUtils.isEmpty(text.trim()) || chatPresenter == null) {
            return;
        }
        LiveEventModel event = new LiveEventModel();
        event.type = 2;
        event.userId = event.authorId = currentUser.uid;
        event.userName = currentUser.fullName;
        event.ownerId = video.ownerId;
        event.videoId = video.videoId;
        event.text = event.rawText = text;
        event.time = System.currentTimeMillis();
        event.isSelf = true;
        chatPresenter.addComment(event, true);
        WallCreateComment.create(Videos.Factory.create(video), text, 0, null, 0, null).observe()
                .subscribe(id -> { }, error -> ToastUtils.show(R.string.live_comment_some_error));
    }

    /** The links go with the broadcast; a new one hands them again. */
    @Override
    public void release() {
        likePresenter = null;
        chatPresenter = null;
        giftSheetView = null;
    }
}
