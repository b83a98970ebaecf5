/*
 * Opens DebugFragment in a new task on any broadcast it receives, without checking the action.
 */
package com.renrero.next;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vk.navigation.NavigationBuilder;
import com.renrero.next.fragments.DebugFragment;

public class DebugBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent debugActivity = new NavigationBuilder(DebugFragment.class).createIntent(context);
        // Starting an activity from a receiver's non-activity context needs NEW_TASK.
        debugActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(debugActivity);
    }
}
