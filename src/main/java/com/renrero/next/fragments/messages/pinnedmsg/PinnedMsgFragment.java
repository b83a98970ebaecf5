package com.renrero.next.fragments.messages.pinnedmsg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrero.next.R;
import com.vk.core.fragments.BaseFragment2;
import com.vk.im.ui.components.pinned_msg.state.PinnedMsgCallback;
import com.vk.im.ui.themes.ImThemes;
import com.vk.navigation.NavigationBuilder;

/**
 * The pinned message screen of the dialog whose id arrives as "dialog_id". The engine's dialogs
 * carry no pinned message yet, so it shows its toolbar only; back closes it through its callback.
 */
public class PinnedMsgFragment extends BaseFragment2 {

    private final PinnedMsgCallback callback = new PinnedMsgListener(this);

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View frame = inflater.inflate(R.layout.vkim_fragment, container, false);
        final Toolbar toolbar = frame.findViewById(R.id.im_toolbar);
        toolbar.setTitle(R.string.vkim_dialog_option_pinned_msg_show);
        toolbar.setNavigationOnClickListener(v -> callback.onClose());
        return frame;
    }

    public final boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public static final class PinnedMsgBuilder extends NavigationBuilder {

        public PinnedMsgBuilder() {
            super(PinnedMsgFragment.class);
            withTheme(ImThemes.current());
        }

        public final PinnedMsgBuilder setDialogId(final int dialogId) {
            args.putInt("dialog_id", dialogId);
            return this;
        }
    }
}
