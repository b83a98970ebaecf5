/*
 * Wraps request classes behind static methods that each build one request from plain ids or from
 * fields of UserProfile, Group or VideoFile and return its toObservable() result unchanged. Two
 * predicates judge numeric status codes without sending any request. The only instance methods are
 * reached through a lazily created singleton. They request one user with a fixed list of field
 * names and unwrap the single profile from the returned list. No other state is kept.
 */
package com.renrero.next.live.events;

import com.vk.api.execute.FriendsAddRequest;
import com.vk.api.execute.FriendsDeleteRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.account.AccountBlockRequest;
import com.renrero.next.api.groups.GroupSubscribeRequest;
import com.renrero.next.api.groups.GroupsBanUser;
import com.renrero.next.api.groups.GroupsGetById;
import com.renrero.next.api.groups.LeaveGroup;
import com.renrero.next.api.models.Group;
import com.renrero.next.auth.AuthManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.List;

public class GroupsHelper {
    /**
     * Volatile so that, with the double-checked locking in getInstance, another thread never sees
     * a reference to a half-built instance.
     */
    private static volatile GroupsHelper instance;

    private GroupsHelper() {

    }

    public static GroupsHelper getInstance() {
        if (instance == null) {
            synchronized (GroupsHelper.class) {
                // Checked again under the lock, so two threads that both saw null outside it
                // create just one instance.
                if (instance == null)
                    instance = new GroupsHelper();
            }
        }
        return instance;
    }

    public static Observable<Boolean> joinGroup(int groupId, int userId) {
        // joinGroup and leaveGroup build the same GroupsBanUser request and differ only in the
        // third argument, true here and false there.
        GroupsBanUser groupsBanUser = new GroupsBanUser(groupId, userId, true, -1, 0, "", false);
        return groupsBanUser.toObservable();
    }

    public static Observable<Integer> saveVideoToProfile(UserProfile userProfile, VideoFile videoFile) {
        // Reads uid, videoId and ownerId directly, so a null userProfile or videoFile throws
        // NullPointerException before any request exists.
        FriendsAddRequest liveSaveRequest = new FriendsAddRequest(userProfile.uid, null, 1, videoFile.videoId, videoFile.ownerId);
        return liveSaveRequest.toObservable();
    }

    public static Observable<Boolean> saveVideoToGroup(Group group, VideoFile videoFile) {
        GroupSubscribeRequest groupsEditRequest = new GroupSubscribeRequest(group.id, false, null, videoFile.videoId, videoFile.ownerId);
        return groupsEditRequest.toObservable();
    }

    public static boolean isAvailableForLive(UserProfile userProfile) {
        // True only if friendStatus is neither 1 nor 3 and uid is not the current user; for
        // example friendStatus 2 for another user gives true, while friendStatus 1 gives false.
        return userProfile.friendStatus != 3 && userProfile.friendStatus != 1 && !AuthManager.isCurrentUser(userProfile.uid);
    }

    public static boolean isGroupActive(Group group) {
        // False for memberStatus 1, 3 or 4 and true for every other value, such as 0 or 2.
        return group.memberStatus != 1 && group.memberStatus != 4 && group.memberStatus != 3;
    }

    public static Observable<Group> loadGroup(int groupId) {
        GroupsGetById groupsGetById = new GroupsGetById(groupId);
        // loadGroup and fetchGroup build identical GroupsGetById requests.
        return groupsGetById.toObservable();
    }

    public static Observable<Boolean> leaveGroup(int groupId, int userId) {
        GroupsBanUser groupsBanUser = new GroupsBanUser(groupId, userId, false, -1, 0, "", false);
        return groupsBanUser.toObservable();
    }

    public static Observable<Integer> getProfileCounter(UserProfile userProfile) {
        // getProfileCounter and getLiveCounter both use a single-id FriendsDeleteRequest; this one
        // takes the id from userProfile.uid.
        FriendsDeleteRequest friendsGetCount = new FriendsDeleteRequest(userProfile.uid);
        return friendsGetCount.toObservable();
    }

    public static Observable<Boolean> isGroupMember(Group group) {
        LeaveGroup groupsIsMember = new LeaveGroup(group.id);
        return groupsIsMember.toObservable();
    }

    public static Observable<Integer> getUserCounter(int userId) {
        // Two-argument form of FriendsAddRequest, unlike the five-argument one in
        // saveVideoToProfile.
        FriendsAddRequest followCounterRequest = new FriendsAddRequest(userId, null);
        return followCounterRequest.toObservable();
    }

    public static Observable<Boolean> checkGroupAccess(int groupId) {
        // Three-argument form of the request that saveVideoToGroup builds with five arguments.
        GroupSubscribeRequest groupsEditRequest = new GroupSubscribeRequest(groupId, false, null);
        return groupsEditRequest.toObservable();
    }

    public static Observable<Integer> getLiveCounter(int ownerId) {
        FriendsDeleteRequest getLiveCounterRequest = new FriendsDeleteRequest(ownerId);
        return getLiveCounterRequest.toObservable();
    }

    public static Observable<Boolean> checkMembership(int groupId) {
        LeaveGroup groupsIsMember = new LeaveGroup(groupId);
        return groupsIsMember.toObservable();
    }

    public static Observable<Group> fetchGroup(int groupId) {
        GroupsGetById fullSingleGroupRequest = new GroupsGetById(groupId);
        return fullSingleGroupRequest.toObservable();
    }

    public static Observable<Boolean> enableNotifications(int ownerId) {
        // enableNotifications and disableNotifications differ only in the boolean passed to
        // AccountBlockRequest.
        AccountBlockRequest subscribeRequest = new AccountBlockRequest(ownerId, true);
        return subscribeRequest.toObservable();
    }

    public static Observable<Boolean> disableNotifications(int ownerId) {
        AccountBlockRequest subscribeRequest = new AccountBlockRequest(ownerId, false);
        return subscribeRequest.toObservable();
    }

    public final Observable<UserProfile> getUserProfile(int userId) {
        // The names are sent to UsersGetRequest as given, one per entry.
        String[] additional = new String[]{
                "first_name",
                "last_name",
                "photo_50",
                "photo_100",
                "photo_200",
                "name",
                "friend_status",
                "photo_medium_rec",
                "photo_rec",
                "is_friend",
                "sex",
                "domain"
        };
        int[] ids = new int[]{userId};
        com.renrero.next.live.api.requests.UsersGetRequest getUserProfileRequest = new com.renrero.next.live.api.requests.UsersGetRequest(ids, additional);
        return getUserProfileRequest.toObservable().flatMap(new Function<List<UserProfile>, Observable<UserProfile>>() {
            @Override
            public final Observable<UserProfile> apply(List<UserProfile> list) throws Exception {
                // Only one id is requested, so the first element is the profile; an empty list
                // makes get(0) throw, and RxJava delivers that as onError.
                return Observable.just(list.get(0));
            }
        });
    }

    public final Observable<UserProfile> getUserProfileDetailed(int userId) {
        String[] additional = new String[]{
                "can_send_friend_request,sex,first_name",
                "last_name",
                "photo_50",
                "photo_100",
                "photo_200",
                "name",
                "friend_status",
                "is_video_live_notifications_blocked",
                "blacklisted",
                "blacklisted_by_me"
        };
        int[] ids = new int[]{userId};
        com.renrero.next.live.api.requests.UsersGetRequest getUserProfileRequest = new com.renrero.next.live.api.requests.UsersGetRequest(ids, additional);
        return getUserProfileRequest.toObservable().flatMap(new Function<List<UserProfile>, Observable<UserProfile>>() {
            @Override
            public final Observable<UserProfile> apply(List<UserProfile> list) throws Exception {
                // Same unwrap as in getUserProfile, with the same onError on an empty list.
                return Observable.just(list.get(0));
            }
        });
    }

}
