/*
 * Declares the paired view and presenter interfaces for a swipeable pager of live pages. The view
 * exposes pager position, a cover image and the player window, while the presenter supplies
 * per-position titles, reacts to page selection and control visibility, and hands out the live
 * player objects.
 */
package com.renrero.next.live.views.liveswipe;

import android.view.Window;

import com.vk.core.widget.LifecycleHandler;
import com.vk.media.player.video.PreviewImageView;
import com.renrero.next.live.LivePlayer;
import com.renrero.next.live.LivePlayerController;
import com.renrero.next.live.OwnerListener;
import com.renrero.next.live.VideoReadyListener;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.views.recommended.RecommendedContract;

public interface LiveSwipeContract {
	interface LiveSwipeView2 extends BaseView<LiveSwipePresenter> {
		boolean isActive();

		PreviewImageView getInnerCover();

		RecommendedContract.View2 getRecommendedView();

		void setPagerAdapter(LiveSwipeAdapter adapter);

		void hide();

		int getCurrentPosition();

		void setSelectedPosition(int selectedPosition);

		boolean removeCallbacks(Runnable runnable);

		Window getPlayerWindow();

	}

	interface LiveSwipePresenter extends BasePresenter {
		String getItemTitle(int position);

		String getItemSubtitle(int position);

		/**
		 * Takes the same pager positions that getItemTitle and getItemSubtitle are indexed by.
		 */
		void selectPage(int position);

		OwnerListener getLiveState();

		LivePlayer getLiveSettings();

		LivePlayerController getLiveStats();

		VideoReadyListener getLiveInfo();

		void showControls();

		void hideControls();

		void release();

		LifecycleHandler getLifecycleHandler();

	}
}
