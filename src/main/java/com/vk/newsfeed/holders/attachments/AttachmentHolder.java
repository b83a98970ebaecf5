/*
 * Base holder for feed attachments that keeps the attachment it shows plus an optional flag.
 * bindItem pulls both from an AttachmentItem state before delegating to the base.
 * setAttachmentAndBind sets only the attachment and binds with a null entry, so subclasses read
 * their data through getAttachment rather than from the bound entry.
 */
package com.vk.newsfeed.holders.attachments;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.newsfeed.items.AttachmentItem;
import com.vk.newsfeed.holders.NewsEntryHolder;
import com.renrero.next.ui.entries.AttachmentState;

public abstract class AttachmentHolder extends NewsEntryHolder<NewsEntry> {
    /** NULL until .bind(...) with attach was not called */
    @Nullable private Attachment attachment;
    /** NULL подразумевает "без признака" */
    @Nullable private Boolean boundFlag;

    public AttachmentHolder(@LayoutRes int layoutId, @Nullable ViewGroup parent) {
        super(layoutId, parent);
    }

    public AttachmentHolder(@NonNull View itemView, ViewGroup parent) {
        super(itemView, parent);
    }

    protected final void setAttachment(@Nullable Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void bindItem(AttachmentState state) {
        // Any other state type leaves the attachment and flag as they were stored before, so a
        // reused holder keeps its earlier values.
        if (state instanceof AttachmentItem) {
            AttachmentItem item = (AttachmentItem) state;
            this.attachment = item.getAttachment();
            // The flag is taken from the item's auto-play value.
            this.boundFlag = item.getAutoPlay();
        }
        super.bindItem(state);
    }

    @Nullable protected final Boolean getBoundFlag() {
        return boundFlag;
    }

    public final void setAttachmentAndBind(@NonNull Attachment attachment) {
        this.attachment = attachment;
        // The attachment is stored first because bind reads it through getAttachment; the entry
        // passed to bind is null.
        bind(null);
    }

    @Nullable protected final Attachment getAttachment() {
        return this.attachment;
    }
}
