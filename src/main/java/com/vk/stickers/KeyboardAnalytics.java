/*
 * Collects statistics for one sticker keyboard session and sends them as tracker events, while the
 * static methods send single events at once. startSession clears earlier values and records the
 * start time. The update and mark methods raise running maxima or set flags. logKeyboardSession
 * turns that state into up to three summary events and then clears it, so the time event only
 * appears when startSession ran first.
 */
package com.vk.stickers;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;

public final class KeyboardAnalytics {
    /**
     * Shared instance of the nested tag, built through its public byte constructor because the
     * no-argument one is private.
     */
    public static final PrivateConstructorTag tag = new PrivateConstructorTag((byte) 0);
    private boolean emojiSent;
    private boolean scrolledToEnd;
    private boolean stickerSent;
    // -1 while no keyboard session is running
    private long sessionStartTime = -1;
    /**
     * Starts at 1 so only positions above 1 count; while it stays 1 the max-scroll event is
     * skipped.
     */
    private int maxPosition = 1;
    private int maxNavigationPosition = 1;
    private boolean usedFastScroll;

    /**
     * A null source is reported as "empty" rather than left out of the event.
     */
    public static void trackStickerSent(String source) {
        VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.SENT").addParam("from",
                source == null ? "empty" : source).build());
    }

    public static void trackEmojiClicked() {
        VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.EMOJI_CLICKED").build());
    }

    public static void trackManagementScreenShow(String source) {
        VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.MANAGEMENT_SCREEN_SHOW").addParam("from",
                source == null ? "empty" : source).build());
    }

    public final void startSession() {
        // Reset first so flags from a session that was never logged don't carry over; reset sets
        // the start to -1, which the next line then replaces.
        reset();
        this.sessionStartTime = System.currentTimeMillis();
    }

    private void reset() {
        this.maxPosition = 1;
        this.maxNavigationPosition = 1;
        this.usedFastScroll = false;
        this.sessionStartTime = -1;
        this.stickerSent = false;
        this.emojiSent = false;
        this.scrolledToEnd = false;
    }

    /**
     * Keeps a running maximum: 3 and then 2 leaves 3, and values of 1 or less never change it.
     */
    public final void updateMaxPosition(int position) {
        if (position > this.maxPosition) {
            this.maxPosition = position;
        }
    }

    public final void markFastScrollUsed() {
        this.usedFastScroll = true;
    }

    public final void updateMaxNavigation(int navigationPosition) {
        if (navigationPosition > this.maxNavigationPosition) {
            this.maxNavigationPosition = navigationPosition;
        }
    }

    public final void markStickerSent() {
        this.stickerSent = true;
    }

    public final void markEmojiSent() {
        this.emojiSent = true;
    }

    public final void markScrolledToEnd() {
        this.scrolledToEnd = true;
    }

    public final void trackSwipeRight() {
        trackSwipe("right");
    }

    public final void trackSwipeLeft() {
        trackSwipe("left");
    }

    public final void trackSwipeStickers() {
        trackSwipe("stickers");
    }

    public final void trackSwipeEmoji() {
        trackSwipe("emoji");
    }

    /**
     * Each swipe is logged as its own event, with the target passed as "to".
     */
    private static void trackSwipe(String to) {
        VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.SWIPE").addParam("to", to).build());
    }

    /**
     * Each summary is sent only when it has data; for example, a start 5999 ms ago is logged as
     * time 5, because integer division truncates.
     */
    public final void logKeyboardSession() {
        if (this.maxPosition > 1) {
            VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.KEYBOARD_MAX_SCROLL").addParam("position",
                    this.maxPosition).addParam("usedFastScroll", this.usedFastScroll)
                    .addParam("scrolledToEnd", this.scrolledToEnd).build());
        }
        if (this.maxNavigationPosition > 1) {
            VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.KEYBOARD_MAX_NAVIGATION_SELECTED").addParam(
                    "position", this.maxNavigationPosition).build());
        }
        // Without startSession the start is still -1, so no time event is sent.
        if (this.sessionStartTime > 0) {
            // session length in seconds
            VkTracker.INSTANCE.logEvent(new Event.Builder().setName("UI.STICKERS.KEYBOARD_SESSION_TIME").addParam("time",
                    (System.currentTimeMillis() - this.sessionStartTime) / 1000).addParam(
                    "stickerWasSent", this.stickerSent).addParam("emojiWasSent",
                    this.emojiSent).build());
        }
        // After this, a second call without a new startSession logs nothing, because the maxima
        // are back at 1 and the start is -1.
        reset();
    }

    /**
     * The no-argument constructor is private; the public one ignores its byte and delegates to it.
     */
    public static final class PrivateConstructorTag {
        private PrivateConstructorTag() {
        }

        public PrivateConstructorTag(byte b) {
            this();
        }
    }
}
