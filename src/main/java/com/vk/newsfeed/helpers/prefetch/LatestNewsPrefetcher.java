/*
 * Supplies one prefetch URL for a latest-news entry: its image size whose width is closest to 64
 * dp. Other entry types, no image or no matching size give null.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.core.util.Screen;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.newsfeed.entries.LatestNewsItem;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.ui.entries.AttachmentState;

public final class LatestNewsPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        return 1;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        NewsEntry entry = state.entry;
        if (!(entry instanceof LatestNewsItem)) {
            entry = null;
        }
        LatestNewsItem latestNewsItem = (LatestNewsItem) entry;
        if (latestNewsItem != null) {
            Image image = latestNewsItem.getImage();
            if (image != null) {
                // The target width is Screen.dp(64f), so the size picked follows that helper's
                // conversion of 64 dp.
                ImageSize size = image.getClosestSizeByWidth(Screen.dp(64.0f));
                if (size != null) {
                    return size.getUrl();
                }
            }
        }
        return null;
    }
}
