/*
 * Builds a new video or poll attachment from its object, the same wrapping that
 * AttachmentFactory's create overloads give these two types.
 */
package com.vk.sharing.attachment;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.VideoFile;
import com.vk.dto.polls.Poll;
import com.renrero.next.attachments.PollAttachment;
import com.renrero.next.attachments.VideoAttachment;

/**
 * The attachment that shares a video or a poll.
 */
public final class AttachmentInfos {
    private AttachmentInfos() {
    }

    public static Attachment fromVideo(VideoFile video) {
        return new VideoAttachment(video);
    }

    public static Attachment fromPoll(Poll poll) {
        return new PollAttachment(poll);
    }
}
