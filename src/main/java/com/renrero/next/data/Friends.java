package com.renrero.next.data;

import com.vk.api.base.ApiRequest;
import com.vk.api.users.GetUsersByIdsRequest;
import com.renrero.next.UserProfile;
import com.vk.dto.common.FriendList;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.functions.Consumer;

/**
 * The signed-in user's friends, loaded from the server and kept in memory for the screens that
 * list them or look one up.
 */
public final class Friends {
    private static final ArrayList<FriendList> lists = new ArrayList<>();

    private static final ArrayList<UserProfile> friends = new ArrayList<>();
    private static boolean loaded;
    private static boolean loading;
    private static int generation;

    private Friends() {
    }

    public static void reload() {
        reload(true);
    }

    /**
     * Loads the list from the server; without force only while it is not loaded yet. A load
     * already running is not started twice.
     */
    public static synchronized void reload(boolean force) {
        if (loading || (loaded && !force)) {
            return;
        }
        loading = true;
        final int gen = generation;
        new ApiRequest<ArrayList<UserProfile>>("friends.get") {
            {
                putParam("fields", "photo_100,online");
            }

            @Override
            public ArrayList<UserProfile> parseResponse(JSONObject json) throws Exception {
                JSONArray items = json.getJSONObject("response").getJSONArray("items");
                ArrayList<UserProfile> list = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    list.add(new UserProfile(items.getJSONObject(i)));
                }
                return list;
            }
        }.observe().subscribe(new Consumer<ArrayList<UserProfile>>() {
            @Override
            public void accept(ArrayList<UserProfile> list) {
                synchronized (Friends.class) {
                    if (gen != generation) {
                        return;
                    }
                    friends.clear();
                    friends.addAll(list);
                    loaded = true;
                    loading = false;
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                synchronized (Friends.class) {
                    if (gen == generation) {
                        loading = false;
                    }
                }
                L.logError(t, "Friends");
            }
        });
    }

    /** The account signed out: the next one's friends are loaded anew. */
    public static synchronized void reset() {
        friends.clear();
        loaded = false;
        loading = false;
        generation++;
    }

    /**
     * Adds the friends loaded so far to the list.
     */
    public static synchronized void getFriends(List<UserProfile> out) {
        out.addAll(friends);
    }

    /**
     * Adds the user's friend lists to the list (nothing in the app loads them yet, so none).
     */
    public static synchronized void getLists(List<FriendList> out) {
        out.addAll(lists);
    }

    /**
     * The friend with this id, or null when they are not a friend (or not loaded yet).
     */
    public static synchronized UserProfile getUser(int uid) {
        for (UserProfile p : friends) {
            if (p.uid == uid) {
                return p;
            }
        }
        return null;
    }

    /** Keeps a new friend in the list (once). */
    public static synchronized void add(UserProfile profile) {
        if (getUser(profile.uid) == null) {
            friends.add(profile);
        }
    }

    /** Drops a user that is no longer a friend from the list. */
    public static synchronized void remove(int uid) {
        UserProfile profile = getUser(uid);
        if (profile != null) {
            friends.remove(profile);
        }
    }

    /** The friendship state of a user in the list (a user not in it is left alone). */
    public static synchronized void setStatus(int uid, int status) {
        UserProfile profile = getUser(uid);
        if (profile != null) {
            profile.friendStatus = status;
        }
    }

    /** The online state (UserProfile.online) of a friend in the list. */
    public static synchronized void setOnline(int uid, int online) {
        UserProfile profile = getUser(uid);
        if (profile != null) {
            profile.online = online;
        }
    }

    /** Hands on the users that a list of ids names. */
    public interface GetUsersCallback {
        void onUsersLoaded(ArrayList<UserProfile> users);
    }

    /**
     * Loads the users with these ids from the server, with their photos, and hands them on (on the main thread); a
     * failed load is only logged.
     */
    public static void getUsers(List<Integer> ids, final GetUsersCallback callback) {
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        new GetUsersByIdsRequest(array, new String[]{"photo_100"}).observe().subscribe(
                result -> callback.onUsersLoaded(new ArrayList<>((List<UserProfile>) result)),
                t -> L.logError((Throwable) t, "Friends"));
    }
}
