/*
 * Mutable holder for the chat settings screen: the dialog, its member list and member info, load
 * flags, a count, an edit permission and the last error. The constructor fills every object field
 * with a new placeholder, so getters return non-null values before the first setters run. Flags
 * start false and count starts at zero. Setters store whatever they are given, null included.
 */
package com.vk.im.ui.components.chat_settings;

import android.support.annotation.UiThread;

import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogMembersList;

@UiThread
public final class ChatSettingsState {
    private Throwable error;
    private MembersInfo members;
    private boolean refreshed;
    private boolean loaded;
    private boolean membersLoaded;
    private boolean pending;
    private DialogMembersList dialogData;
    private Dialog dialog;
    /**
     * Starts at zero, and setCount stores any int without a range check.
     */
    private int count;
    private boolean canEdit;
    public ChatSettingsState() {
        this.dialog = new Dialog();
        this.dialogData = new DialogMembersList();
        this.members = new MembersInfo();
        // getError returns this placeholder Throwable until setError is called.
        this.error = new Throwable();
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setMembers(MembersInfo membersInfo) {
        this.members = membersInfo;
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void setDialogData(DialogMembersList dialogMembersList) {
        this.dialogData = dialogMembersList;
    }

    public final void setError(Throwable error) {
        this.error = error;
    }

    public final void setLoaded(boolean value) {
        this.loaded = value;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final int getCount() {
        return this.count;
    }

    /**
     * A plain flag: nothing here ties it to loaded or refreshed, so callers keep them consistent.
     */
    public final void setPending(boolean value) {
        this.pending = value;
    }

    public final Dialog getDialog() {
        return this.dialog;
    }

    public final void setRefreshed(boolean value) {
        this.refreshed = value;
    }

    public final DialogMembersList getDialogData() {
        return this.dialogData;
    }

    public final void setMembersLoaded(boolean value) {
        this.membersLoaded = value;
    }

    public final MembersInfo getMembers() {
        return this.members;
    }

    public final void setCanEdit(boolean value) {
        this.canEdit = value;
    }

    public final boolean isPending() {
        return this.pending;
    }

    public final boolean isRefreshed() {
        return this.refreshed;
    }

    public final boolean isMembersLoaded() {
        return this.membersLoaded;
    }

    /**
     * Reports only what setCanEdit last stored, which is false by default.
     */
    public final boolean canEdit() {
        return this.canEdit;
    }

    public final Throwable getError() {
        return this.error;
    }
}
