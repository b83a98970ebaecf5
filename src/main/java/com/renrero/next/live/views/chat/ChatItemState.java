package com.renrero.next.live.views.chat;

/**
 * What a comment row's menu offers, made by LiveChatPresenter.loadMessages for one comment.
 */
public final class ChatItemState {
    public boolean showAvatar;
    public boolean showName;
    public boolean showTime;
    public boolean isOwnMessage;
    public boolean isAdmin;
    public boolean allowDelete;
    public boolean allowBan;
    public boolean allowCopy;
    public boolean allowLike;
    public boolean allowReport;
}
