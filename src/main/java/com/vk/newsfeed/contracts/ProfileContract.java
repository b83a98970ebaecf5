package com.vk.newsfeed.contracts;

import android.support.annotation.StringRes;

import com.vk.profile.adapter.BaseInfoItem;
import com.renrero.next.api.ExtendedUserProfile;

import io.reactivex.Observable;

import java.util.List;

public interface ProfileContract extends NewsfeedContract {

    /**
     * Both sides take a type parameter bounded by ExtendedUserProfile, and loadProfile yields that
     * exact type.
     */
    interface ProfileView<T extends ExtendedUserProfile> extends NewsfeedView {
        void reloadProfile();
        Observable<T> loadProfile();
    }

    interface ProfileListView<T extends ExtendedUserProfile> extends NewsfeedListView {
        void showProfile(T profile);
        void showProgress();
        void showLoadError();
        /**
         * rightVisibleX can also be set on its own through setRightVisibleX, but topOffset is
         * passed only here.
         */
        void updateToolbar(int rightVisibleX, int topOffset);
        void showContent();
        void setRightVisibleX(int rightVisibleX);
        void setStatus(CharSequence text);
        void setSubtitle(String text);
        void setAvatarVisible(boolean visible);
        void setProfileTitle(String title);
        void setToolbarVisible(boolean visible);
        void setInfoItems(List<? extends BaseInfoItem> items);
        void showBlocked();
        void invalidateMenu();
        void selectSection(int newSectionIndex);
        void setRefreshEnabled(boolean enabled);
        /**
         * Takes a string resource id, not the text itself.
         */
        void showToast(@StringRes int resId);
        void showDeleted();
    }
}
