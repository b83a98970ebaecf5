package com.vk.im.ui.utils.writebar;

import android.text.Editable;
import android.text.TextWatcher;

import com.vk.im.engine.models.Member;
import com.vk.im.ui.views.RichEditText;

/**
 * Watches the text field of a message for a mention being typed ("@" and a query before the
 * cursor), asks the listener for members matching it, and puts the chosen one in its place.
 */
public final class WriteBar implements TextWatcher, RichEditText.SelectionListener {

    private final RichEditText editText;
    private final WriteBarListener listener;

    public WriteBar(RichEditText editText, WriteBarListener listener) {
        this.editText = editText;
        this.listener = listener;
        editText.addTextChangedListener(this);
        editText.setSelectionListener(this);
    }

    /**
     * Where the mention being typed starts (its "@"), or -1 when none is.
     */
    private int mentionStart() {
        int cursor = editText.getSelectionStart();
        if (cursor < 0 || cursor != editText.getSelectionEnd()) {
            return -1;
        }
        CharSequence text = editText.getText();
        for (int i = cursor - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == '@') {
                return i == 0 || Character.isWhitespace(text.charAt(i - 1)) ? i : -1;
            }
            if (!Character.isLetterOrDigit(c) && c != '_') {
                return -1;
            }
        }
        return -1;
    }

    private void update() {
        int start = mentionStart();
        if (start >= 0) {
            String query = editText.getText().subSequence(start + 1, editText.getSelectionStart()).toString();
            if (listener.onMentionQuery(query)) {
                return;
            }
        }
        if (listener.isMentionsShown()) {
            listener.onMentionsClosed();
        }
    }

    /**
     * Puts the text of a mention in place of the "@query" being typed.
     */
    public void insertMention(Member member, String mention) {
        int start = mentionStart();
        if (start < 0) {
            return;
        }
        editText.getText().replace(start, editText.getSelectionStart(), mention + " ");
        listener.onMentionsClosed();
    }

    @Override
    public void onSelectionChanged(int start, int end) {
        update();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        update();
    }
}
