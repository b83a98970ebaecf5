/*
 * Builds the string keys that identify engine tasks; some are fixed strings, while the per-dialog,
 * per-group and per-peer keys append the id, so dialog 42 gives "im-msg-send-network-42".
 */
package com.vk.im.engine.internal;

import android.support.annotation.NonNull;

public final class TaskKeys {

  @NonNull
  public static String registerDeviceKey() {
    return "register-device-queue";
  }

  @NonNull
  public static String dialogsHistoryRefreshKey() {
    return "im-dialogs-history-refresh";
  }

  /**
   * The id is appended as decimal text, so distinct ids always give distinct keys, and -5 yields
   * "im-msg-send-network--5".
   */
  @NonNull
  public static String msgSendNetworkKey(int dialogId) {
    return "im-msg-send-network-" + dialogId;
  }

  @NonNull
  public static String markAsReadServerKey(int dialogId) {
    return "im-msg-mark-as-read-server-" + dialogId;
  }

  @NonNull
  public static String markAsReadLocalKey() {
    return "im-msg-mark-as-read-local";
  }

  public static String groupsMsgReceiveEnabledKey(int groupId) {
    return "im-groups-msg-receive-enabled-" + groupId;
  }

  public static String dialogNotificationsChangeKey(int peerId) {
    return "im-dialog-notifications-change-" + peerId;
  }

  public static String chatInviteKey() {
    return "im-chat-invite";
  }

  public static String fileConvertKey() {
    return "im-file-convert";
  }

}
