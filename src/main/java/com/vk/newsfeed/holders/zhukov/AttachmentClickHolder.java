/*
 * Grid item holder that remembers the attachment it shows and forwards clicks to a listener. bind
 * stores both the attachment and the listener before calling the subclass's bindAttachment, so
 * onClick reports the most recently bound attachment.
 */
package com.vk.newsfeed.holders.zhukov;

import android.support.annotation.Nullable;
import android.view.View;

import com.vk.dto.common.Attachment;
import com.vk.im.ui.views.image_zhukov.GridItemHolder;

public abstract class AttachmentClickHolder extends GridItemHolder implements View.OnClickListener {

    public interface OnAttachmentClickListener {
        void onAttachmentClick(@Nullable Attachment attachment);
    }

    private Attachment attachment;
    private OnAttachmentClickListener listener;

    public AttachmentClickHolder(View itemView, int size) {
        super(itemView, size);
    }

    /**
     * Subclasses fill their views here; this is called from bind after the fields are set.
     */
    public abstract void bindAttachment(@Nullable final Attachment attachment);

    public final void bind(@Nullable Attachment attachment, @Nullable OnAttachmentClickListener listener) {
        this.attachment = attachment;
        this.listener = listener;

        bindAttachment(attachment);
    }

    @Override
    public void onClick(View v) {
        // A null listener makes clicks do nothing. The attachment may be null and is passed on as
        // it is.
        if (listener != null) {
            listener.onAttachmentClick(attachment);
        }
    }
}
