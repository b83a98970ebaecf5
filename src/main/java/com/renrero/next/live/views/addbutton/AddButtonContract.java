/*
 * Declares the two sides of a join or subscribe button. The presenter owns the state and handles
 * clicks, while views only draw the text, membership look and visibility that it pushes to them.
 */
package com.renrero.next.live.views.addbutton;

import android.content.Context;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;

public interface AddButtonContract {

    interface ButtonPresenter extends BasePresenter {
        void setContext(Context context);
        void setStats(LiveStatNew stats);
        void attachView(ButtonView view);

        void onActionClick();

    }

    interface ButtonView extends BaseView<ButtonPresenter> {
        void updateButton(String text, boolean isMemberRequest, boolean isMember);
        void setVisible(boolean visible);
    }
}
