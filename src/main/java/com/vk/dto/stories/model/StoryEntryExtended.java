/*
 * Pairs a StoryEntry with the StoryOwner who posted it and carries both through a Parcel.
 * writeToParcel writes the story first and the owner second, and CREATOR reads them back in that
 * same order, each with its own class's loader.
 */
package com.vk.dto.stories.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A story together with its author, as a reply or a share shows the story it answers.
 */
public final class StoryEntryExtended implements Parcelable {
    private final StoryEntry story;
    private final StoryOwner owner;

    public StoryEntryExtended(StoryEntry story, StoryOwner owner) {
        this.story = story;
        this.owner = owner;
    }

    public StoryEntry getStory() {
        return story;
    }

    public StoryOwner getOwner() {
        return owner;
    }

    /**
     * Returns the same owner as getOwner.
     */
    public StoryOwner getAuthor() {
        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel; swapping it would read the owner's bytes as
        // the story.
        dest.writeParcelable(story, flags);
        dest.writeParcelable(owner, flags);
    }

    public static final Creator<StoryEntryExtended> CREATOR = new Creator<StoryEntryExtended>() {
        @Override
        public StoryEntryExtended createFromParcel(Parcel in) {
            StoryEntry story = in.readParcelable(StoryEntry.class.getClassLoader());
            return new StoryEntryExtended(story, in.<StoryOwner>readParcelable(StoryOwner.class.getClassLoader()));
        }

        @Override
        public StoryEntryExtended[] newArray(int size) {
            return new StoryEntryExtended[size];
        }
    };
}
