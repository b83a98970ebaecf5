/*
 * Declares contracts only, with no behavior. PostingHost keeps a PresenterCallbacks, and the panel
 * is the other half of the options UI. The two interfaces share several method names, from setDate
 * to applyChanges. Of all the members here, only PresenterPanel's three boolean getters return a
 * value.
 */
package com.vk.newsfeed.posting;

import java.util.Date;

/**
 * The post options of the posting screen: the presenter (PresenterCallbacks) that the panel and the
 * screen call, and the panel (PresenterPanel) that shows the options.
 */
public interface PostingPresenter {

    /**
     * PostingHost receives one through setPresenterCallbacks and calls it from two places:
     * openSettings calls openOptions, and every PostingHost.setDate calls setDate.
     */
    interface PresenterCallbacks {
        void reset();

        /**
         * The date may be null, because PostingHost forwards a cleared schedule as it stands.
         */
        void setDate(Date date);

        void onShow();

        void onHide();

        void openSchedule();

        void onResume();

        void openOptions();

        void onPause();

        void onDestroy();

        void setChecked(boolean checked);

        void openAudience();

        void openSignature();

        void toggleSigned();

        void setGeoEnabled(boolean enabled);

        void onLocationClick();

        void setCommentsEnabled(boolean enabled);

        void toggleFavorite();

        void setFriendsOnly(boolean enabled);

        void clearDate();

        void openLocation();

        void refreshActions();

        void lockGeo();

        void lockComments();

        void lockFriendsOnly();

        void applyChanges();
    }

    /**
     * Unlike the callbacks, the panel has no lifecycle methods (onResume, onPause, onDestroy) and
     * no lock methods.
     */
    interface PresenterPanel {
        void setDate(Date date);

        void openSchedule();

        void openOptions();

        void setChecked(boolean checked);

        void openAudience();

        void openSignature();

        void setGeoEnabled(boolean enabled);

        void showDateActions();

        void setCommentsEnabled(boolean enabled);

        void setFriendsOnly(boolean enabled);

        void setOptionsActive(boolean active);

        boolean isCommentsEnabled();

        boolean isFriendsOnly();

        boolean isChecked();

        void applyChanges();
    }
}
