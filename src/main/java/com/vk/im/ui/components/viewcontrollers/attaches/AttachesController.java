package com.vk.im.ui.components.viewcontrollers.attaches;

import com.vk.core.util.RxErrors;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.MsgFromUser;
import com.vk.im.engine.utils.collection.IntSet;

import com.vk.navigation.Router;

import android.support.v4.app.Fragment;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Contract between an attachments screen and its host: navigation, lifecycle callbacks, message
 * display, selection state and sending of attachments.
 */
public interface AttachesController {
    Router getRouter();

    Object getHost();

    void onStart();
    void onNotificationsClick();
    void clear();

    void setLoading(boolean loading);

    void onTyping();

    void onResume2();
    void setTitle(String title, String body);

    void showMessage(MsgFromUser msg);
    void showMessageThen(MsgFromUser msg, Function0<Unit> fun);
    void setAttachChecked(int position, boolean checked);
    void sendStandaloneAttach(Attach attach);

    void sendAttach(int type, Attach attach, Consumer<Object> onSuccessAction, Action onErrorAction);
    void sendAttaches(int type, String message, List<? extends Attach> attachList, IntSet excludedFromLinks, Consumer<Object> onSuccessAction, Action onErrorAction);

    // The composer's (MsgSendVc's) calls, by the names the chat screen answers them under.

    default Fragment getFragment() {
        return (Fragment) getHost();
    }

    default Fragment getResultFragment() {
        return (Fragment) getHost();
    }

    default void sendAttach(int msgLocalId, Attach attach) {
        DefaultImpls.sendAttach$default(this, msgLocalId, attach, null, null, 12, null);
    }

    /**
     * A new message when msgLocalId is 0, else the edit of that message.
     */
    default void submitMessage(int msgLocalId, String text, List<? extends Attach> attaches, IntSet fwdMsgIds) {
        DefaultImpls.sendAttaches$default(this, msgLocalId, text, attaches, fwdMsgIds, null, null, 48, null);
    }

    default void onBotButtonClick(String text, String payload) {
        setTitle(payload, text);
    }

    default void onPendingAudioMsgChanged(boolean hasPending) {
        setLoading(hasPending);
    }

    void onEditCancelled();

    // Joining a channel and a bot keyboard's shown state have no engine command in the app yet:
    // these do nothing. The chat screen answers a message's delete and the attach picker.

    default void onJoinClick() {
    }

    default void requestMsgDelete(MsgFromUser msg, Function0<Unit> then) {
    }

    default void showAttachPicker() {
    }

    default void onBotKeyboardToggle(int peerId, boolean shown) {
    }

    final class DefaultImpls {
        /**
         * Отсылает вложение с типом 0 и обработчиками по умолчанию
         */
        public static void sendAttach$default(AttachesController attachesController, int msgLocalId, Attach attach, Consumer consumer, Action action, int mask, Object marker) {
            // The error action is an empty lambda, so a failed send runs no handler here; only the
            // success side gets the RxErrors default consumer.
            attachesController.sendAttach(0, attach, RxErrors.defaultConsumer(), () -> { });
        }

        /**
         * Отсылает вложения с обработчиками по умолчанию
         */
        public static void sendAttaches$default(AttachesController attachesController, int type, String message, List list, IntSet intSet, Consumer consumer, Action action, int mask, Object marker) {
            // Unlike sendAttach$default, the type passed in is forwarded unchanged.
            attachesController.sendAttaches(type, message, list, intSet, RxErrors.defaultConsumer(), () -> { });
        }
    }
}
