/*
 * Runs a change-password dialog as the activity's whole UI; closing the dialog in any way finishes
 * the activity. One shared TextWatcher enables OK only while all three fields hold text. The OK
 * handler checks the input locally, then sends a PasswordChangeRequest. On success it stores the
 * returned access token and secret through AuthManager, sets RESULT_OK and dismisses the dialog. A
 * logout receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.renrero.next;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.activities.LogoutReceiver;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.account.PasswordChangeRequest;
import com.renrero.next.auth.AuthManager;

import unnamed.SOVABridge;

public class ChangePasswordActivity extends SOVABridge.ThemedActivity {
    private LogoutReceiver logoutReceiver = null;
    private AlertDialog passwordDialog;
    private View dialogView;
    /**
     * Shared by all three fields, so it re-reads every field on each edit and does not depend on
     * which field changed; it uses dialogView and passwordDialog, which are assigned in onCreate.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String oldPassword = ((TextView) dialogView.findViewById(R.id.old_password)).getText().toString();
            String newPassword = ((TextView) dialogView.findViewById(R.id.new_password)).getText().toString();
            String newPassword2 = ((TextView) dialogView.findViewById(R.id.new_password2)).getText().toString();

            // Only emptiness is checked here; the length and match rules wait for the click.
            // Example: old "abcd", new "", repeat "" leaves OK disabled.
            passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(oldPassword.length() > 0 && newPassword.length() > 0 && newPassword2.length() > 0);
        }
    };

    public ChangePasswordActivity() {
        super(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregister() in onDestroy.
        logoutReceiver = LogoutReceiver.register(this);

        // Inflated without a parent because it becomes the dialog's content view.
        dialogView = View.inflate(this, R.layout.change_password, null);

        ((TextView)dialogView.findViewById(R.id.old_password)).setTypeface(Typeface.DEFAULT);
        ((TextView)dialogView.findViewById(R.id.new_password)).setTypeface(Typeface.DEFAULT);
        ((TextView)dialogView.findViewById(R.id.new_password2)).setTypeface(Typeface.DEFAULT);

        ((TextView) dialogView.findViewById(R.id.old_password)).addTextChangedListener(textWatcher);
        ((TextView) dialogView.findViewById(R.id.new_password)).addTextChangedListener(textWatcher);
        ((TextView) dialogView.findViewById(R.id.new_password2)).addTextChangedListener(textWatcher);

        // The positive button gets a null listener here; its real handler is set on the button
        // view after show(), since AlertDialog buttons exist only once the dialog is shown.
        // Replacing the view's click listener also skips the dialog's automatic dismiss, so a
        // failed check leaves the dialog open.
        passwordDialog = new VkAlertDialog.AlertDialogBuilder(ChangePasswordActivity.this)
                .setTitle(R.string.change_password)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // Opens the soft keyboard as soon as the dialog appears.
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        passwordDialog.show();

        // Cancel, back and the success path all dismiss the dialog, so each of them ends the
        // activity here.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });

        // Starts disabled because the fields are empty; textWatcher enables it later.
        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldPassword = ((TextView) dialogView.findViewById(R.id.old_password)).getText().toString();
                String newPassword = ((TextView) dialogView.findViewById(R.id.new_password)).getText().toString();
                String newPassword2 = ((TextView) dialogView.findViewById(R.id.new_password2)).getText().toString();

                // The checks run in order: old password shorter than 4, new passwords differ, new
                // password shorter than 6. The first failing check shows its toast and returns.
                // Example: old "abc" with mismatched new passwords shows only the old-password
                // toast.
                if (oldPassword.length() < 4) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.old_password_incorrect, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!newPassword.equals(newPassword2)) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.passwords_not_match, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (newPassword.length() < 6) {
                    Toast.makeText(ChangePasswordActivity.this, R.string.signup_pass_too_short, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request is bound to this activity before exec().
                new PasswordChangeRequest(oldPassword, newPassword)
                        .setCallback(new ApiCallback(ChangePasswordActivity.this) {
                            @Override
                            public void onSuccess(Object result) {
                                // The result is cast to PasswordChangeData, and its token and
                                // secret replace the stored credentials through AuthManager's
                                // editor.
                                PasswordChangeRequest.PasswordChangeData token = (PasswordChangeRequest.PasswordChangeData) result;
                                AuthManager.edit()
                                        .setAccessToken(token.accessToken)
                                        .setSecret(token.secret)
                                        .apply();

                                // The toast, result and dismissal are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChangePasswordActivity.this, R.string.password_changed, Toast.LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        passwordDialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onError(final VKApiExecutionException exception) {
                                // API error code 15 gets the old-password-incorrect toast on the
                                // UI thread and leaves the dialog open; any other error goes to
                                // ApiCallback's own handling.
                                if(exception.getCode() == 15){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ChangePasswordActivity.this, R.string.old_password_incorrect, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }else {
                                    super.onError(exception);
                                }
                            }
                        })
                        .bindTo(ChangePasswordActivity.this)
                        .exec();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is torn down.
        logoutReceiver.unregister();
        super.onDestroy();
    }
}
