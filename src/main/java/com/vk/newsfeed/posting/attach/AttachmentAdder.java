/*
 * Decides whether items may be added to a post being composed and hands accepted ones to a
 * Listener. Every add path starts with checkCanAttach, which asks the PostingHost for room and
 * permission and shows the matching message on refusal; addLink only checks room. Accepted items
 * are then offered to the optional filter view set by setFilter, and reach the listener only if
 * the filter declines them. Pending photo and video paths are trimmed to the remaining capacity
 * and delivered together through onAttachmentsAdded.
 */
package com.vk.newsfeed.posting.attach;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.VideoFile;
import com.vk.newsfeed.posting.AttachmentsContract;
import com.vk.newsfeed.posting.PostingContract;
import com.vk.newsfeed.posting.PostingHost;
import com.renrero.next.R;
import com.renrero.next.api.Document;
import com.renrero.next.attachments.AudioAttachment;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.attachments.GeoAttachment;
import com.renrero.next.attachments.LinkAttachment;
import com.renrero.next.attachments.PendingDocumentAttachment;
import com.renrero.next.attachments.PendingPhotoAttachment;
import com.renrero.next.attachments.PendingVideoAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.PollAttachment;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.audio.MusicTrack;

import java.util.ArrayList;
import java.util.List;

public final class AttachmentAdder {
    /**
     * Supplies the attachment count, the limit and the forbidden flag, and shows the limit
     * message.
     */
    private final PostingHost host;
    private final PostingContract.BaseView view;
    private final Listener listener;
    // When the filter returns true it has handled the item itself and the listener is skipped
    private AttachmentsContract.AttachmentsView filter;

    public AttachmentAdder(PostingHost postingHost, PostingContract.BaseView baseView, Listener listener) {
        this.host = postingHost;
        this.view = baseView;
        this.listener = listener;
    }

    /**
     * Routes links through addLink so they get the filter handling and its room check; every other
     * type goes straight to the listener, bypassing the filter.
     */
    private final void dispatch(Attachment attachment) {
        if (attachment instanceof LinkAttachment) {
            addLink((LinkAttachment) attachment);
        } else {
            this.listener.onAttachmentAdded(attachment);
        }
    }

    /**
     * Geo items are always accepted, even when the post is full or adding is forbidden. Other
     * items, including the null passed by the typed add methods, must pass two checks in order:
     * room first, then permission, so a full post shows the limit message rather than the
     * forbidden one.
     */
    private boolean checkCanAttach(Attachment attachment) {
        if (attachment instanceof GeoAttachment) {
            return true;
        }
        if (!this.host.canAddAttachments()) {
            this.host.showAttachmentsLimitReached();
            return false;
        } else if (!this.host.isAttachmentAddingForbidden()) {
            return true;
        } else {
            this.view.showMessageRes(R.string.newsfeed_newpost_attachment_adding_forbidden);
            return false;
        }
    }

    public final void addAttachment(Attachment attachment) {
        if (checkCanAttach(attachment)) {
            dispatch(attachment);
        }
    }

    public final void addVideo(VideoFile videoFile) {
        // Passing null selects the non-geo rules, as in every typed add method below.
        if (checkCanAttach(null)) {
            boolean shouldAdd;
            AttachmentsContract.AttachmentsView attachmentsView = this.filter;
            if (attachmentsView != null) {
                shouldAdd = !attachmentsView.addVideo(videoFile);
            } else {
                shouldAdd = true;
            }
            if (shouldAdd) {
                this.listener.onAttachmentAdded(new VideoAttachment(videoFile));
            }
        }
    }

    /**
     * Runs the non-geo check on the given adder, so a refusal also shows its message; the
     * attachment and flags arguments are not read.
     */
    public static boolean canAttach(AttachmentAdder attachmentAdder, Attachment attachment, int flags) {
        return attachmentAdder.checkCanAttach(null);
    }

    public final void setFilter(AttachmentsContract.AttachmentsView attachmentsView) {
        this.filter = attachmentsView;
    }

    public final void addDocument(Document document) {
        if (checkCanAttach(null)) {
            boolean shouldAdd;
            AttachmentsContract.AttachmentsView attachmentsView = this.filter;
            if (attachmentsView != null) {
                shouldAdd = !attachmentsView.addDocument(document);
            } else {
                shouldAdd = true;
            }
            if (shouldAdd) {
                this.listener.onAttachmentAdded(new DocumentAttachment(document));
            }
        }
    }

    public final void addLink(LinkAttachment linkAttachment) {
        // Only room is checked here, with no limit message and no permission check. When a filter
        // is set it always receives the link and the listener never does, unlike the other methods
        // where the filter's return value decides.
        if (this.host.canAddAttachments()) {
            boolean shouldAdd;
            AttachmentsContract.AttachmentsView attachmentsView = this.filter;
            if (attachmentsView != null) {
                attachmentsView.addAttachment(linkAttachment);
                shouldAdd = false;
            } else {
                shouldAdd = true;
            }
            if (shouldAdd) {
                this.listener.onAttachmentAdded(linkAttachment);
            }
        }
    }

    public final void addPendingDocument(PendingDocumentAttachment pendingDocumentAttachment) {
        if (checkCanAttach(null)) {
            boolean shouldAdd;
            AttachmentsContract.AttachmentsView attachmentsView = this.filter;
            if (attachmentsView != null) {
                shouldAdd = !attachmentsView.addPendingDocument(pendingDocumentAttachment);
            } else {
                shouldAdd = true;
            }
            if (shouldAdd) {
                this.listener.onAttachmentAdded(pendingDocumentAttachment);
            }
        }
    }

    public final void addPhoto(PhotoAttachment photoAttachment) {
        if (checkCanAttach(null)) {
            boolean shouldAdd;
            AttachmentsContract.AttachmentsView attachmentsView = this.filter;
            if (attachmentsView != null) {
                shouldAdd = !attachmentsView.addPhoto(photoAttachment);
            } else {
                shouldAdd = true;
            }
            if (shouldAdd) {
                this.listener.onAttachmentAdded(photoAttachment);
            }
        }
    }

    public final void addPoll(PollAttachment pollAttachment) {
        // Polls skip the filter and go straight to the listener once the checks pass.
        if (checkCanAttach(null)) {
            this.listener.onAttachmentAdded(pollAttachment);
        }
    }

    public final void addAudio(MusicTrack musicTrack) {
        if (checkCanAttach(null)) {
            boolean shouldAdd;
            AttachmentsContract.AttachmentsView attachmentsView = this.filter;
            if (attachmentsView != null) {
                shouldAdd = !attachmentsView.addMusicTrack(musicTrack);
            } else {
                shouldAdd = true;
            }
            if (shouldAdd) {
                this.listener.onAttachmentAdded(new AudioAttachment(musicTrack));
            }
        }
    }

    public final void addAttachments(List<? extends Attachment> list) {
        // The checks run once for the whole list, not per item, so a list longer than the free
        // room is still dispatched in full; only links recheck room inside addLink.
        if (checkCanAttach(null)) {
            for (Attachment dispatch : list) {
                dispatch(dispatch);
            }
        }
    }

    public final void addPendingPhotos(List<String> list) {
        if (!list.isEmpty() && checkCanAttach(null)) {
            // Example: 8 attached, limit 10 and 5 paths gives 13 > 10, so the limit message shows
            // and only the first 2 paths are kept. If the count already exceeds the limit,
            // Math.max clamps the size to 0 and subList(0, 0) keeps no paths.
            if (this.host.getAttachmentsCount() + list.size() > this.host.getMaxAttachmentsCount()) {
                this.host.showAttachmentsLimitReached();
                list = list.subList(0, Math.max(this.host.getMaxAttachmentsCount() - this.host.getAttachmentsCount(), 0));
            }
            List attachments = new ArrayList();
            for (String path : list) {
                boolean shouldAdd;
                AttachmentsContract.AttachmentsView attachmentsView = this.filter;
                if (attachmentsView != null) {
                    shouldAdd = !attachmentsView.addFromPath(path);
                } else {
                    shouldAdd = true;
                }
                if (shouldAdd) {
                    attachments.add(new PendingPhotoAttachment(path));
                }
            }
            // Called even when trimming or the filter left nothing, so the listener may get an
            // empty list.
            this.listener.onAttachmentsAdded(attachments);
        }
    }

    public final void addPendingVideos(List<String> list) {
        if (!list.isEmpty() && checkCanAttach(null)) {
            if (this.host.getAttachmentsCount() + list.size() > this.host.getMaxAttachmentsCount()) {
                this.host.showAttachmentsLimitReached();
                list = list.subList(0, Math.max(this.host.getMaxAttachmentsCount() - this.host.getAttachmentsCount(), 0));
            }
            List attachments = new ArrayList();
            for (String path : list) {
                PendingVideoAttachment pendingVideoAttachment;
                AttachmentsContract.AttachmentsView attachmentsView = this.filter;
                if (attachmentsView != null) {
                    // Only the filter can turn a path into a video attachment; with no filter, or
                    // a null result, the path is dropped.
                    pendingVideoAttachment = attachmentsView.createPendingVideo(path);
                } else {
                    pendingVideoAttachment = null;
                }
                if (pendingVideoAttachment != null) {
                    attachments.add(pendingVideoAttachment);
                }
            }
            this.listener.onAttachmentsAdded(attachments);
        }
    }

    /**
     * Receives accepted items: single adds one at a time, pending path batches as one list.
     */
    public interface Listener {
        void onAttachmentAdded(Attachment attachment);

        void onAttachmentsAdded(List<? extends Attachment> list);
    }
}
