/*
 * Activity that, after the usual finish, drops the closing transition animation when
 * SOVA.disableAnimations() returns true.
 */
package com.renrero.next.fragments.messages.chat_invite.accept;

import com.renrero.next.FragmentWrapperActivity;
import com.renrero.next.mods.SOVA;

public final class ChatInviteActivity extends FragmentWrapperActivity {

    @Override
    public final void finish() {
        super.finish();
        if (!SOVA.disableAnimations()) return;
        final int flag = 0;
        // Zero for both enter and exit resources means no animation plays.
        overridePendingTransition(flag, flag);
    }
}
