/*
 * Pairs the view and the presenter of the extra-actions panel for a live video. The presenter
 * fills in the titles and wires the add-button views and the recommended view, each of which the
 * shown implementation null-checks, to their own presenters.
 */
package com.renrero.next.live.views.extras;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.recommended.PresenterBinder;
import com.renrero.next.live.views.recommended.RecommendedContract;

public interface ExtraActionsContract {
    interface ExtraActionsView extends BaseView<ExtraActionsPresenter> {
        /**
         * The implementation passes a photo as the second argument, not a subtitle.
         */
        void showTitles(String title, String subTitle, String description);

        AddButtonContract.ButtonView getAddButton();

        AddButtonContract.ButtonView getImgAddButton();

        RecommendedContract.View2 getRecommendedView();
    }

    interface ExtraActionsPresenter extends BasePresenter {
        void setStat(LiveStatNew stat);

        void setRecommendedListener(PresenterBinder binder);

        void onOwnerClick();
    }
}
