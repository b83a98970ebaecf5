package com.renrero.next.auth;

import android.app.Activity;
import android.content.Intent;

import com.vk.dto.account.BanInfo;
import com.vk.webapp.BaseWebAppFragment;

/**
 * Signs an account in again from a screen: a banned one after its page was restored on the
 * restore page. The screen is told when it starts, how it ended and that it is over.
 */
public abstract class VKAuthHelper {
    private static final int RESTORE_REQUEST = 31;

    private final Activity activity;
    private VKAuthState state;

    public VKAuthHelper(Activity activity) {
        this.activity = activity;
    }

    public abstract void onAuthStart();

    public abstract void onAuthResult(int code, AuthChecker.Result checker, VKAuthState state);

    public abstract void onAuthEnd();

    /**
     * Opens the page where a banned account restores itself; the account's sign-in comes back in onActivityResult
     */
    public void restore(String url, VKAuthState state, BanInfo info) {
        this.state = state;
        onAuthStart();
        new BaseWebAppFragment.WebAppLauncher(url).launchActivityForResult(activity, RESTORE_REQUEST);
    }

    /**
     * True when the result was the restore page's
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RESTORE_REQUEST) {
            return false;
        }
        onAuthResult(resultCode, resultCode == Activity.RESULT_OK ? AuthChecker.Result.RESTORED : AuthChecker.Result.CANCELLED, state);
        onAuthEnd();
        return true;
    }
}
