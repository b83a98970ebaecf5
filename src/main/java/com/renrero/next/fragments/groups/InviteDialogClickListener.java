/*
 * Turns a pick in the event-invite dialog into a joinGroup call for the stored invite and row
 * position.
 */
package com.renrero.next.fragments.groups;

import android.content.DialogInterface;

import com.renrero.next.api.models.GroupMembership;
import com.renrero.next.data.Groups;

final class InviteDialogClickListener implements DialogInterface.OnClickListener {
    final InviteActionListener actionListener;
    final GroupMembership membership;
    final int position;

    InviteDialogClickListener(InviteActionListener l, GroupMembership inv, int pos) {
        actionListener = l;
        membership = inv;
        position = pos;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which follows the dialog's item order: 0 is ACCEPT, 1 is UNSURE, and any other index is
        // DECLINE.
        actionListener.fragment.joinGroup(membership, which == 0 ? Groups.JoinType.ACCEPT : which == 1 ? Groups.JoinType.UNSURE : Groups.JoinType.DECLINE, position);
    }
}
