/*
 * Handles the reply to adding a link to a group. On success the returned profile goes to the top
 * of the fragment's list. On error, the url and description the user typed reopen the add dialog
 * so they can try again.
 */
package com.renrero.next.fragments.groupadmin;

import android.content.Context;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;

final class AddLinkCallback extends ApiCallback<UserProfile> {

    final GroupLinksFragment fragment;
    final String url;
    final String description;

    AddLinkCallback(final GroupLinksFragment fragment, final Context context, final String url, final String description) {
        super(context);
        this.fragment=fragment;
        this.url=url;
        this.description=description;
    }

    @Override
    public final void onSuccess(final UserProfile result) {
        // Index 0 puts the new link first; linksChanged makes onDestroy broadcast a profile
        // reload.
        fragment.items.add(0, result);
        fragment.updateList();
        fragment.linksChanged=true;
    }

    @Override
    public final void onError(final VKApiExecutionException error) {
        super.onError(error);
        // A fresh profile carries the typed text back into the dialog, and edit false keeps the
        // address field editable.
        final UserProfile profile=new UserProfile();
        profile.url=url;
        profile.name=description;
        fragment.showEditLinkDialog(profile, false);
    }
}
