package com.vk.dto.stories.model;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

import java.util.ArrayList;

/**
 * One owner's stories, oldest first, as the stories bar shows them under the owner's avatar.
 */
public final class StoriesContainer {
    private final StoryOwner owner;
    public final ArrayList<StoryEntry> stories;
    /** The story that an entry being created from this owner answers or shares. */
    public StoryEntryExtended extended;

    public StoriesContainer(StoryOwner owner, ArrayList<StoryEntry> stories) {
        this.owner = owner;
        this.stories = stories;
    }

    public StoriesContainer(StoryOwner owner, StoryEntry story) {
        this(owner, new ArrayList<StoryEntry>());
        stories.add(story);
    }

    public StoriesContainer(UserProfile user, ArrayList<StoryEntry> stories) {
        this(new StoryOwner(user), stories);
    }

    public StoriesContainer(Group group, ArrayList<StoryEntry> stories) {
        this(new StoryOwner(group), stories);
    }

    public StoryOwner getOwner() {
        return owner;
    }

    public int getStoriesCount() {
        return stories.size();
    }

    public boolean isOwnerCurrentUser() {
        return owner != null && owner.isCurrentUser();
    }

    /** The story to show for the owner: the first one not seen yet, else the first. */
    public StoryEntry getPreview() {
        for (StoryEntry entry : stories) {
            if (!entry.seen) {
                return entry;
            }
        }
        return stories.isEmpty() ? null : stories.get(0);
    }

    /** How many of the owner's stories are not seen yet. */
    public int getUnseenCount() {
        int count = 0;
        for (StoryEntry entry : stories) {
            if (!entry.seen) {
                count++;
            }
        }
        return count;
    }

    public int getOwnerId() {
        return owner.getId();
    }

    /** None of the owner's stories may be seen by the user. */
    public boolean isRestricted() {
        for (StoryEntry entry : stories) {
            if (entry.canSee) {
                return false;
            }
        }
        return true;
    }

    /** The user hid the owner's stories. */
    public boolean isHidden() {
        return !stories.isEmpty() && stories.get(0).hidden;
    }

    /** It has an owner and at least one story that is still there to see. */
    public boolean isValid() {
        if (owner == null) {
            return false;
        }
        for (StoryEntry entry : stories) {
            if (!entry.isDeleted && !entry.isExpired) {
                return true;
            }
        }
        return false;
    }
}
