/*
 * Supplies one prefetch image URL per attachment state. When the entry is a PromoButton, the URL
 * is its icon's size closest to 48 dp wide; otherwise the URL is null.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.core.util.Screen;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.newsfeed.entries.PromoButton;
import com.renrero.next.ui.entries.AttachmentState;

public final class PromoButtonPrefetcher extends PrefetchProvider
{
    @Override
    public int getItemCount(AttachmentState attachmentState)
    {
        // Always one slot, even for entries that are not promo buttons; getItemUrl returns null
        // for those.
        return 1;
    }

    @Override
    public String getItemUrl(AttachmentState attachmentState, int index)
    {
        if(!(attachmentState.entry instanceof PromoButton))
            return null;

        PromoButton promoButton = (PromoButton)attachmentState.entry;
        final Image image = promoButton.getIcon();
        if (image != null) {
            ImageSize imageSize = image.getClosestSizeByWidth(Screen.dp(48.0F));
            if (imageSize != null) {
                return  imageSize.getUrl();
            }
        }

        return null;
    }
}
