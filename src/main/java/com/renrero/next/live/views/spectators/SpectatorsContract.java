/*
 * Pairs the presenter and view interfaces for the live spectators panel. The view exposes setters
 * for owner info, balance, viewer count and elapsed time, and the presenter receives time and
 * viewer updates and decides whether tapping the owner opens a profile.
 */
package com.renrero.next.live.views.spectators;

import android.graphics.drawable.Drawable;

import com.renrero.next.api.models.LiveSpectators;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;

public interface SpectatorsContract {
    interface SpectatorsPresenterContract extends BasePresenter {
        void onTimeChanged(int elapsedSeconds);

        void onViewersChanged(LiveSpectators spectators);

        void setStat(LiveStatNew stat);

        boolean canOpenProfile();

        void openProfile();
    }

    interface SpectatorsView extends BaseView<SpectatorsPresenterContract> {
        void showTime();

        void setUserInfo(String name, String url, Drawable verifiedIcon);

        void setBalance(boolean show, int count);

        void hideBalance();

        void setCurrentViewers(int viewers);

        void setTimeText(int elapsedSeconds);
    }
}
