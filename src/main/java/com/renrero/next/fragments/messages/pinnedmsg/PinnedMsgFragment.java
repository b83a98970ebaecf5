/*
 * Shows one dialog's pinned message in the shared im frame. onCreateView builds the toolbar and
 * adds a text view to the list container, then hands that view to a PinnedMsgContentPresenter,
 * which loads the pinned message. onDestroyView destroys the presenter before releasing the two
 * players it was given. PinnedMsgBuilder opens the screen with the current im theme and the dialog
 * id.
 */
package com.renrero.next.fragments.messages.pinnedmsg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.im.AudioMsgPlayerImpl;
import com.renrero.next.im.AudioPlayerImpl;
import com.renrero.next.im.ImEngineHolder;
import com.vk.core.fragments.BaseFragment2;
import com.vk.im.ui.components.pinned_msg.content.PinnedMsgContentPresenter;
import com.vk.im.ui.components.pinned_msg.state.PinnedMsgCallback;
import com.vk.im.ui.themes.ImThemes;
import com.vk.navigation.NavigationBuilder;

/**
 * The pinned message screen of the dialog whose id arrives as "dialog_id": its toolbar and the
 * pinned message's content; back closes it through its callback.
 */
public class PinnedMsgFragment extends BaseFragment2 {

    private final PinnedMsgCallback callback = new PinnedMsgListener(this);
    /**
     * Both players live as long as the fragment object; they are released in onDestroyView.
     */
    private final AudioPlayerImpl audioPlayer = new AudioPlayerImpl();
    private final AudioMsgPlayerImpl audioMsgPlayer = new AudioMsgPlayerImpl();
    private PinnedMsgContentPresenter content;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View frame = inflater.inflate(R.layout.vkim_fragment, container, false);
        final Toolbar toolbar = frame.findViewById(R.id.im_toolbar);
        toolbar.setTitle(R.string.vkim_dialog_option_pinned_msg_show);
        toolbar.setNavigationOnClickListener(v -> callback.onClose());
        // The parent is passed only for layout params, with attachToRoot false; the next line adds
        // the view to the container.
        final TextView text = (TextView) inflater.inflate(R.layout.vkim_pinned_msg_content, frame.findViewById(R.id.vkim_list_container), false);
        ((ViewGroup) frame.findViewById(R.id.vkim_list_container)).addView(text);
        // The audio message player is attached to the activity before the presenter that uses it
        // is built.
        audioMsgPlayer.attach(getActivity());
        content = new PinnedMsgContentPresenter(ImEngineHolder.getEngine(), this::requireContext, audioPlayer, audioMsgPlayer, null, text);
        // Without arguments, or without a "dialog_id" key, the id loaded is 0.
        content.load(getArguments() != null ? getArguments().getInt("dialog_id") : 0);
        return frame;
    }

    @Override
    public void onDestroyView() {
        // The presenter is destroyed first, then the players it was using are released.
        content.destroy();
        audioPlayer.release();
        audioMsgPlayer.release();
        super.onDestroyView();
    }

    /**
     * Also true once the fragment has no activity.
     */
    public final boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public static final class PinnedMsgBuilder extends NavigationBuilder {

        public PinnedMsgBuilder() {
            super(PinnedMsgFragment.class);
            // The theme is read when the builder is created, not when the screen opens.
            withTheme(ImThemes.current());
        }

        public final PinnedMsgBuilder setDialogId(final int dialogId) {
            args.putInt("dialog_id", dialogId);
            return this;
        }
    }
}
