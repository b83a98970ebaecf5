/*
 * An immutable value holding a post's id and owner id, its like and repost counts, and its liked
 * and reposted flags. equals and hashCode both use all six fields, so two events match only when
 * every field agrees.
 */
package com.vk.newsfeed;

public final class PostRepostedEvent {
    private final int postId;
    private final int ownerId;
    private final int likes;
    private final int reposts;
    private final boolean isLiked;
    private final boolean isReposted;

    /**
     * Arguments are stored as given, with no range checks, so negative counts pass through
     * unchanged.
     */
    public PostRepostedEvent(int postId, int ownerId, int likes, int reposts, boolean isLiked, boolean isReposted) {
        this.postId = postId;
        this.ownerId = ownerId;
        this.likes = likes;
        this.reposts = reposts;
        this.isLiked = isLiked;
        this.isReposted = isReposted;
    }

    public final int getPostId() {
        return postId;
    }

    public final int getOwnerId() {
        return ownerId;
    }

    /**
     * Количество пользователей, которым понравилось запись.
     */
    public final int getLikes() {
        return likes;
    }

    /**
     * Количество пользователей, скопировавших запись.
     */
    public final int getReposts() {
        return reposts;
    }

    public final boolean isLiked() {
        return isLiked;
    }

    /**
     * The same reference is equal at once; otherwise the other object must be a PostRepostedEvent
     * with all six fields equal, and null or any other type gives false.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PostRepostedEvent) {
                PostRepostedEvent other = (PostRepostedEvent) obj;
                if (this.postId == other.postId && this.ownerId == other.ownerId && this.likes == other.likes && this.reposts == other.reposts && this.isLiked == other.isLiked && this.isReposted == other.isReposted) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final boolean isReposted() {
        return isReposted;
    }

    public final int hashCode() {
        // Each field is folded in with the usual factor of 31, and flags count as 1 or 0. For
        // example, postId 1, ownerId 2, zero counts, not liked and reposted gives 33, 1023, 31713,
        // 983103, then 30476193 + 1 = 30476194. Large values wrap silently in int arithmetic.
        int result = ((((((((postId * 31) + ownerId) * 31) + likes) * 31) + reposts) * 31) + (isLiked ? 1 : 0)) * 31;
        return result + (isReposted ? 1 : 0);
    }

    /**
     * The text is labelled EventWallPostReposted rather than with the class name, and lists the
     * fields in constructor order.
     */
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("EventWallPostReposted");
        stringBuilder.append("(");
        stringBuilder.append("postId=");
        stringBuilder.append(postId);
        stringBuilder.append(", ");
        stringBuilder.append("ownerId=");
        stringBuilder.append(ownerId);
        stringBuilder.append(", ");
        stringBuilder.append("likes=");
        stringBuilder.append(likes);
        stringBuilder.append(", ");
        stringBuilder.append("reposts=");
        stringBuilder.append(reposts);
        stringBuilder.append(", ");
        stringBuilder.append("isLiked=");
        stringBuilder.append(isLiked);
        stringBuilder.append(", ");
        stringBuilder.append("isReposted=");
        stringBuilder.append(isReposted);
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

}
