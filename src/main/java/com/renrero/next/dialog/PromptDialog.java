/*
 * Text-input prompt built on AlertDialog. It is configured through chained setters and then shown
 * with show(). The positive button passes the field's current text to the callback; the negative
 * button only closes the dialog. With requireNonEmpty set, the positive button is enabled only
 * while the field holds text. PromptShowListener sets the initial button state when the dialog
 * appears, and the TextWatcher updates it after each edit.
 */
package com.renrero.next.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renrero.next.R;

public final class PromptDialog {
    private final AlertDialog.Builder dialogBuilder;
    private final View promptView;
    private CharSequence positiveLabel;
    /**
     * Package-private together with requireInput, dialog and positiveButton so that
     * PromptShowListener can read and update them.
     */
    final EditText inputField;
    boolean requireInput;
    /**
     * Null until show() builds it; every call to show() creates a new AlertDialog.
     */
    AlertDialog dialog;
    Button positiveButton;
    private PromptCallback callback;
    /**
     * Shared by both buttons; only BUTTON_POSITIVE reaches the callback, and a null callback is
     * ignored.
     */
    private final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public final void onClick(DialogInterface dialogInterface, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (callback != null && inputField != null) {
                    callback.onInput(inputField.getText());
                }
            }

        }
    };

    public PromptDialog(Activity activity) {
        this.dialogBuilder = new AlertDialog.Builder(activity);
        this.promptView = activity.getLayoutInflater().inflate(R.layout.dialog_prompt, null);
        this.inputField = (EditText) this.promptView.findViewById(android.R.id.input);
        // Default positive label; the negative button always uses R.string.cancel.
        this.positiveLabel = activity.getString(R.string.ok);
        this.inputField.addTextChangedListener(new TextWatcher() {
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public final void afterTextChanged(Editable s) {
                // The button is looked up again on every edit, so it always belongs to the dialog
                // that is currently showing.
                positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (requireInput) {
                    if (positiveButton != null) {
                        positiveButton.setEnabled(s.length() > 0);
                    }
                }

            }
        });
    }

    public final PromptDialog requireNonEmpty() {
        requireInput = true;
        return this;
    }

    public final PromptDialog setTitleResource(int titleRes) {
        this.dialogBuilder.setTitle(titleRes);
        return this;
    }

    public final PromptDialog setCallback(PromptCallback cb) {
        this.callback = cb;
        return this;
    }

    public final PromptDialog setHintResource(int hintRes) {
        this.inputField.setHint(hintRes);
        return this;
    }

    public final void show() {
        // Detaches the prompt view from the previous dialog's parent. A view that still has a
        // parent cannot be added to a new one, so this is what allows show() to be called again.
        if (this.promptView.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.promptView.getParent()).removeView(this.promptView);
        }
        this.dialog = this.dialogBuilder.setView(this.promptView)
                .setPositiveButton(this.positiveLabel, clickListener)
                .setNegativeButton(R.string.cancel, clickListener)
                .create();
        this.dialog.setOnShowListener(new PromptShowListener(this));

        this.dialog.show();
    }

    public interface PromptCallback {
        void onInput(CharSequence text);
    }
}
