package com.vk.im.ui.components.dialogs_list.vc_models;

import android.util.SparseArray;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersSimpleInfo;
import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.messages.Msg;

import java.util.List;

/**
 * What the dialogs list shows: its dialogs with their latest messages and titles, the members they
 * name, and whether older dialogs may follow.
 */
public final class DialogsListModel {
    public DialogsFilter filter;
    public Member member;
    public List<Dialog> dialogs;
    public SparseArray<Msg> latestMsgs;
    public SparseArray<CharSequence> drafts;
    public MembersSimpleInfo members;
    public boolean hasHistoryBefore;
}
