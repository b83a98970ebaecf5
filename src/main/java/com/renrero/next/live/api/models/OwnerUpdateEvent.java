package com.renrero.next.live.api.models;

/**
 * Posted on the live EventBus when a broadcast is chosen in a list of broadcasts; its id is
 * VideoOwner.makeId of the chosen owner and video. builder() returns the event itself, so the
 * setters' chain can be posted as it is.
 */
public final class OwnerUpdateEvent {
    private String id;
    private boolean selected;
    private int ownerId;
    private int videoId;

    public static OwnerUpdateEvent builder() {
        return new OwnerUpdateEvent();
    }

    public OwnerUpdateEvent setId(String id) {
        this.id = id;
        return this;
    }

    public OwnerUpdateEvent setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public OwnerUpdateEvent setOwnerId(int ownerId) {
        this.ownerId = ownerId;
        return this;
    }

    public OwnerUpdateEvent setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }
}
