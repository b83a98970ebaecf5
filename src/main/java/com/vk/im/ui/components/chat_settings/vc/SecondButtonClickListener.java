/*
 * Click listener that ignores the clicked view and calls onConfirmClick on the stored actions.
 */
package com.vk.im.ui.components.chat_settings.vc;

import android.view.View;

final class SecondButtonClickListener implements View.OnClickListener {
    final ChatSettingsActions actions;

    SecondButtonClickListener(ChatSettingsActions chatSettingsActions) {
        this.actions = chatSettingsActions;
    }

    @Override
    public final void onClick(View view) {
        ChatSettingsActions chatSettingsActions = this.actions;
        // With null actions, a click does nothing.
        if (chatSettingsActions != null) {
            chatSettingsActions.onConfirmClick();
        }
    }
}
