/*
 * Fills in the parent stories of story entries that point to a parent but don't carry it yet.
 * loadStories builds an id for each such parent and fetches the ids with GetStoriesAndOwners. On
 * the response it indexes every returned story by its owner and id, then attaches each match to
 * the caller's entries. The callback gets true when nothing needs fetching or after attaching, and
 * false when the request fails.
 */
package com.vk.stories;

import android.text.TextUtils;

import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoriesResponse;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryEntryExtended;
import com.vk.dto.stories.model.StoryOwner;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.api.stories.GetStoriesAndOwners;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class StoriesLoader {

    public interface LoadCallback {
        void onResult(boolean success);
    }

    private static StoriesLoader instance;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static StoriesLoader getInstance() {
        if (instance == null) {
            instance = new StoriesLoader();
        }
        return instance;
    }

    public final void loadStories(ArrayList<StoryEntry> entries, final LoadCallback cb) {
        ArrayList<String> storyIds = new ArrayList<>();
        ArrayList<Integer> groupIds = new ArrayList<>();
        ArrayList<Integer> profileIds = new ArrayList<>();
        // Nothing is added here, so only the containers returned by the request are used
        final ArrayList<StoryEntry> ownerEntries = new ArrayList<>();

        for (StoryEntry entry : entries) {
            // Only entries with a nonzero parentId and no parentStory are requested. For example,
            // parent owner 5 and parent id 10 give "5_10", or "5_10_k" when the access key is "k".
            if (entry.parentId != 0 && entry.parentStory == null) {
                String id = entry.parentOwnerId + "_" + entry.parentId;
                if (!TextUtils.isEmpty(entry.parentAccessKey)) {
                    id += "_" + entry.parentAccessKey;
                }
                storyIds.add(id);
            }
        }
        // groupIds and profileIds are never filled, so this returns early exactly when no entry
        // needs a parent. The callback then gets true without any request.
        if (storyIds.size() == 0 && groupIds.size() == 0 && profileIds.size() == 0) {
            if (cb != null) {
                cb.onResult(true);
            }
            return;
        }
        final GetStoriesAndOwners request = new GetStoriesAndOwners(storyIds, groupIds, profileIds);
        // The outer list is kept as _entries because the response handler declares its own local
        // named entries, which hides the parameter.
        final ArrayList<StoryEntry> _entries = entries;
        request.observe().subscribe(new Consumer<StoriesResponse>() {
            @Override
            public void accept(StoriesResponse result) {
                ArrayList<StoriesContainer> entries = new ArrayList<>();
                for (StoryEntry entry : ownerEntries) {
                    // A negative ownerId is a group, looked up by its absolute value; any other
                    // ownerId is looked up in profiles. Owners missing from the response are
                    // skipped.
                    if (entry.ownerId < 0) {
                        Group group = result.groups.get(-entry.ownerId);
                        if (group != null) {
                            entries.add(new StoriesContainer(new StoryOwner(group), entry));
                        }
                    } else {
                        UserProfile user = result.profiles.get(entry.ownerId);
                        if (user != null) {
                            entries.add(new StoriesContainer(new StoryOwner(user), entry));
                        }
                    }
                }
                entries.addAll(result.containers);

                Map<String, StoryEntryExtended> extendedEntries = new HashMap<>();
                for (StoriesContainer e : entries) {
                    for (StoryEntry story : e.stories) {
                        // Keys leave out the access key, so a story requested as "5_10_k" is
                        // indexed as "5_10". A later story with the same key overwrites the
                        // earlier one.
                        String key = story.ownerId + "_" + story.id;
                        extendedEntries.put(key, new StoryEntryExtended(story, e.getOwner()));
                    }
                }
                attachExtendedEntries(_entries, extendedEntries);

                if (cb != null) {
                    cb.onResult(true);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Exception {
                // On request failure the entries stay untouched and the callback gets false.
                if (cb != null) {
                    cb.onResult(false);
                }
            }
        });
    }

    private static void attachExtendedEntries(ArrayList<StoryEntry> entries, Map<String, StoryEntryExtended> extendedEntries) {
        for (StoryEntry entry : entries) {
            // Every entry in the list is checked, including ones that already hold a parent; any
            // key match replaces that parent. Entries without a match keep what they had.
            String key = entry.parentOwnerId + "_" + entry.parentId;
            if (extendedEntries.containsKey(key)) {
                entry.setParentStory(extendedEntries.get(key));
            }
        }
    }
}
