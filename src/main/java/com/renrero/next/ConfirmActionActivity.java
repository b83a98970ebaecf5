/*
 * Asks the user to confirm or reject an action identified by a hash. The text and hash arrive as
 * intent extras. Either button sends a ConfirmActionRequest with the hash and true or false, then
 * finishes at once without waiting for the reply. Cancelling with back or a touch outside finishes
 * the activity and sends nothing.
 */
package com.renrero.next;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.renrero.next.api.account.ConfirmActionRequest;
import com.renrero.next.utils.L;

public class ConfirmActionActivity extends VKActivity {
    /**
     * The extra keys "hash" and "confirm_text" must match the keys onCreate reads.
     */
    public static void start(Context context, String hash, String confirmText) {
        Intent intent = new Intent(context, ConfirmActionActivity.class);
        intent.putExtra("hash", hash);
        intent.putExtra("confirm_text", confirmText);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        String confirmText = intent.getStringExtra("confirm_text");
        final String hash = intent.getStringExtra("hash");

        new VkAlertDialog.AlertDialogBuilder(this)
                .setTitle(R.string.confirm_action_title)
                .setMessage(confirmText)
                .setPositiveButton(R.string.signup_confirm, (dialog, which) -> {
                    // Nothing is done with the response beyond a debug log; a failure reaches an
                    // empty handler, and finish() does not wait for either.
                    new ConfirmActionRequest(hash, true)
                            .observeDefault()
                            .subscribe(s -> L.logDebug("Validate action finished with success"), throwable -> {
                            });
                    finish();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // Same request as confirm, but with false, so the server is told the action is
                    // rejected.
                    new ConfirmActionRequest(hash, false)
                            .observeDefault()
                            .subscribe(s -> L.logDebug("Validate action finished with success"), throwable -> {
                            });
                    finish();
                })
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
