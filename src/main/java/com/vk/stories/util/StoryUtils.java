package com.vk.stories.util;

import com.vk.mediastore.AlbumEntry;

import java.util.ArrayList;

/**
 * Small helpers of the story camera.
 */
public final class StoryUtils {

    private StoryUtils() {
    }

    /** A badge's count: up to 99 as it is, more as "99+". */
    public static String formatCounter(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /** The albums that hold something, in their order. */
    public static ArrayList<AlbumEntry> filterAlbums(ArrayList<AlbumEntry> albums) {
        ArrayList<AlbumEntry> result = new ArrayList<>();
        if (albums != null) {
            for (AlbumEntry album : albums) {
                if (album != null && album.getCount() > 0) {
                    result.add(album);
                }
            }
        }
        return result;
    }
}
