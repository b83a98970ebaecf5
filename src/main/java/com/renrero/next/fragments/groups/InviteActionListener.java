/*
 * Handles the accept and decline buttons on an invite row; data carries the join choice and flag
 * carries the row position. An accepted invite whose group type is 1 opens a three-choice dialog,
 * and the pick goes to InviteDialogClickListener. Every other case calls the fragment's joinGroup
 * at once with ACCEPT or DECLINE.
 */
package com.renrero.next.fragments.groups;

import android.app.AlertDialog;

import com.renrero.next.R;
import com.renrero.next.api.models.GroupMembership;
import com.renrero.next.callbacks.ActionListener;
import com.renrero.next.data.Groups;

final class InviteActionListener implements ActionListener {
    /**
     * Package-visible so the dialog listener can reach joinGroup through it.
     */
    final GroupInvitesFragment fragment;

    InviteActionListener(GroupInvitesFragment f) {
        fragment = f;
    }

    @Override
    public void onAction(Object item, Object data, int flag) {
        GroupMembership inv = (GroupMembership) item;
        // Unboxing fails if data is not a Boolean.
        boolean join = (Boolean) data;
        // accepting an event invite asks whether the user will attend
        if(inv.group.type == 1 && join) {
            new AlertDialog.Builder(fragment.getActivity()).setItems(new CharSequence[] {fragment.getString(R.string.group_inv_event_accept), fragment.getString(R.string.group_inv_event_unsure), fragment.getString(R.string.group_inv_decline)}, new InviteDialogClickListener(this, inv, flag)).show();
        } else {
            fragment.joinGroup(inv, join ? Groups.JoinType.ACCEPT : Groups.JoinType.DECLINE, flag);
        }
    }
}
