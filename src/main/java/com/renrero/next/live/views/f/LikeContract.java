/*
 * Declares the like view, which shows one bitmap per call, and the presenter that takes like
 * events with a sender id, a timestamp and a manual flag, from a bundled image or a URL.
 */
package com.renrero.next.live.views.f;

import android.graphics.Bitmap;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

public interface LikeContract {
    interface LikeView extends BaseView<LikePresenter>{
        void showLike(Bitmap bitmap);
    }

    interface LikePresenter extends LikeEventHandler {
        @Override
        void onDetach();
        @Override
        void onStart();
    }

    interface LikeEventHandler extends BasePresenter {
        void onLikeEvent(int userId, long timestamp, boolean manual);
        void onLikeUrlEvent(int userId, String url, long timestamp, boolean manual);
    }

}
