package com.renrero.next;

import android.view.ViewGroup;

import com.vk.dto.common.Attachment;
import com.vk.im.ui.views.image_zhukov.AvatarHelper;
import com.vk.newsfeed.holders.attachments.AttachmentHolder;
import com.vk.newsfeed.holders.attachments.CommentAttachments.AttachmentCallback;
import com.vk.newsfeed.holders.attachments.AttachmentHolderFactory;
import com.vk.newsfeed.holders.attachments.StickerAttachmentHolder;
import com.vk.stickers.AnimationViewRegistry;

import java.util.List;

/**
 * Puts a comment's attachments into its attachment container: a row each, made by the feed's
 * AttachmentHolderFactory and bound to its attachment alone; an animated sticker is registered
 * with the list's AnimationViewRegistry under the comment's id, as the feed registers it under its
 * entry's.
 */
public final class AttachmentsBinder {

    private AttachmentsBinder() {
    }

    public static void bind(int id, List<Attachment> attachments, ViewGroup container, AttachmentCallback callback,
                            AnimationViewRegistry registry, AvatarHelper imageHelper) {
        for (Attachment attachment : attachments) {
            AttachmentHolder holder = AttachmentHolderFactory.createHolder(attachment, container);
            // A kind the factory does not know is left out.
            if (holder == null) continue;
            if (holder instanceof StickerAttachmentHolder && registry != null) {
                registry.onViewAttached(String.valueOf(id), ((StickerAttachmentHolder) holder).getAnimationView());
            }
            holder.setAttachmentAndBind(attachment);
            container.addView(holder.itemView);
        }
    }
}
