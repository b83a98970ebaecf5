package com.vk.profile.adapter.counters;

import java.util.List;

/**
 * What a profile counter shows beside its number: a row of photos, a line of text, or one image.
 */
public abstract class CounterPreview {

    /** The photos (their urls) of the first items. */
    public static final class Photos extends CounterPreview {
        public final List<String> photos;

        public Photos(List<String> photos) {
            this.photos = photos;
        }
    }

    /** A title with an optional subtitle, on at most maxLines lines. */
    public static final class Text extends CounterPreview {
        public final String title;
        public final String subtitle;
        public final int maxLines;

        public Text(String title, String subtitle) {
            this(title, subtitle, 1);
        }

        public Text(String title, String subtitle, int maxLines) {
            this.title = title;
            this.subtitle = subtitle;
            this.maxLines = maxLines;
        }
    }

    /** One image with an icon drawn over it. */
    public static final class Image extends CounterPreview {
        public final String url;
        public final int overlay;

        public Image(String url, int overlay) {
            this.url = url;
            this.overlay = overlay;
        }
    }
}
