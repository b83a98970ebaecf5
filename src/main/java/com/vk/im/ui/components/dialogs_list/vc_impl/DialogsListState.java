package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.util.SparseArray;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.messages.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * What the dialogs list's view shows. Modes: 1 - progress, 2 - empty (all), 3 - empty (unread),
 * 4 - dialogs. metaInfo holds each dialog's latest message and extraInfo its title, by dialog id.
 */
final class DialogsListState {
    int mode = 1;
    DialogsFilter filter = DialogsFilter.ALL;
    Member member = new Member();
    List<Dialog> dialogs = new ArrayList<>();
    boolean hasMore = false;
    MembersSimpleInfo profiles = new MembersSimpleInfo();
    SparseArray<Msg> metaInfo = new SparseArray<>();
    SparseArray<CharSequence> extraInfo = new SparseArray<>();

    Dialog findDialog(Long dialogId) {
        for (Dialog dialog : dialogs) {
            if (dialog.getId() == dialogId) {
                return dialog;
            }
        }
        return null;
    }
}
