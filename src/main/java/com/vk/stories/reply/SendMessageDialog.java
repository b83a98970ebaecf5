/*
 * Full-screen dialog where the user types a message that is sent, together with a story
 * attachment, through AttachmentSharer.repost for the given owner id. The send container and the
 * keyboard's send action run the same steps: trim, skip if empty, repost, report COMMENT_SEND,
 * clear the field, toast, dismiss. The send controls are enabled only while the field has text.
 * The controls fade in after the first draw, with the keyboard shown. Back press in the field, or
 * a swipe dismiss on the click handler view, closes the dialog.
 */
package com.vk.stories.reply;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.attachpicker.UiHandler;
import com.vk.attachpicker.fragment.StoryReporter;
import com.vk.attachpicker.widget.BackPressEditText;
import com.vk.attachpicker.widget.TextWatchers;
import com.vk.core.util.InputUtils;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.core.widget.SwipeDismissHandler;
import com.vk.core.widget.SwipeStateListener;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.stories.StoriesController;
import com.renrero.next.R;
import com.renrero.next.attachments.StoryAttachment;
import com.renrero.next.im.AttachmentSharer;

import java.util.Collections;

public final class SendMessageDialog extends Dialog {
    /**
     * Passed to repost together with the trimmed text and the story attachment.
     */
    private final int ownerId;
    private final StoryEntry storyEntry;
    private final StoriesController.SourceType sourceType;
    private BackPressEditText input;
    private View sendContainer;
    private ImageView sendIcon;

    public SendMessageDialog(Context context, int ownerId, StoryEntry storyEntry, StoriesController.SourceType sourceType, final String text) {
        super(context, R.style.PickerFullScreenNoStatusDialog);
        this.ownerId = ownerId;
        this.storyEntry = storyEntry;
        this.sourceType = sourceType;
        InputUtils.setAdjustPan(getWindow());
        getWindow().setWindowAnimations(R.style.PickerDialogAnimation);
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_dialog_send_message, null));
        input = (BackPressEditText) findViewById(R.id.et_send_message);
        sendIcon = (ImageView) findViewById(R.id.iv_send);
        sendContainer = findViewById(R.id.send_container);
        sendContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The trimmed text is what gets sent. Whitespace-only input sends nothing and
                // keeps the dialog open, even though any non-zero length enables the container.
                String trim = input.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    AttachmentSharer.repost(AttachmentSharer.instance, SendMessageDialog.this, SendMessageDialog.this.ownerId, trim, Collections.singletonList(new StoryAttachment(SendMessageDialog.this.storyEntry)), null, 16);
                    StoryReporter.reportNavigation(StoryReporter.ViewAction.COMMENT_SEND, SendMessageDialog.this.sourceType, SendMessageDialog.this.storyEntry);
                    input.setText("");
                    ToastUtils.show(R.string.messages_sent);
                    dismiss();
                }
            }
        });
        // Controls start disabled at 0.4 alpha. Prefilled text enables them, and the fade-in below
        // sets the icon's final alpha.
        sendIcon.setAlpha(0.4f);
        sendIcon.setEnabled(false);
        sendContainer.setEnabled(false);
        if (!TextUtils.isEmpty(text)) {
            input.setText(text);
            input.setSelection(text.length());
            sendIcon.setEnabled(true);
            sendContainer.setEnabled(true);
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                // Uses the untrimmed length. Typing "a" gives alpha 1 and enables both controls;
                // deleting back to empty returns to 0.4 and disabled. A single space also enables
                // them.
                sendIcon.setAlpha(editable.length() > 0 ? 1.0f : 0.4f);
                sendIcon.setEnabled(editable.length() > 0);
                sendContainer.setEnabled(editable.length() > 0);
            }
        });
        input.addTextChangedListener(TextWatchers.DEFAULT);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // 4 == EditorInfo.IME_ACTION_SEND
                if (actionId != 4) {
                    // Returning false leaves other editor actions to default handling.
                    return false;
                }
                String trim = input.getText().toString().trim();
                if (!TextUtils.isEmpty(trim)) {
                    AttachmentSharer.repost(AttachmentSharer.instance, SendMessageDialog.this, SendMessageDialog.this.ownerId, trim, Collections.singletonList(new StoryAttachment(SendMessageDialog.this.storyEntry)), null, 16);
                    StoryReporter.reportNavigation(StoryReporter.ViewAction.COMMENT_SEND, SendMessageDialog.this.sourceType, SendMessageDialog.this.storyEntry);
                    input.setText("");
                    ToastUtils.show(R.string.messages_sent);
                    dismiss();
                }
                // A send action is consumed even when nothing was sent.
                return true;
            }
        });
        // All three start invisible. The pre-draw listener fades them in once layout is done.
        input.setAlpha(0.0f);
        sendIcon.setAlpha(0.0f);
        sendContainer.setAlpha(0.0f);
        input.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public final boolean onPreDraw() {
                // Removed on the first call, so the keyboard and fade-in run only once. After 300
                // ms the controls fade in over 200 ms. The icon's target alpha is 0.4 without
                // prefilled text and 1.0 with it, matching the initial enabled state.
                input.getViewTreeObserver().removeOnPreDrawListener(this);
                InputUtils.showKeyboard(input);
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        input.animate().alpha(1.0f).setDuration(200).start();
                        sendContainer.animate().alpha(1.0f).setDuration(200).start();
                        sendIcon.animate().alpha(TextUtils.isEmpty(text) ? 0.4f : 1.0f).setDuration(200).start();
                    }
                }, 300);
                return true;
            }
        });
        input.setCallback(new BackPressEditText.Callback() {
            @Override
            public final void onBackPressed() {
                // A back press in the field closes the whole dialog.
                dismiss();
            }
        });
        View findViewById = findViewById(R.id.click_handler);
        // Swipes on the click handler view are tracked with 30 dp converted to pixels. Only a
        // dismissed swipe acts, and it closes the dialog.
        SwipeDismissHandler swipeDismissHandler = new SwipeDismissHandler(getContext(), Screen.dp(30), new SwipeStateListener.Callback() {
            @Override
            public final void onSwipeStart() {
            }

            @Override
            public final void onSwipeMove(int offset) {
            }

            @Override
            public final void onSwipeDismissed(int offset) {
                dismiss();
            }

            @Override
            public final void onSwipeEnd() {
            }
        }, true);
        swipeDismissHandler.setListener(new SwipeDismissHandler.Listener() {
            @Override
            public final boolean canSwipe() {
                // Reports swiping as unavailable. A dismiss delivered through onSwipeDismiss still
                // closes the dialog and reports it handled.
                return false;
            }

            @Override
            public final boolean onSwipeDismiss() {
                dismiss();
                return true;
            }
        });
        findViewById.setOnTouchListener(swipeDismissHandler);
    }

    public final void showKeyboard() {
        // Uses the same 300 ms delay as the fade-in. The field is created in the constructor, so
        // it always exists here.
        UiHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                InputUtils.showKeyboard(input);
            }
        }, 300);
    }

    public final String getMessageText() {
        // Returns trimmed text, so it is empty right after a send has cleared the field.
        return this.input.getText().toString().trim();
    }
}
