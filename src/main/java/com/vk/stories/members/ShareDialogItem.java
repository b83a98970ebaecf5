package com.vk.stories.members;

import com.vk.im.engine.models.users.User;

/**
 * A dialog a story can be sent to, as the share list shows it: a chat (with its members) or a
 * user, its title, and whether it is picked.
 */
public final class ShareDialogItem {
    private final int dialogId;
    private final String title;
    private final DialogWithMembers dialog;
    private final User user;
    private boolean checked;

    public ShareDialogItem(int dialogId, String title, DialogWithMembers dialog, User user, boolean checked) {
        this.dialogId = dialogId;
        this.title = title;
        this.dialog = dialog;
        this.user = user;
        this.checked = checked;
    }

    public int getDialogId() {
        return dialogId;
    }

    public String getTitle() {
        return title;
    }

    public DialogWithMembers getDialog() {
        return dialog;
    }

    public User getUser() {
        return user;
    }

    public boolean getChecked() {
        return checked;
    }
}
