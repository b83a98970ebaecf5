package com.renrero.next.data;

import com.renrero.next.api.BooleanApiRequest;
import com.renrero.next.api.ExtendedUserProfile;
import com.renrero.next.api.groups.GroupSubscribeRequest;
import com.renrero.next.api.groups.GroupsGet;
import com.renrero.next.api.groups.LeaveGroup;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * The communities the signed-in user is in, loaded from the server and kept in memory.
 */
public final class Groups {

    private static final ArrayList<Group> groups = new ArrayList<>();
    private static boolean loaded;
    private static boolean loading;
    // Goes up when the account signs out, so that answers asked for by the previous account are dropped.
    private static volatile int generation;

    private Groups() {
    }

    /**
     * Loads the list from the server; without force only while it is not loaded yet.
     */
    public static synchronized void reload(boolean force) {
        if (loading || (loaded && !force)) {
            return;
        }
        loading = true;
        final int gen = generation;
        new GroupsGet(AuthManager.getCurrent().getUserId()).observe().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                synchronized (Groups.class) {
                    if (gen != generation) {
                        return;
                    }
                    loading = false;
                    // GroupsGet gives null when the answer could not be read.
                    if (result != null) {
                        groups.clear();
                        groups.addAll((List<Group>) result);
                        loaded = true;
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                synchronized (Groups.class) {
                    if (gen == generation) {
                        loading = false;
                    }
                }
                L.logError(t, "Groups");
            }
        });
    }

    /** The account signed out: the next one's communities are loaded anew. */
    public static synchronized void reset() {
        generation++;
        groups.clear();
        loaded = false;
        loading = false;
    }

    /**
     * The user's community with this id, or null when they are not in it (or not loaded yet).
     */
    public static synchronized Group getById(int id) {
        for (Group g : groups) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    /**
     * A community page was opened: the user's kept community takes its name, photo, membership
     * and admin level.
     */
    public static synchronized void putProfile(int id, ExtendedUserProfile profile) {
        Group g = getById(id);
        if (g == null) {
            return;
        }
        g.name = profile.user.fullName;
        g.photo = profile.user.photo;
        g.memberStatus = profile.memberStatus;
        g.adminLevel = profile.adminLevel;
    }

    /**
     * Whether the community is among the user's loaded ones.
     */
    public static synchronized boolean isGroupMember(int id) {
        return getById(id) != null;
    }

    /**
     * Whether the user manages the community (any admin level), as far as the loaded list knows.
     */
    public static synchronized boolean isGroupAdmin(int id) {
        Group g = getById(id);
        return g != null && g.adminLevel > 0;
    }

    /**
     * Puts into the list the user's communities where they have at least the given admin level.
     */
    public static synchronized void fillGroups(List<Group> list, int minAdminLevel) {
        for (Group g : groups) {
            if (g.adminLevel >= minAdminLevel) {
                list.add(g);
            }
        }
    }

    /**
     * The user's admin level in the community (0 none, 1 moderator, 2 editor, 3 administrator).
     */
    public static synchronized int getMemberRole(int id) {
        Group g = getById(id);
        return g != null ? g.adminLevel : 0;
    }

    /**
     * Loads the list from the server anew and hands on the user's communities where they have at least the given
     * admin level, or the error.
     */
    public static void load(final int minAdminLevel, final GroupsLoadCallback callback) {
        final int gen = generation;
        new GroupsGet(AuthManager.getCurrent().getUserId()).observe().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object result) {
                if (result == null) {
                    callback.onError();
                    return;
                }
                ArrayList<Group> list = new ArrayList<>();
                boolean current;
                synchronized (Groups.class) {
                    current = gen == generation;
                    if (current) {
                        groups.clear();
                        groups.addAll((List<Group>) result);
                        loaded = true;
                        fillGroups(list, minAdminLevel);
                    }
                }
                if (!current) {
                    callback.onError();
                    return;
                }
                callback.onLoaded(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                L.logError(t, "Groups");
                callback.onError();
            }
        });
    }

    /**
     * The loaded communities where the user has at least the given admin level and whose name holds the query, in
     * any case.
     */
    public static void search(String query, int minAdminLevel, GroupsSearchCallback callback) {
        ArrayList<Group> list = new ArrayList<>();
        fillGroups(list, minAdminLevel);
        String q = query.toLowerCase();
        ArrayList<Group> found = new ArrayList<>();
        for (Group g : list) {
            if (g.name != null && g.name.toLowerCase().contains(q)) {
                found.add(g);
            }
        }
        callback.onLoaded(found);
    }

    /** The answer to a community's invitation (for an event: going, maybe, or not). */
    public enum JoinType {
        ACCEPT, UNSURE, DECLINE
    }

    /** Answers the invitation: joins (groups.join, "maybe" as not_sure), or declines it (groups.leave). */
    public static BooleanApiRequest join(Group group, JoinType type) {
        return type == JoinType.DECLINE ? new LeaveGroup(group.id) : new GroupSubscribeRequest(group.id, type == JoinType.UNSURE);
    }

    /** Joins the community (groups.join; "maybe" as not_sure). */
    public static BooleanApiRequest join(int groupId, boolean notSure) {
        return new GroupSubscribeRequest(groupId, notSure);
    }

    /** The communities changed on the server: loads them again. */
    public static void invalidate() {
        reload(true);
    }

    public interface GroupsLoadCallback {
        void onLoaded(List<Group> groups);

        void onError();
    }

    public interface GroupsSearchCallback {
        void onLoaded(List<Group> groups);
    }
}
