package com.vk.im.ui.components.msg_list;

import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.MessageAttaches;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgFromUser;

import java.util.Collection;
import java.util.List;

/**
 * What the message list asks of its screen.
 */
public interface MsgListListener {
    void onAttachClick(Msg msg, MessageAttaches group, Attach attach);

    void onForward(Collection<Msg> msgs);

    boolean canWrite();

    void onSelectionChanged(List<Msg> selected);

    void onEdit(MsgFromUser msg);

    /**
     * The list was scrolled away from its bottom (true) or back to it.
     */
    void onScrolled(boolean scrolled);
}
