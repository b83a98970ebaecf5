package com.renrero.next.live.views.write;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

/**
 * The write bar under a live screen and its presenter. Over the camera, a touch on the preview
 * and the mask state reach the bar through the screen.
 */
public interface WriteContract {

    interface WritePresenter extends BasePresenter {
    }

    interface WriteScreen extends BaseView<WritePresenter> {

        /**
         * The camera preview behind the bar was touched.
         */
        void onCameraTouched();

        /**
         * Shows the mask button on while a mask is applied.
         */
        void setMaskButtonState(boolean active);
    }
}
