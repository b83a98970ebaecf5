package com.renrero.next.live.views.chat;

import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;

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
   * release, pause and resume to it. A comment row's menu calls the actions below.
   */
  interface LiveChatPresenter extends LiveEventCallbacks {
    void sendStat(LiveStatNew liveStatNew);

    Observable<ChatItemState> loadMessages(int userId, int commentId);

    void updateProgress(int ownerId, int commentId, int userId);
    void updateState(int videoId, int ownerId, int commentId, boolean liveVideo);
    void updateMessage(int ownerId, int commentId, int userId);
    void updateCounters(int ownerId, int commentId);
    void updateOnlineCount(int userId);
    void removeMessage(int userId);
    void setBanned(int userId);
    void setVisible(int userId);
    void copyText(int commentId, String text);
    void setMode(int userId);
  }

  /**
   * The live events the dispatcher hands to the chat. Each one gets the LiveEventModel it concerns.
   */
  interface LiveEventCallbacks extends BasePresenter {
    void showEvent(LiveEventModel event);
    void addComment(LiveEventModel event, boolean hasScheduled);
    void addEvent(LiveEventModel event);
    void showOwnerEvent(LiveEventModel event, Group group, UserProfile user);
    void showVideoEvent(LiveEventModel event, VideoFile video);
    void onEventEnded(LiveEventModel event);
  }

}
