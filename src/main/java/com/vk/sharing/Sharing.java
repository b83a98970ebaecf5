package com.vk.sharing;

import android.content.Context;
import android.content.Intent;

import com.vk.dto.common.Attachment;
import com.vk.sharing.action.ActionsInfo;

/**
 * Shares an attachment or a text: a text that may not go to dialogs goes to the system's share sheet, anything else
 * to the app's repost screen (SharingBuilder2).
 */
public final class Sharing {
    private final Context context;
    private Attachment attachment;
    private ActionsInfo actions;

    private Sharing(Context context) {
        this.context = context;
    }

    public static Sharing from(Context context) {
        return new Sharing(context);
    }

    public Sharing withAttachment(Attachment attachment) {
        this.attachment = attachment;
        return this;
    }

    public Sharing withActions(ActionsInfo actions) {
        this.actions = actions;
        return this;
    }

    public void share() {
        if (actions != null && !actions.internalEnabled && actions.text != null) {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, actions.text);
            context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        SharingBuilder2.from(context).setAttachment(attachment).setActionsInfo(actions).show();
    }
}
