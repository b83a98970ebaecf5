/*
 * Adds the profile screen's roles to NewsfeedContract. Both roles are generic, so the Observable
 * from loadProfile and the argument of showProfile share one ExtendedUserProfile subtype.
 * ProfileView adds reload and load calls to the feed role. ProfileListView adds display calls for
 * the profile, its progress and empty states, post counts, details and photo options.
 */
package com.vk.newsfeed.contracts;

import android.support.annotation.StringRes;

import com.vk.profile.adapter.BaseInfoItem;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.Observable;

import java.util.List;

public interface ProfileContract extends NewsfeedContract {

    interface ProfileView<T extends ExtendedUserProfile> extends NewsfeedView {
        void reloadProfile();
        Observable<T> loadProfile();
    }

    interface ProfileListView<T extends ExtendedUserProfile> extends NewsfeedListView {
        void showProfile(T profile);
        void hideProgress();
        void showEmptyItem();
        void hideEmptyItem();
        /**
         * The postponed and suggested posts rows, from the profile's counts.
         */
        void updatePostsItems();
        /**
         * Adds the deltas to the postponed and suggested counts.
         */
        void addPostsCount(int postponed, int suggested);
        void setPostsCount(int count);
        void setEmptyText(@StringRes int resId);
        void setEmptyText(CharSequence text);
        /**
         * The profile photo's address.
         */
        void setStatus(String photo);
        void setUserId(int id);
        void showDetails(List<? extends BaseInfoItem> items);
        void openSection(String section);
        /**
         * true: the owner's posts only.
         */
        void setWallSelectorState(boolean ownerOnly);
        void hideWallProgress();
        void showPhotoOptions(boolean hasPhoto);
        void invalidateContent();
        void setRefreshEnabled(boolean enabled);
    }
}
