/*
 * Holds the three user lists of a friend-requests result: friends, incoming requests and
 * suggestions, the last as a VKFromList. The fields are set once in the constructor and only read
 * through getters. Companion and its byte-taking constructor carry no state, and Empty is an
 * instance of Companion, not an empty FriendRequests.
 */
package com.vk.api.execute;

import com.renrero.next.RequestUserProfile;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKFromList;
import com.renrero.next.data.VKList;

import java.util.ArrayList;

public final class FriendRequests {
     private final VKList<RequestUserProfile> friends;
     private final VKList<RequestUserProfile> requests;
     private final VKFromList<RequestUserProfile> suggestions;

    public static final Companion Empty = new Companion((byte) 0);

    public static final class Companion {
        private Companion() {

        }

        public Companion(byte marker) {
            this();
        }
    }

    public interface FriendUserSource {
        ArrayList<UserProfile> getUsers();
    }

    public FriendRequests(VKList<RequestUserProfile> friends, VKList<RequestUserProfile> requests, VKFromList<RequestUserProfile> suggestions) {
        this.friends = friends;
        this.requests = requests;
        this.suggestions = suggestions;
    }

    public final VKList<RequestUserProfile> getFriends() {
        return friends;
    }

    public final VKList<RequestUserProfile> getRequests() {
        return requests;
    }

    public final VKFromList<RequestUserProfile> getSuggestions() {
        return suggestions;
    }
}
