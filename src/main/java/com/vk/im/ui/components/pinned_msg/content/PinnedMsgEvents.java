package com.vk.im.ui.components.pinned_msg.content;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.messages.FwdMsg;
import com.vk.im.engine.models.messages.Msg;

/**
 * What the pinned message's content passes on to its host.
 */
public interface PinnedMsgEvents {

    void onMemberClick(Member member);

    void onFwdAttachClick(Msg msg, FwdMsg fwd, Attach attach);
}
