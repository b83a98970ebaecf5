/*
 * Immutable holder that pairs an im Dialog with its MembersSimpleInfo so both travel as one value.
 * Neither field is checked for null.
 */
package com.vk.stories.members;

import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;

public final class DialogWithMembers {
    private final Dialog dialog;
    private final MembersSimpleInfo members;

    public DialogWithMembers(Dialog dialog, MembersSimpleInfo membersSimpleInfo) {
        this.dialog = dialog;
        this.members = membersSimpleInfo;
    }

    public final Dialog getDialog() {
        return this.dialog;
    }

    public final MembersSimpleInfo getMembers() {
        return this.members;
    }
}
