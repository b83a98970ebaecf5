package com.vk.im.ui.components.viewcontrollers.attaches;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;

import java.util.Collection;
import java.util.Set;

/**
 * The panel of the chat screen that a message is written in: its text, attaches, stickers,
 * forwarded messages and bot keyboard. It reports to its screen through an
 * {@link AttachesController}.
 */
public interface AttachesComposer {
    void bindView(AttachesController controller, View view, Bundle args);

    void setPeer(int peerId, Bundle args);

    void setDialog(Dialog dialog);

    void setUserId(int userId);

    void setMemberIds(Set<Integer> memberIds);

    void setForwardMsgs(Collection<? extends Msg> msgs);

    void editMsg(MsgFromUser msg);

    void sendSticker(int stickerId);

    void onSendFailed();

    boolean isInputLocked();

    void hideBotKeyboard();

    /**
     * Closes what the panel has open (keyboard, attach picker); true if something was.
     */
    boolean collapse();

    void reset();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void destroy();
}
