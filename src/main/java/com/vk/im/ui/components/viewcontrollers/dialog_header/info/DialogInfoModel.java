/*
 * Holds the dialog and its member info as a mutable state model. The dialog starts null until
 * setDialog is called, while membersInfo starts as an empty MembersSimpleInfo, so getMembersInfo
 * returns an object before the first setter call.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info;

import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;

/**
 * Модель состояния DialogInfo
 *
 */
public final class DialogInfoModel {
    private Dialog dialog;
    private MembersSimpleInfo membersInfo = new MembersSimpleInfo();

    public final Dialog getDialog() {
        return dialog;
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final MembersSimpleInfo getMembersInfo() {
        return membersInfo;
    }

    public final void setMembersInfo(MembersSimpleInfo membersInfo) {
        this.membersInfo = membersInfo;
    }
}
