/*
 * Removes from the dialog's selectedIds every id that has no matching uid in the profile list
 * returned by the store friends request, then recomputes the dialog's price and send state and
 * shows its content.
 */
package com.renrero.next.fragments.gifts;

import com.vk.core.fragments.BaseFragment2;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.data.VKList;

import java.util.Iterator;

class FriendsCheckCallback extends ApiCallback {
    final GiftSendDialog dialog;

    FriendsCheckCallback(GiftSendDialog dialog, BaseFragment2 fragment) {
        super(fragment);
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        VKList<UserProfile> friends = (VKList) result;
        Iterator it = dialog.selectedIds.iterator();
        while (it.hasNext()) {
            int id = ((Integer) it.next()).intValue();
            boolean found = false;
            Iterator it2 = friends.iterator();
            while (it2.hasNext()) {
                if (((UserProfile) it2.next()).uid == id) {
                    found = true;
                }
            }
            if (!found) {
                // Removing through the iterator keeps the outer loop valid while the list shrinks:
                // with friends [3, 5], ids [3, 4, 5] become [3, 5].
                it.remove();
            }
        }
        dialog.dataLoaded();
        dialog.updateItemDecoration();
        dialog.showContent();
    }
}
