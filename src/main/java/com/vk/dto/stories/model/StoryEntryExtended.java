package com.vk.dto.stories.model;

/**
 * A story together with its author, as a reply or a share shows the story it answers.
 */
public final class StoryEntryExtended {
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

    public StoryOwner getAuthor() {
        return owner;
    }
}
