package com.renrero.next.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.dto.common.Attachment;
import com.vk.im.engine.models.PeerType;
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer;
import com.vk.stickers.StickerSuggestionsPopup;
import com.vk.stickers.StickersView;
import com.vk.stickers.popup.KeyboardPopupController;
import com.renrero.next.R;
import com.renrero.next.attachments.FwdMessagesAttachment;
import com.renrero.next.attachments.PendingPhotoAttachment;
import com.renrero.next.attachments.UploadableAttachment;
import com.renrero.next.upload.UploadManager;
import com.renrero.next.upload.UploadTask;
import com.renrero.next.upload.UploadTaskListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The bar a message or comment is written in: its text, the attachments and forwarded messages
 * it carries, and the attach, emoji, bot keyboard and send buttons. What the buttons do is the
 * listener's.
 */
public class WriteBar extends LinearLayout implements KeyboardPopupController.PopupStateListener {

    /**
     * What the bar tells its owner. An attachment the listener takes in onAttachmentAdded (true)
     * is not kept in the bar.
     */
    public interface WriteBarListener {
        default void onSendClick(Editable text) {
        }

        default boolean onSendAction(Editable text) {
            return false;
        }

        default void onTextChanged(Editable text) {
        }

        default boolean onAttachmentAdded(Attachment attachment) {
            return false;
        }

        default void onAttachmentsChanged() {
        }

        default void onAttachClick() {
        }

        default void onEmojiClick() {
            onStickersClick();
        }

        default void onStickersClick() {
        }

        default void onBotKeyboardClick() {
        }

        default void onAudioMsgChanged() {
        }

        default void onCollapse() {
        }
    }

    /** The request code that the attach picker is opened for the bar with. */
    public static final int REQUEST_ATTACH = 10001;

    private final EditText edit;
    private final TextView attachmentsView;
    private final ImageView sendButton;
    private final View botKeyboardButton;
    private final View emojiButton;
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private WriteBarListener listener;
    private StickersView.Listener autoSuggestListener;
    private StickerSuggestionsPopup suggestionsPopup;
    private AudioMsgPlayer audioMsgPlayer;
    private Fragment fragment;
    private int attachLimit = Integer.MAX_VALUE;
    private boolean locationAllowed = true;
    private int ownerId;
    private int postId;
    private Fragment resultFragment;
    private Activity activity;
    private PeerType peerType = PeerType.UNKNOWN;
    private int peerId;
    private int uid;
    private boolean editMode;
    private boolean allowAutoUpload = true;
    private boolean stickersSuggestEnabled;
    private boolean moneySendAllowed;
    private boolean moneyRequestAllowed;
    private boolean graffitiAllowed;
    private boolean audioMsgRecordingAllowed;
    private boolean storiesAllowed;
    private boolean pollAllowed;
    private boolean botKeyboardAllowed;
    private final List<Integer> mentionUsers = new ArrayList<>();

    public WriteBar(Context context) {
        this(context, null);
    }

    public WriteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.write_bar, this, true);
        edit = findViewById(R.id.writebar_edit);
        attachmentsView = findViewById(R.id.write_bar_attach_editor);
        sendButton = findViewById(R.id.writebar_send);
        botKeyboardButton = findViewById(R.id.writebar_bot_keyboard);
        emojiButton = findViewById(R.id.writebar_emoji);
        sendButton.setOnClickListener(v -> {
            if (listener != null) listener.onSendClick(edit.getText());
        });
        findViewById(R.id.writebar_attach).setOnClickListener(v -> {
            if (listener != null) listener.onAttachClick();
        });
        emojiButton.setOnClickListener(v -> {
            if (listener != null) listener.onEmojiClick();
        });
        botKeyboardButton.setOnClickListener(v -> {
            if (listener != null) listener.onBotKeyboardClick();
        });
        edit.setOnEditorActionListener((v, actionId, event) ->
                actionId == EditorInfo.IME_ACTION_SEND && listener != null && listener.onSendAction(edit.getText()));
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) listener.onTextChanged(s);
                updateButtons();
            }
        });
        updateButtons();
    }

    public void setWriteBarListener(WriteBarListener listener) {
        this.listener = listener;
    }

    /** Closes the bar's popups: the stickers suggested for the typed word. */
    public void dismissPopups() {
        if (suggestionsPopup != null) suggestionsPopup.clearSuggestions();
    }

    public void hideEmojiPopup() {
        dismissPopups();
    }

    /** The emoji button shows whether the sticker and emoji keyboard is open. */
    @Override
    public void onStateChanged(boolean showing, KeyboardPopupController controller) {
        emojiButton.setSelected(showing);
    }

    @Override
    public void onHidden(KeyboardPopupController controller) {
        emojiButton.setSelected(false);
    }

    /** At most this many attachments are taken. */
    public void setAttachLimits(int limit) {
        attachLimit = limit;
    }

    public void setLocationAllowed(boolean allowed) {
        locationAllowed = allowed;
    }

    /** The wall post a comment written here goes under. */
    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setAutoSuggestPopupListener(StickersView.Listener listener) {
        this.autoSuggestListener = listener;
        if (suggestionsPopup != null) suggestionsPopup.setStickerListener(listener);
    }

    public void setAudioMsgPlayer(AudioMsgPlayer player) {
        this.audioMsgPlayer = player;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setResultFragment(Fragment fragment) {
        this.resultFragment = fragment;
    }

    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param ownerMode whether the bar writes on behalf of a page it owns
     * @param uid the account writing
     */
    public void init(boolean ownerMode, int uid) {
        this.uid = uid;
    }

    public void setMaxLines(int maxLines) {
        edit.setMaxLines(maxLines);
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setText(CharSequence text) {
        edit.setText(text);
    }

    public ArrayList<Attachment> getAttachments() {
        return new ArrayList<>(attachments);
    }

    /**
     * Hands the attachment to the listener first; one it does not take is shown in the bar.
     */
    public void addAttachment(Attachment attachment) {
        if (attachments.size() >= attachLimit) {
            return;
        }
        if (listener != null && listener.onAttachmentAdded(attachment)) {
            return;
        }
        attachments.add(attachment);
        onAttachmentsChanged();
    }

    /**
     * Forwarded messages are one attachment, first in the bar; more ids join it.
     */
    public void addFwdMessages(Collection<Integer> msgIds) {
        List<Integer> ids = new ArrayList<>();
        if (!attachments.isEmpty() && attachments.get(0) instanceof FwdMessagesAttachment) {
            ids.addAll(((FwdMessagesAttachment) attachments.remove(0)).msgIds);
        }
        for (Integer id : msgIds) {
            if (!ids.contains(id)) ids.add(id);
        }
        attachments.add(0, new FwdMessagesAttachment(ids));
        onAttachmentsChanged();
    }

    public void clearAttachments() {
        attachments.clear();
        onAttachmentsChanged();
    }

    /** Back to an empty bar in send mode, after a message or comment has gone. */
    public void reset() {
        attachments.clear();
        onAttachmentsChanged();
        switchToSendMode();
    }

    /** Whether an attachment in the bar is still on the device, not uploaded yet. */
    public boolean hasPendingUploads() {
        for (Attachment attachment : attachments) {
            if (attachment instanceof UploadableAttachment) return true;
        }
        return false;
    }

    /**
     * Uploads the attachments still on the device, each uploaded one taking its place in the bar; runs done once
     * none is left, or error when one fails.
     */
    public void waitForUploads(Runnable done, Runnable error) {
        for (Attachment attachment : new ArrayList<>(attachments)) {
            if (!(attachment instanceof UploadableAttachment)) continue;
            UploadTask task = ((UploadableAttachment) attachment).createUploadTask(getContext());
            new UploadTaskListener(task.getUploadId(), new PendingUpload(attachment, done, error)).register();
            UploadManager.start(getContext(), task);
        }
    }

    /** Puts an uploaded attachment in the place of the pending one. */
    private final class PendingUpload implements UploadTaskListener.UploadResultListener {
        private final Attachment pending;
        private final Runnable done;
        private final Runnable error;

        PendingUpload(Attachment pending, Runnable done, Runnable error) {
            this.pending = pending;
            this.done = done;
            this.error = error;
        }

        @Override
        public void onUploadDone(int uploadId, Attachment attachment) {
            int index = attachments.indexOf(pending);
            if (index < 0) return;
            attachments.set(index, attachment);
            onAttachmentsChanged();
            if (!hasPendingUploads()) done.run();
        }

        @Override
        public void onUploadFailed(Attachment attachment) {
            error.run();
        }
    }

    public void onAttachmentSent() {
        updateButtons();
    }

    private void onAttachmentsChanged() {
        List<String> titles = new ArrayList<>();
        for (Attachment a : attachments) titles.add(a.getTitle());
        attachmentsView.setText(TextUtils.join(", ", titles));
        attachmentsView.setVisibility(attachments.isEmpty() ? GONE : VISIBLE);
        if (listener != null) listener.onAttachmentsChanged();
        updateButtons();
    }

    public void switchToEditMode() {
        editMode = true;
        sendButton.setImageResource(R.drawable.ic_done_24);
        updateButtons();
    }

    public void switchToSendMode() {
        editMode = false;
        sendButton.setImageResource(R.drawable.ic_send_24);
        updateButtons();
    }

    /**
     * Send shows while there is something to send (or an edit to save); the bot keyboard button
     * while the dialog has one and nothing is typed.
     */
    public void updateButtons() {
        boolean hasContent = edit.getText().toString().trim().length() > 0 || !attachments.isEmpty();
        sendButton.setEnabled(hasContent || editMode);
        botKeyboardButton.setVisibility(botKeyboardAllowed && edit.length() == 0 ? VISIBLE : GONE);
    }

    public void setButtonIcon(int buttonId, int iconRes, int color) {
        ImageView button = findViewById(buttonId);
        Drawable icon = ContextCompat.getDrawable(getContext(), iconRes).mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        button.setImageDrawable(icon);
    }

    public View getEmojiAnchor() {
        return emojiButton;
    }

    public void showMentionUsers(Set<Integer> userIds, boolean show) {
        mentionUsers.clear();
        if (show) mentionUsers.addAll(userIds);
    }

    public PeerType getPeerType() {
        return peerType;
    }

    public void setPeerType(PeerType peerType) {
        this.peerType = peerType;
    }

    public int getPeerId() {
        return peerId;
    }

    public void setPeerId(int peerId) {
        this.peerId = peerId;
    }

    public void setAllowAutoUpload(boolean allow) {
        this.allowAutoUpload = allow;
    }

    public void setStickersSuggestEnabled(boolean enabled) {
        this.stickersSuggestEnabled = enabled;
        // The word typed is looked up among the stickers while suggestions are on.
        if (enabled && suggestionsPopup == null) {
            suggestionsPopup = new StickerSuggestionsPopup(getContext(), edit, this);
            suggestionsPopup.setStickerListener(autoSuggestListener);
        } else if (enabled) {
            suggestionsPopup.attach();
        } else if (suggestionsPopup != null) {
            suggestionsPopup.detach();
        }
    }

    public void setMoneySendAllowed(boolean allowed) {
        this.moneySendAllowed = allowed;
    }

    public void setMoneyRequestAllowed(boolean allowed) {
        this.moneyRequestAllowed = allowed;
    }

    public void setGraffitiAllowed(boolean allowed) {
        this.graffitiAllowed = allowed;
    }

    public void setAudioMsgRecordingAllowed(boolean allowed) {
        this.audioMsgRecordingAllowed = allowed;
    }

    public void setStoriesAllowed(boolean allowed) {
        this.storiesAllowed = allowed;
    }

    public void setPollAllowed(boolean allowed) {
        this.pollAllowed = allowed;
    }

    public void setBotKeyboardAllowed(boolean allowed) {
        this.botKeyboardAllowed = allowed;
        updateButtons();
    }

    /**
     * Stops a voice message playing in the bar while the screen is away.
     */
    public void onPause(Activity activity) {
        if (audioMsgPlayer != null) audioMsgPlayer.stop();
    }

    public void onResume(Activity activity) {
        updateButtons();
    }

    /**
     * The results of the pickers opened for the bar (request codes above 10000): the attach picker's
     * (REQUEST_ATTACH) pictures on the device come as pending photos, its documents as they are.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_ATTACH || resultCode != Activity.RESULT_OK || data == null) return;
        Bundle result = data.getBundleExtra("result_attachments");
        ArrayList<Uri> files = result.getParcelableArrayList("result_files");
        if (files != null) for (Uri file : files) addAttachment(new PendingPhotoAttachment(file.toString()));
        ArrayList<Attachment> picked = result.getParcelableArrayList("attachments");
        if (picked != null) for (Attachment attachment : picked) addAttachment(attachment);
    }
}
