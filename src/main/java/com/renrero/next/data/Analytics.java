package com.renrero.next.data;

/**
 * Stand-in for the app's statistics client (the analytics service is not rebuilt here): it sends
 * nothing. Its view-time tracking of feed posts, which shades the posts it counts, is off.
 */
public final class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    private final Setting viewPostTime = new Setting();
    private final DiscoverStats discoverStats = new DiscoverStats();

    private Analytics() {
    }

    public static Analytics instance() {
        return INSTANCE;
    }

    /** Whether the statistics client runs: it does not here. */
    public static boolean isEnabled() {
        return false;
    }

    /** Calls an ad's statistics address; nothing is sent here. */
    public static void send(com.renrero.next.statistics.StatisticUrl url) {
    }

    /** Records an event of an item's statistics; nothing is sent here. */
    public static void track(com.renrero.next.statistics.Statistic statistic, String event) {
    }

    /** An event of the statistics client under its name; nothing is sent here. */
    public static AudioPlayEvent track(String name) {
        return new AudioPlayEvent();
    }

    /** The discover grid's view times; nothing is sent here. */
    public DiscoverStats getDiscoverStats() {
        return discoverStats;
    }

    /** Records that a screen was opened; nothing is sent here. */
    /** The user followed or unfollowed someone from a list of suggestions. */
    public static void trackSubscriptionChange() {
        event("subscription_change").send();
    }

    public static void trackScreen(android.content.Context context, String screen) {
    }

    public Setting getViewPostTime() {
        return viewPostTime;
    }

    /** An event of the statistics client, made up of named values; nothing is sent here. */
    public static Event create(String name) {
        return new Event();
    }

    /** The view event of an ad in the feed, sent with its statistics; nothing is sent here. */
    public static Event create(com.renrero.next.statistics.Statistic ad) {
        return new Event();
    }

    public static final class Event {
        public Event put(String key, Object value) {
            return this;
        }

        public void send() {
        }
    }

    /** An event of the music player's statistics, made up of named values; nothing is sent here. */
    public static AudioPlayEvent createEvent(String name) {
        return new AudioPlayEvent();
    }

    /** The same kind of event under the name the story editor uses; nothing is sent here. */
    public static AudioPlayEvent event(String name) {
        return new AudioPlayEvent();
    }

    /** Whether an event under this key was marked within its time to live: none is, as nothing is sent. */
    public static boolean wasLogged(String key) {
        return false;
    }

    /** Marks an event as sent for ttlMs; nothing is kept here. */
    public static void markLogged(String key, long ttlMs) {
    }

    public static final class AudioPlayEvent {
        public AudioPlayEvent unique() {
            return this;
        }

        public AudioPlayEvent buffered() {
            return this;
        }

        public AudioPlayEvent version(int version) {
            return this;
        }

        public AudioPlayEvent param(String key, Object value) {
            return this;
        }

        public void commit() {
        }

        public AudioPlayEvent addParam(String key, Object value) {
            return this;
        }

        public AudioPlayEvent put(String key, Object value) {
            return this;
        }

        public AudioPlayEvent putParam(String key, Object value) {
            return this;
        }

        public void send() {
        }
    }

    /** How long each discover post was seen. */
    public static final class DiscoverStats {
        public void trackView(String ref, String trackCode, int ownerId, int postId, int timeMs) {
        }

        public void flush() {
        }
    }

    /** One switch of the statistics client. */
    public static final class Setting {
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }
}
