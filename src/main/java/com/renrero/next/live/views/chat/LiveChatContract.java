package com.renrero.next.live.views.chat;

import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.views.chat.LiveChatPresenter.ChatItemState;

import io.reactivex.Observable;

/**
 * Pairs a chat view with its presenter. The view forwards lifecycle and user actions to the
 * presenter and receives new events through addEvent.
 */
public interface LiveChatContract {

  interface LiveChatView extends BaseView<LiveChatPresenter> {
    void setAdapter(LiveChatAdapter adapter);
    void updateList();
    void addEvent(LiveEventModel liveEventModel);
    void scrollToEnd();
  }

  /**
   * Through LiveEventCallbacks this also extends BasePresenter, which is why views can forward
   * release, pause and resume to it.
   */
  interface LiveChatPresenter extends LiveEventCallbacks {
    void onChatSizeChanged(int size);

    void setLiveStat(final LiveStatNew liveStatNew);

    Observable<ChatItemState> loadItemState(int pointer, int size);

    void onCountChanged(int count);
    void onViewStateChanged(int pointer, int viewState);
    void onCampaignClick(int pointer, String campaignId);
    void onScrolled(int pointer, int scrollPointer, int chatListSize);
    void onScrollStateChanged(int pointer, int firstVisibleItemPosition, int oldState, boolean isProductCell);
    void onVisibilityChanged(int pointer, int firstViewVisibility, int type);
    void onCostItemClick(int eCostCitemPos);
    void onFavoriteClick(int favoritePos);
    void onItemSelected(int pointer);
  }

  /**
   * Actions on a single chat event. Each one gets the LiveEventModel it concerns.
   */
  interface LiveEventCallbacks extends BasePresenter {
    void onEventClick(LiveEventModel data);
    void onVideoClick(LiveEventModel data, final VideoFile vFile);
    void setEventEnabled(final LiveEventModel data, boolean enable);
    void onAuthorClick(LiveEventModel liveEvent, Group group, final UserProfile user);
    void onEventLongClick(final LiveEventModel data);
    void onEventDismiss(LiveEventModel data);
  }

}
