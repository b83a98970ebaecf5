/*
 * Maps the chat screen's composer calls onto the composer's own method names. Every default method
 * except onSendFailed forwards to exactly one abstract member, so an implementer writes only the
 * abstract ones. setDialog drops a null dialog, isInputLocked reports draft restoring, collapse is
 * the back press, and reset cancels editing. hideBotKeyboard, onActivityResult, saving and
 * restoring state, onResume and onPause get no default here, so an implementer must provide them.
 */
package com.vk.im.ui.components.viewcontrollers.attaches;

import android.os.Bundle;
import android.view.View;

import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;

import java.util.Collection;
import java.util.Set;

/**
 * The composer in its own terms (MsgSendVc's); the chat screen's calls (AttachesComposer) come to
 * these members.
 */
public interface RenderViewController extends ViewController {
    void onViewCreated(AttachesController controller, View root, Bundle data);

    void applyArgs(int peerId, Bundle data);

    void onDialogChanged(Dialog dialog);

    void setMentionedUser(int userId);

    void setMentionedUsers(Set<Integer> userIds);

    void forwardMessages(Collection<? extends Msg> messages);

    void startEditing(MsgFromUser msg);

    void cancelEditing();

    void clearInput();

    void openStickers(int packId);

    void sendStickerById(int stickerId);

    boolean isDraftRestoring();

    boolean onBackPressed();

    void onDestroy();

    @Override
    default void bindView(AttachesController controller, View view, Bundle args) {
        onViewCreated(controller, view, args);
    }

    @Override
    default void setPeer(int peerId, Bundle args) {
        applyArgs(peerId, args);
    }

    @Override
    default void setDialog(Dialog dialog) {
        // A null dialog is ignored, so onDialogChanged only ever receives a dialog.
        if (dialog != null) {
            onDialogChanged(dialog);
        }
    }

    @Override
    default void setUserId(int userId) {
        setMentionedUser(userId);
    }

    @Override
    default void setMemberIds(Set<Integer> memberIds) {
        setMentionedUsers(memberIds);
    }

    @Override
    default void setForwardMsgs(Collection<? extends Msg> msgs) {
        forwardMessages(msgs);
    }

    @Override
    default void editMsg(MsgFromUser msg) {
        startEditing(msg);
    }

    @Override
    default void sendSticker(int stickerId) {
        sendStickerById(stickerId);
    }

    /**
     * What was typed was already taken from the write bar; nothing is left to undo.
     */
    @Override
    default void onSendFailed() {
    }

    @Override
    default boolean isInputLocked() {
        // While a draft is being restored, the chat screen treats the input as locked.
        return isDraftRestoring();
    }

    @Override
    default boolean collapse() {
        // Its result, whether something open was closed, is whatever onBackPressed returns.
        return onBackPressed();
    }

    @Override
    default void reset() {
        // reset maps to cancelEditing alone.
        cancelEditing();
    }

    @Override
    default void destroy() {
        onDestroy();
    }
}
