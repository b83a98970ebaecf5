package com.vk.im.ui.components.pinned_msg.content;

import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;

/**
 * The pinned message's log and the tag its changes carry.
 */
final class PinnedMsgLog {
    private static final String TAG = "PinnedMsg";
    private static final Logger LOGGER = LogFactory.getLogger(TAG);

    private PinnedMsgLog() {
    }

    static Object tag() {
        return TAG;
    }

    static Logger logger() {
        return LOGGER;
    }
}
