/*
 * Runs when the user confirms deleting a link. It sends a delete request built from the fragment's
 * "id" argument and the link's id, shows progress while it runs, and leaves the list update to
 * DeleteLinkCallback.
 */
package com.renrero.next.fragments.groupadmin;

import android.content.DialogInterface;

import com.renrero.next.UserProfile;
import com.renrero.next.api.groups.GroupsDeleteLink;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final GroupLinksFragment fragment;
    final UserProfile profile;

    DeleteConfirmListener(final GroupLinksFragment fragment, final UserProfile profile) {
        this.fragment=fragment;
        this.profile=profile;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        new GroupsDeleteLink(fragment.getArguments().getInt("id"), profile.id)
                .setCallback(new DeleteLinkCallback(fragment, fragment.getActivity(), profile))
                .wrapProgress(fragment.getActivity())
                .exec();
    }
}
