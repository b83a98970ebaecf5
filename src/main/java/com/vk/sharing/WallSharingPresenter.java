package com.vk.sharing;

import android.support.annotation.NonNull;

import com.vk.sharing.target.Target;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.auth.AuthManager;

import java.util.Collections;

/**
 * "To my wall": no targets, only the comment and the button that publishes it with the shared thing on the
 * signed-in user's wall. Back returns to the dialogs.
 */
final class WallSharingPresenter extends BaseSharingPresenter {

    WallSharingPresenter(@NonNull DialogSharingPresenter previous) {
        super(previous);
        SharingTransitions.beginTransition(view);
        view.setTitle(resolveString(R.string.sharing_action_button_label1));
        view.showBackButton();
        view.hideTargetsList();
        view.setActionContent(AuthManager.getCurrentUser().getName());
        view.showSendPanel();
        view.setSendButtonCount(0);
        view.focusComment();
    }

    @Override
    public final void onSendClick() {
        UserProfile me = AuthManager.getCurrentUser().getProfile();
        host.publish(view.getCommentText(), Collections.singletonList(new Target(me)));
        view.dismiss();
    }

    @Override
    public final void onBackClick() {
        host.setPresenter(new DialogSharingPresenter(this));
    }
}
