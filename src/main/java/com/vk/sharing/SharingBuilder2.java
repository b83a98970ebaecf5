package com.vk.sharing;

import android.content.Context;
import android.content.Intent;

import com.vk.dto.common.Attachment;
import com.vk.sharing.action.ActionsInfo;
import com.renrero.next.RepostActivity;
import com.renrero.next.attachments.PostAttachment;

/**
 * Shares an attachment or a text: a text that may not go to dialogs goes to the system's share sheet, a post to the
 * sharing sheet (SharingActivity: to dialogs, or reposted to a wall), anything else to the app's repost screen, which
 * lets one pick a dialog and opens it with the attachment to send.
 */
public class SharingBuilder2 {
    private final Context context;
    private Attachment attachment;
    private ActionsInfo actionsInfo;

    SharingBuilder2(Context context) {
        this.context = context;
    }

    public static SharingBuilder2 from(Context context) {
        return new SharingBuilder2(context);
    }

    /** Shares a link as plain text through the system's chooser. */
    public static void shareLink(Context context, String link) {
        context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link), null));
    }

    public SharingBuilder2 setAttachment(Attachment attachment) {
        this.attachment = attachment;
        return this;
    }

    public SharingBuilder2 setActionsInfo(ActionsInfo actionsInfo) {
        this.actionsInfo = actionsInfo;
        return this;
    }

    public SharingBuilder2 withAttachment(Attachment attachment) {
        return setAttachment(attachment);
    }

    public SharingBuilder2 withActions(ActionsInfo actionsInfo) {
        return setActionsInfo(actionsInfo);
    }

    public void show() {
        if (actionsInfo != null && !actionsInfo.internalEnabled && actionsInfo.text != null) {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, actionsInfo.text);
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        if (attachment instanceof PostAttachment) {
            context.startActivity(new Intent(context, SharingActivity.class).putExtra(SharingActivity.POST, attachment));
            return;
        }
        context.startActivity(new Intent(context, RepostActivity.class)
                .putExtra("attachments", new Attachment[]{attachment}));
    }

    /** show() under the name the im bridge calls it by (Sharing). */
    public void share() {
        show();
    }
}
