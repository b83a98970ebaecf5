/*
 * Finishes an edit of a link's text. Both outcomes write the text into name when type is 1 and
 * into description otherwise. Success replaces the list entry with the same id and redraws the
 * list, while an error reopens the edit dialog with the typed text.
 */
package com.renrero.next.fragments.groupadmin;

import android.content.Context;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.UserProfile;
import com.renrero.next.api.CompletionCallback;

final class EditLinkCallback extends CompletionCallback {

    final GroupLinksFragment fragment;
    final UserProfile profile;
    final String text;

    EditLinkCallback(final GroupLinksFragment fragment, final Context context, final UserProfile profile, final String text) {
        super(context);
        this.fragment=fragment;
        this.profile=profile;
        this.text=text;
    }

    @Override
    public final void onSuccess() {
        if(profile.type==1)
            profile.name=text;
        else
            profile.description=text;
        // Entries are matched by id rather than by reference, and only the first match is
        // replaced.
        for(int i=0;i<fragment.items.size();i++){
            if(((UserProfile) fragment.items.get(i)).id==profile.id){
                fragment.items.set(i, profile);
                break;
            }
        }
        fragment.updateList();
    }

    @Override
    public final void onError(final VKApiExecutionException error) {
        super.onError(error);
        if(profile.type==1)
            profile.name=text;
        else
            profile.description=text;
        fragment.showEditLinkDialog(profile, true);
    }
}
