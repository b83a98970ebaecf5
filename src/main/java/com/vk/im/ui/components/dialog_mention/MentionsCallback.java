package com.vk.im.ui.components.dialog_mention;

import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MembersInfo;
import com.vk.im.engine.models.MentionsData;

/**
 * What the list of members to mention tells its screen.
 */
public interface MentionsCallback {
    void onMentionsLoaded(MentionsData mentionsData);

    void onMentionSelected(Member mention, MembersInfo membersInfo);
}
