/*
 * Runs when the prompt appears. It caches the dialog's positive button in PromptDialog and, when
 * input is required, enables the button only if the field already has text.
 */
package com.renrero.next.dialog;

import android.content.DialogInterface;

final class PromptShowListener implements DialogInterface.OnShowListener {
    final PromptDialog promptDialog;

    PromptShowListener(PromptDialog dialog) {
        this.promptDialog = dialog;
    }
    public final void onShow(DialogInterface dialog) {
        promptDialog.positiveButton = promptDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (promptDialog.requireInput) {
            if (promptDialog.positiveButton != null) {
                promptDialog.positiveButton.setEnabled(promptDialog.inputField.getText().length() > 0);
            }
        }
    }
}
