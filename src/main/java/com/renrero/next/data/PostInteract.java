package com.renrero.next.data;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;

/**
 * Stand-in for the statistics of what a user does with a feed post (the analytics service is not
 * rebuilt here): the rows of a post share one, a screen it is handed to gets it in its intent,
 * and an action tracked on it is recorded nowhere.
 */
public final class PostInteract extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<PostInteract> CREATOR = new Serializer.Creator<PostInteract>() {
        @Override
        public PostInteract createFromSerializer(@NonNull Serializer s) {
            return new PostInteract();
        }

        @Override
        public PostInteract[] newArray(int size) {
            return new PostInteract[size];
        }
    };

    /**
     * What the user did with the post.
     */
    public enum Type {
        hide, report, open_photo, video_start, audio_start, link_click, attached_link_click, snippet_action, snippet_button_action
    }

    /**
     * Set for a post that is an ad: its views are tracked by the ad service, not here.
     */
    public String trackCode;

    /** The interaction record of a feed entry shown with the given track code. */
    public static PostInteract create(com.vk.dto.newsfeed.entries.NewsEntry entry, String trackCode) {
        PostInteract interact = new PostInteract();
        interact.trackCode = trackCode;
        return interact;
    }

    public void trackAction(Type type) {
    }

    /** The link the next tracked click is on. */
    private String link;

    public PostInteract withLink(String url) {
        link = url;
        return this;
    }

    /** A click on the link given by withLink. */
    public void trackClick(Type type) {
        report(type, link);
    }

    /** Adds an ad's statistics urls to send with the post's actions. */
    public void add(java.util.List<com.renrero.next.statistics.StatisticUrl> urls) {
    }

    /** An action on one of the post's links. */
    public void report(Type type, String url) {
    }

    @Override
    public void serializeTo(Serializer s) {
    }
}
