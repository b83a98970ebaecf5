/*
 * Abstract base view holder for discover items that keeps a per-holder timestamp and offers static
 * analytics helpers. Subclasses pick a constructor that either inflates a layout resource or wraps
 * a view that already exists. Each Companion method builds a "discover_action" event marked as a
 * click from the discover ref, adds a track code, and sends it.
 */
package com.vk.discover.holders;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.discover.DiscoverItem;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.stories.model.StoryEntry;
import com.renrero.next.data.Analytics;
import com.renrero.next.ui.holder.BaseViewHolder;

public abstract class DiscoverHolder extends BaseViewHolder<DiscoverItem> {

    public static final Companion Companion = new Companion((byte) 0);

    private static final float PIVOT_X = 0.5f;
    private static final float PIVOT_Y = 0.5f;
    private long timestamp;

    public DiscoverHolder(@LayoutRes int resource, ViewGroup parent) {
        super(resource, parent);
    }

    public DiscoverHolder(View view, ViewGroup parent) {
        super(view, parent);
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }

        /**
         * Sends a story click. A null story still sends the event, with a null track code.
         */
        public static void logStoryClick(StoryEntry story) {
            Analytics.event("discover_action")
                    .put("action", "clicked")
                    .put("type", "story")
                    .put("ref", "discover")
                    .put("track_code", story != null ? story.trackCode : null).send();
        }

        /**
         * The event is held in a variable before sending so post_id can be added only when needed.
         * It is added only when both the item and its news entry are non-null. A null item still
         * sends the event, with a null track code.
         */
        public static void logPostClick(DiscoverItem item) {
            Analytics.Event event = Analytics.create("discover_action")
                    .put("action", "clicked")
                    .put("type", "post")
                    .put("ref", "discover")
                    .put("track_code", item != null ? item.getTrackCode() : null);

            if (item != null) {
                NewsEntry newsEntry = item.getEntry();
                if (newsEntry != null) {
                    event.put("post_id", newsEntry.getId());
                }
            }
            event.send();
        }
    }
}
