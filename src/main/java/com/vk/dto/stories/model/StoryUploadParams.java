package com.vk.dto.stories.model;

import android.location.Location;

import com.vk.dto.stories.entities.StorySharingInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a story upload is sent with: the story it answers, the recipients, the camera, the mask and
 * the sharing card. The story editor and camera fill it; the upload tasks read it. The story
 * answered, the place and the statistics stay in this process: serializing leaves them out.
 */
public final class StoryUploadParams implements Serializable {

    public enum CameraType {
        FRONT, BACK
    }

    private transient StoryEntryExtended extended;
    private StorySharingInfo sharingInfo;
    private transient Location location;
    private transient Object statContainer;
    private List<Integer> receiverIds;
    private String cameraType;
    private String maskId;
    private int maskSectionId;
    private int groupId;

    public StoryEntryExtended getExtended() {
        return extended;
    }

    public void setStoryEntry(StoryEntryExtended extended) {
        this.extended = extended;
    }

    /** A story made in answer to another one. */
    public boolean isShared() {
        return extended != null;
    }

    /** A story that goes to the author's own stories, not only to the chosen dialogs. */
    public boolean isSendable() {
        return receiverIds == null || receiverIds.isEmpty();
    }

    public int getGroupId() {
        return groupId;
    }

    /** The community the story is published in; 0 for the user's own stories. */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public StorySharingInfo getSharingInfo() {
        return sharingInfo;
    }

    public void setSharingInfo(StorySharingInfo sharingInfo) {
        this.sharingInfo = sharingInfo;
    }

    public void setReceiverIds(List<Integer> receiverIds) {
        this.receiverIds = receiverIds != null ? new ArrayList<>(receiverIds) : null;
    }

    public List<Integer> getReceiverIds() {
        return receiverIds;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType.name();
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public void setMaskId(String maskId) {
        this.maskId = maskId;
    }

    public String getMaskId() {
        return maskId;
    }

    public void setMaskSectionId(int maskSectionId) {
        this.maskSectionId = maskSectionId;
    }

    public int getMaskSectionId() {
        return maskSectionId;
    }

    public void setStatContainer(Object statContainer) {
        this.statContainer = statContainer;
    }
}
