/*
 * Declares the two sides of the posting screen's attachments part. AttachmentsHost is a
 * PostingViewPart bound to an AttachmentsView and can hand out its Activity. AttachmentsView
 * extends MvpContract.BasePresenter and AttachmentsCallback. It holds the attachments: it adds
 * them by kind or from a path, and builds geo and pending-video attachments. It also reports
 * count, maximum, lock, editability and upload state, and exposes an AttachmentsDelegate.
 */
package com.vk.newsfeed.posting;

import android.app.Activity;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.GeoLocation;
import com.vk.dto.common.VideoFile;
import com.vk.mvp.MvpContract;
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsCallback;
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsDelegate;
import com.renrero.next.api.Document;
import com.renrero.next.attachments.GeoAttachment;
import com.renrero.next.attachments.PendingDocumentAttachment;
import com.renrero.next.attachments.PendingVideoAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.audio.MusicTrack;

import java.util.List;

public interface AttachmentsContract {

    public interface AttachmentsHost extends PostingViewPart<AttachmentsView> {
        Activity getActivity();
    }

    public interface AttachmentsView extends MvpContract.BasePresenter, AttachmentsCallback {
        /**
         * Each typed add reports its outcome as a boolean, and addAttachment takes any Attachment
         * without a result.
         */
        boolean addVideo(VideoFile videoFile);

        boolean addDocument(Document document);

        boolean addPendingDocument(PendingDocumentAttachment pendingDocumentAttachment);

        boolean addPhoto(PhotoAttachment photoAttachment);

        boolean addMusicTrack(MusicTrack musicTrack);

        boolean addFromPath(String path);

        boolean canAddPoll();

        void addAttachment(Attachment attachment);

        GeoAttachment createGeoAttachment(GeoLocation geoLocation, String address);

        PendingVideoAttachment createPendingVideo(String path);

        AttachmentsDelegate getAttachmentsDelegate();

        int getAttachmentCount();

        List<Attachment> getAttachments();

        int getMaxAttachments();

        boolean isAttachmentsLocked();

        boolean isEditable();

        boolean isUploading();
    }
}
