package com.vk.im.ui.components.pinned_msg.content;

import android.support.annotation.UiThread;

import com.vk.im.engine.models.EntityIntMap;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.ui.media.audio.AudioTrack;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.vk.im.ui.views.span.HashtagSpanCallback;
import com.vk.im.ui.views.span.MentionSpanCallback;

/**
 * Member, dialogs and membersInfo start as empty objects, not null. Audio tracks and span
 * callbacks stay null until set.
 */
@UiThread
public final class PinnedMsgContentState {
    private int position;
    private Member member = new Member();
    private EntityIntMap<Dialog> dialogs = new EntityIntMap<>();
    private MembersInfo membersInfo = new MembersInfo();
    private boolean expanded;
    private boolean hidden;
    private AudioTrack audioTrack;
    private AudioMsgTrack audioMsgTrack;
    private MentionSpanCallback linkSpan;
    private HashtagSpanCallback quoteSpan;

    private boolean ready;

    public final int getPosition() {
        return position;
    }

    public final Member getMember() {
        return member;
    }

    public final EntityIntMap<Dialog> getDialogs() {
        return dialogs;
    }

    public final MembersInfo getMembersInfo() {
        return membersInfo;
    }

    public final boolean isExpanded() {
        return expanded;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public final AudioMsgTrack getAudioMsgTrack() {
        return audioMsgTrack;
    }

    public final MentionSpanCallback getLinkSpan() {
        return linkSpan;
    }

    public final HashtagSpanCallback getQuoteSpan() {
        return quoteSpan;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * The position is used as the key into dialogs, so dialogs needs an entry for the current
     * position.
     */
    public final Dialog getCurrentDialog() {
        return dialogs.get(position);
    }


    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setMember(Member member) {
        this.member = member;
    }

    public final void setMembersInfo(MembersInfo membersInfo) {
        this.membersInfo = membersInfo;
    }

    public final void setDialogs(EntityIntMap<Dialog> dialogs) {
        this.dialogs = dialogs;
    }

    public final void setAudioTrack(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
    }

    public final void setAudioMsgTrack(AudioMsgTrack audioMsgTrack) {
        this.audioMsgTrack = audioMsgTrack;
    }

    public final void setLinkSpan(MentionSpanCallback linkSpan) {
        this.linkSpan = linkSpan;
    }

    public final void setQuoteSpan(HashtagSpanCallback quoteSpan) {
        this.quoteSpan = quoteSpan;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
