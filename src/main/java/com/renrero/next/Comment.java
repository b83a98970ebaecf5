package com.renrero.next;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.VerifyInfo;

import java.util.List;

/**
 * A comment as the comment lists show it: its author, text, attachments, likes and the states a
 * list marks it with.
 */
public interface Comment {
    int getId();

    int getFromId();

    String getOwnerName();

    String getScreenName();

    String getPhoto();

    VerifyInfo getVerifyInfo();

    CharSequence getText();

    int getDate();

    String getReplyToUserName();

    List<Attachment> getAttachments();

    int getLikesCount();

    boolean isUserLiked();

    boolean isPinned();

    boolean isHighlighted();

    boolean isReported();

    boolean isAuthorBlocked();
}
