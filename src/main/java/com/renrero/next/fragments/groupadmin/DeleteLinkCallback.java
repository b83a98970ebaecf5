/*
 * After a successful delete, removes the link from the fragment's list, redraws the list and sets
 * linksChanged so onDestroy broadcasts a profile reload; errors get only the base callback's
 * handling.
 */
package com.renrero.next.fragments.groupadmin;

import android.content.Context;

import com.renrero.next.UserProfile;
import com.renrero.next.api.CompletionCallback;

final class DeleteLinkCallback extends CompletionCallback{

    final GroupLinksFragment fragment;
    final UserProfile profile;

    DeleteLinkCallback(final GroupLinksFragment fragment, final Context context, final UserProfile profile) {
        super(context);
        this.fragment=fragment;
        this.profile=profile;
    }

    @Override
    public final void onSuccess() {
        fragment.items.remove(profile);
        fragment.updateList();
        fragment.linksChanged=true;
    }
}
