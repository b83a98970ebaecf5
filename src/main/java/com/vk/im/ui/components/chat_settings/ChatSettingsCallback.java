package com.vk.im.ui.components.chat_settings;

import com.vk.im.engine.models.dialogs.DialogMembersList;

/**
 * What the chat settings ask of the screen that hosts them: the pickers and the title's done
 * button.
 */
public interface ChatSettingsCallback {

    void onAvatarPickClick();

    void onAvatarChangeClick();

    void onAddMembersClick(DialogMembersList members);

    void onTitleChanged(String title);

    void onTitleEditCancelled();
}
