/*
 * Defines the two sides of the recommended owners list. The presenter handles owner clicks, load
 * results and update control, and it owns the adapter. The view exposes progress, error and hidden
 * state, scrolling and row selection.
 */
package com.renrero.next.live.views.recommended;

import android.support.v7.widget.RecyclerView;

import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;

public interface RecommendedContract {
    interface Presenter extends BasePresenter {
        void onOwnerClicked(VideoOwner videoOwner, boolean isVoted);

        void setLiveStat(LiveStatNew liveStat);

        void onDataLoaded(boolean fromCache);

        void markLastUpdate();

        void stopUpdates();

        RecommendedAdapter getAdapter();

        boolean isDataLoaded();
    }

    interface View2 extends BaseView<Presenter> {
        void setProgressVisibility(boolean visible);

        void setErrorVisibility(boolean visible);

        void setHidden(boolean b);

        /**
         * The view receives the adapter that the presenter builds, so the list is attached through
         * the view rather than created by it.
         */
        void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter);

        void scrollToPosition(int index);

        void setSelectedPosition(int position);

        void setSelectedIndex(int index);

        void clearSelection();

        void notifyItemsChanged();
    }
}
