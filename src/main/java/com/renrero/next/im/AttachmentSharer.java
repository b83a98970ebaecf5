/*
 * Sends shared or reposted attachments to a peer through the IM engine. Both share and repost
 * convert attachment DTOs into engine Attach objects and check the peer and attaches with
 * GroupIds. If that check fails, they log an exception, show the repost-error toast and return
 * false. When the check passes, send runs the command through engine.executeBlocking and turns any
 * engine exception into a logged false.
 */
package com.renrero.next.im;

import android.widget.Toast;

import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ContextUtils;
import com.vk.dto.common.Attachment;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.Command2;
import com.vk.im.engine.commands.messages.RepostCommand;
import com.vk.im.engine.commands.messages.ShareCommand;
import com.vk.im.engine.internal.GroupIds;
import com.vk.im.engine.models.attaches.Attach;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

public final class AttachmentSharer {
    public final static AttachmentSharer instance = new AttachmentSharer();

    /**
     * Read once at class initialisation, so ImEngineHolder.initEngine must have run before this
     * class is first used, or the field stays null.
     */
    private final static ImEngine engine = ImEngineHolder.getEngine();

    private AttachmentSharer() {
    }

    /**
     * An invalid peer id gives false without calling check; any exception from check is swallowed
     * and also gives false.
     */
    private static boolean tryAddAttaches(final int toPeerId, final List<? extends Attach> attaches) {
        if (!GroupIds.isValid(toPeerId)) {
            return false;
        }
        try {
            GroupIds.check((Collection<? extends Attach>) attaches);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public final boolean share(final Object tag, final int toPeerId, final String title, final String message, final Attachment attachment) {
        // A null attachment becomes an empty list, so a text-only share still passes through the
        // same check.
        final List<Attach> attaches = attachment != null ? CollectionsKt.listOf(AttachmentToAttachConverter.instance.convert(attachment)) : null;
        final List<Attach> send = attaches != null ? attaches : (List) EmptyList.INSTANCE;
        if (!tryAddAttaches(toPeerId, send)) {
            VkTracker.INSTANCE.logException(new IllegalStateException("Failed to share attaches "+send));
            ContextUtils.showToast(AppContextHolder.context, R.string.vkim_respost_error, Toast.LENGTH_SHORT);
            return false;
        }
        // Only the first attach, if any, is passed on, with an empty string for a null message and
        // "share" as the source.
        return send(tag, new ShareCommand(toPeerId, title, message != null ? message : "", (Attach) CollectionsKt.firstOrNull((List) send), "share"));
    }

    // flag bit 8 selects the default (empty) attaches, bit 16 the default source
    public static boolean repost(final AttachmentSharer instance, final Object tag, final int toPeerId
            , final String caption
            , Collection<? extends com.vk.dto.common.Attachment> attaches
            , String ref, final int flag) {
        // For example, flag 24 sets both bits, so the attaches are replaced by an empty list and
        // ref becomes "unknown"; with flag 4, neither changes.
        if ((flag & 8) != 0) {
            attaches = (Collection) EmptyList.INSTANCE;
        }
        if ((flag & 16) != 0) {
            ref = "unknown";
        }

        final Collection<Attach> collection = new ArrayList<Attach>();

        // Attachments that convert to null are dropped, so the list can be shorter than the input
        // or empty; attaches must be non-null unless bit 8 is set.
        for (final com.vk.dto.common.Attachment attachment : attaches) {
            final Attach attach = AttachmentToAttachConverter.instance.convert(attachment);
            if (attach != null)
                collection.add(attach);
        }

        final List<Attach> attachList = (List) collection;
        if (!tryAddAttaches(toPeerId, attachList)) {
            VkTracker.INSTANCE.logException(new IllegalStateException("Failed to share attaches " + attachList));
            ContextUtils.showToast(AppContextHolder.context, R.string.vkim_respost_error, Toast.LENGTH_SHORT);
            return false;
        }

        // The tag is passed as its simple class name, or null, whereas share passes the tag object
        // itself.
        final String className = tag != null ? tag.getClass().getSimpleName() : null;
        final RepostCommand cmd = new RepostCommand.Builder().setPeerId(toPeerId).setAttaches(attachList).setText(caption).setSource(ref).build();
        return send(className, cmd);
    }

    /**
     * The engine's failure (as when it is stopped) is logged and reported as false.
     */
    private static boolean send(final Object tag, final Command2<?> cmd) {
        try {
            engine.executeBlocking(tag, cmd);
            return true;
        } catch (Exception e) {
            VkTracker.INSTANCE.logException(e);
            return false;
        }
    }
}
