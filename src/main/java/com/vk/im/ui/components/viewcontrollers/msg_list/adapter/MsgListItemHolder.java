/*
 * Carries everything a message list item needs to bind itself: the previous, current and next
 * entries, shared lookup maps, selection and pin flags, pending message ids, listeners, playback
 * and sticker state, and read counters. Fields are public and are set from outside before the
 * query methods are used. The query methods compare the current entry with its neighbours and with
 * the server clock. From these they decide grouping, selection runs, avatar display, and whether a
 * message is recent or still awaiting sync.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter;

import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import com.vk.core.network.ServerTimeDiff;
import com.vk.im.engine.internal.stickers.EngineCallback;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFlags;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.models.messages.MsgSyncState;
import com.vk.im.engine.utils.collection.IntSet;
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.MsgEntry;
import com.vk.im.ui.media.audio.AudioTrack;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.vk.im.ui.views.span.HashtagSpanCallback;
import com.vk.im.ui.views.span.MentionSpanCallback;
import com.vk.im.ui.views.sticker.StickerAnimationState;
import com.renrero.next.mods.SOVA;

/**
 * Состояние элемента списка сообщений
 *
 */
public final class MsgListItemHolder {
    public MsgEntry prevEntry;
    public MsgEntry currEntry;
    public MsgEntry nextEntry;
    public MembersSimpleInfo membersInfo;
    public SparseIntArray positionMap;

    public boolean isSelected;
    public boolean isPinned = false;

    public IntSet pendingIds;
    public Member member;
    public MsgListCallback listener;
    public EngineCallback syncState;
    public SparseIntArray offsetMap;
    public StickerAnimationState stickerState;
    public AudioTrack audioTrack;
    public AudioMsgTrack audioMsgTrack;
    @Nullable
    public MentionSpanCallback linkSpan;
    @Nullable
    public HashtagSpanCallback hashtagSpan;
    @Nullable
    public Dialog dialog;

    public int lastInRead;
    public int unreadCount;
    /**
     * Age window, in the same units as server time minus Msg.getTime(), used by isAwaitingSync and
     * by isRecent.
     */
    public long timeThreshold;

    /**
     * Starts at -1, which is not a valid list position.
     */
    public int index = -1;

    /**
     * The message the current entry shows a part of, if any
     */
    @Nullable
    public Msg getMsg() {
        return currEntry.msg;
    }

    /**
     * Age of the current message by the server clock. With no message it is Long.MAX_VALUE, so it
     * exceeds any threshold: isAwaitingSync fails its age check and isRecent fails its upper
     * bound.
     */
    private long timeSinceMsg() {
        Msg msg = currEntry.msg;
        if (msg == null) {
            return Long.MAX_VALUE;
        } else {
            return ServerTimeDiff.getServerTime() - msg.getTime();
        }
    }

    /**
     * Throws for entries without a message, so call it only for message entries. When
     * SOVA.isFlatMsgsEnabled() is true, it returns false before that check.
     */
    public final boolean isAvatarShown() {
        if (SOVA.isFlatMsgsEnabled()) return false;
        if (currEntry.msg == null)
            throw new RuntimeException();
        return MsgFlags.Helper.shouldShowAvatar(currEntry.msg, member);
    }

    /**
     * True only when all of these hold: the current entry is a user message without attachments,
     * it is no older than timeThreshold, server time is not yet synced, and the previous entry's
     * message has reached DONE. A null previous message counts as not synced. prevEntry itself
     * must be non-null, because prevEntry.msg is read directly.
     */
    public final boolean isAwaitingSync() {
        Msg currMsg = this.currEntry.msg;
        if (currMsg == null) return false;
        if (!(currMsg instanceof MsgFromUser)) return false;
        MsgFromUser currMsgFromUser = (MsgFromUser) currMsg;

        Msg prevMsg = this.prevEntry.msg;
        boolean isMsgSynced = prevMsg != null && prevMsg.getSyncState() == MsgSyncState.DONE;

        return !MessageAttaches.Helper.hasAttaches(currMsgFromUser) && timeSinceMsg() <= timeThreshold
                && !ServerTimeDiff.isSynced() && isMsgSynced;
    }

    /**
     * True when the age lies strictly between the threshold and twice it. With a threshold of 60,
     * ages 61 to 119 qualify, while 60 and 120 do not.
     */
    public final boolean isRecent() {
        long msgTs = timeSinceMsg();
        return msgTs > timeThreshold && msgTs < timeThreshold*2;
    }

    public final boolean isPrevSelected() {
        return prevEntry != null && prevEntry.isSelected();
    }

    /**
     * A missing or separator previous entry starts a new group; otherwise both the group key and
     * the sub-group key must match.
     */
    public final boolean isSameGroupAsPrev() {
        if (prevEntry == null || prevEntry.isSeparator())
            return false;

        Msg prev = prevEntry.msg;
        Msg curr = currEntry.msg;
        return MsgFlags.Helper.getGroupKey(prev) == MsgFlags.Helper.getGroupKey(curr)
            && MsgFlags.Helper.getSubGroupKey(prev) == MsgFlags.Helper.getSubGroupKey(curr);
    }

    /**
     * True when the previous entry is selected and shares the current message id. Both msg fields
     * are read without null checks, so both entries must carry a message.
     */
    public final boolean isPrevSameDialog() {
        return prevEntry != null && prevEntry.isSelected() && prevEntry.msg.getId() == currEntry.msg.getId();
    }

    public final boolean isNextSameDialog() {
        return nextEntry != null && nextEntry.isSelected() && nextEntry.msg.getId() == currEntry.msg.getId();
    }

    /**
     * A null pendingIds means nothing is pending; otherwise the current entry must carry a
     * message.
     */
    public final boolean isPending() {
        return pendingIds != null && pendingIds.contains(currEntry.msg.getId());
    }

    public final boolean isDialogVisible() {
        return dialog != null && dialog.isVisible();
    }
}
