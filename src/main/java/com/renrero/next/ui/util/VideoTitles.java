/*
 * Returns a video's title with emoji replaced for display, falling back to the unchanged title
 * when the replaced text is empty.
 */
package com.renrero.next.ui.util;

import android.text.TextUtils;

import com.vk.dto.common.VideoFile;
import com.vk.emoji.EmojiManager;

public final class VideoTitles {

    public static CharSequence getDisplayTitle(VideoFile videoFile) {
        final String text = EmojiManager.getInstance().replaceEmoji((CharSequence) videoFile.title).toString();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        return videoFile.title;
    }
}
