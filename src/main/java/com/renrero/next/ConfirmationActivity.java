/*
 * Shows a confirmation dialog and reports the outcome through static fields. confirmed becomes
 * true once the user answers in any way, and accepted is true only for Continue. withoutAnimation
 * and fullscreen are static options read in onPause and onResume and reset in onDestroy. A local
 * "CLOSE_VALIDATION_ACTION" broadcast, listened for from onStart, closes the activity.
 */
package com.renrero.next;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;

public class ConfirmationActivity extends VKActivity {
    /**
     * Set to true by every outcome, and nothing in this class sets it back to false.
     */
    public static boolean confirmed = false;
    public static boolean withoutAnimation = false;
    public static boolean fullscreen = false;
    /**
     * Only the Continue button sets this to true; Cancel and dismissal set it to false.
     */
    public static boolean accepted = false;
    private CloseBroadcastReciever closeReceiver = new CloseBroadcastReciever();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String confirmText = intent.getStringExtra("confirm_text");

        new VkAlertDialog.AlertDialogBuilder(this)
                .setTitle(R.string.confirm)
                .setMessage(confirmText)
                .setPositiveButton(R.string.reg_continue, (dialog, which) -> {
                    accepted = true;
                    confirmed = true;
                    finish();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    accepted = false;
                    confirmed = true;
                    finish();
                })
                .setOnCancelListener(dialog -> {
                    // A back press or outside touch counts the same as Cancel: answered but not
                    // accepted.
                    accepted = false;
                    confirmed = true;
                    finish();
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        // Both options go back to false so the next instance uses the defaults unless they are set
        // again.
        withoutAnimation = false;
        fullscreen = false;
    }

    /**
     * Finishes the activity on the close broadcast, whatever the intent carries.
     */
    public class CloseBroadcastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Suppresses the exit transition when requested.
        if (withoutAnimation)
            overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24 and later, when in multi-window mode, the fullscreen flag is cleared;
        // otherwise it is set.
        if (fullscreen)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        if (withoutAnimation)
            overridePendingTransition(0, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Senders must broadcast this exact action string through LocalBroadcastManager.
        IntentFilter filter = new IntentFilter("CLOSE_VALIDATION_ACTION");
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, filter);
    }
}
