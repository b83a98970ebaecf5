/*
 * Handles the reply to a lookup of a comment's author for PostViewFragment and opens a profile in
 * every case except errors other than 104. A fallback profile is built from the comment's fromId,
 * screenName and ownerName. On success, the first returned profile is opened if its id is
 * non-zero. Otherwise the fallback is opened, carrying that profile's extras. Other errors go to
 * ApiCallback's default handling.
 */
package com.renrero.next.fragments;

import android.content.Context;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.NewsComment;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.data.VKList;

/**
 * Looks up a comment author before opening their profile.
 */
final class CommentAuthorCallback extends ApiCallback {
    final PostViewFragment fragment;
    final NewsComment comment;

    CommentAuthorCallback(final PostViewFragment fragment, final Context context, final NewsComment comment) {
        super(context);
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public final void onError(final VKApiExecutionException ex) {
        // On error 104, the profile is opened from the comment's own author fields instead of
        // showing the error.
        if (ex.getCode() == 104) {
            final UserProfile userProfile = new UserProfile();
            userProfile.id = this.comment.fromId;
            userProfile.screenName = this.comment.screenName;
            userProfile.name = this.comment.ownerName;
            userProfile.extras = new UserProfile.Extras();
            PostViewFragment.openProfile(this.fragment, userProfile);
            return;
        }
        super.onError(ex);
    }

    @Override
    public final void onSuccess(final Object o) {
        // A result whose first profile has a non-zero id is opened as returned.
        final VKList list = (VKList) o;
        // The fallback is built before the list is checked so that both branches below can use it.
        final UserProfile userProfile = new UserProfile();
        userProfile.id = this.comment.fromId;
        userProfile.screenName = this.comment.screenName;
        userProfile.name = this.comment.ownerName;
        userProfile.extras = new UserProfile.Extras();
        if (list.size() > 0) {
            final UserProfile userProfile2 = (UserProfile) list.get(0);
            if (userProfile2.id != 0) {
                PostViewFragment.openProfile(this.fragment, (UserProfile) list.get(0));
            } else {
                // Example: a first entry with id 0 is not opened itself. Its extras move onto the
                // fallback, which keeps the comment's id and names.
                userProfile.extras = userProfile2.extras;
                PostViewFragment.openProfile(this.fragment, userProfile);
            }
        } else {
            // With an empty result, the fallback opens with new, empty Extras.
            PostViewFragment.openProfile(this.fragment, userProfile);
        }
    }
}
