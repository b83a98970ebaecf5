/*
 * Main navigation host, which decides at creation between normal startup and the login flow. If
 * the user is authorized, it runs startup tasks and opens the first fragment at once. Otherwise it
 * starts the auth screen with request 100, and a successful result sets up IM credentials, syncs
 * and data reloads, then sets reloadOnResume so onResume opens the start fragment. Cancelling the
 * auth screen or the suggestions screen (request 101) finishes the activity. Every activity result
 * is also passed on to the registered navigation surfaces.
 */
package com.renrero.next;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.analytics.AppLaunchTracker;
import com.vk.auth.AuthConfig;
import com.vk.common.links.LinkHandler;
import com.vk.api.base.persistent.PersistentRequestQueue;
import com.vk.core.fragments.FragmentEntry;
import com.vk.core.network.Network;
import com.vk.core.util.NetworkState;
import com.vk.core.view.FitSystemWindowsFragmentWrapperFrameLayout;
import com.vk.im.engine.EngineConfig;
import com.vk.im.engine.models.credentials.UserCredentials;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.NavigationDelegateActivity;
import com.vk.navigation.NavigationHost;
import com.vk.navigation.NavigationSurface;
import com.vk.stickers.StickerStore;
import com.renrero.next.activities.LogoutReceiver;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.Friends;
import com.renrero.next.data.Groups;
import com.renrero.next.im.ImSyncFacade;
import com.renrero.next.im.bridge.ImBridgeController;
import com.renrero.next.im.bridge.broadcasts.ImBroadcastReceiver;
import com.renrero.next.im.ImEngineHolder;
import com.renrero.next.mods.DrawerMod;
import com.renrero.next.mods.SOVA;
import com.renrero.next.sync.online.OnlineStatusSync;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends NavigationDelegateActivity implements NavigationHost {
    /**
     * Set only after a successful login and cleared by the first onResume that acts on it, so the
     * start fragment opens once.
     */
    private boolean reloadOnResume = false;
    /**
     * Created on first registration; a surface added twice is stored twice and receives each
     * result twice.
     */
    private List<NavigationSurface> listeners;

    /**
     * Set in onCreate from the absence of saved state and not changed afterwards; onResume uses it
     * to gate launch tracking.
     */
    private boolean isFreshStart = false;

    /**
     * Only onNewIntent reads this extra, so it takes effect when the intent reaches an existing
     * instance of this activity.
     */
    public static Intent createLogoutIntent(Context context) {
        return new Intent(context, MainActivity.class).putExtra("key_logout", true);
    }

    static {
        // Mark the network as available if it already is when the class loads
        NetworkInfo ni = NetworkState.INSTANCE.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            NetworkStateReceiver.getInstance().isConnected = true;
            NetworkStateReceiver.updateState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(SOVA.getBaseThemeRes());
        super.onCreate(savedInstanceState);
        // A launcher start into a task that already has other activities below this one finishes
        // this copy, leaving the existing task on top. The return skips all further setup.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        isFreshStart = savedInstanceState == null;

        FrameLayout root = new FitSystemWindowsFragmentWrapperFrameLayout(this);
        // The drawer mod may return a different view than the one passed in; the cast requires it
        // to be a FrameLayout, and the id lets fragments find their container.
        View modifiedRoot = DrawerMod.modifyFSWFWFLIfDrawer(root);
        ((FrameLayout) modifiedRoot).setId(R.id.fragment_wrapper);

        getNavigationDelegate().attachRootView(modifiedRoot);

        // When unauthorized, all session setup waits until onActivityResult receives request 100.
        if (AuthManager.getCurrent().isAuthorized()) {
            StartupTasks.getInstance().run(this);
            processIntent(getIntent().getExtras(), savedInstanceState);
            // The host is the apiHost setting, as the API requests read it.
            String host = PreferenceManager.getDefaultSharedPreferences(this).getString("apiHost", "m.vk.com");
            Network.getInstance().prefetch("http://" + host + "/counters.php");
            openSuggestions();
        } else {
            startActivityForResult(new Intent(this, AuthActivity.class), 100);
        }
    }

    /**
     * Milliseconds since the epoch; starting at 0 means the first resume always refreshes.
     */
    private long lastRefreshTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        if (isFreshStart && com.vk.analytics.eventtracking.VkTracker.INSTANCE.isEnabled() && AuthManager.getCurrent().isAnalyticsAllowed()) {
            AppLaunchTracker tracker = AppLaunchTracker.INSTANCE;
            AppLaunchTracker.trackLaunch(this);
        }
        if (reloadOnResume) {
            reloadOnResume = false;
            getNavigationDelegate().openFragment(SOVA.getOnCreateFragment(), null);
        }
        // Refresh at most every 10 seconds: a resume 5000 ms after the last refresh skips it, and
        // one after 12000 ms runs it and resets the time.
        if (System.currentTimeMillis() - lastRefreshTime > 10000) {
            VoipCallView.refresh();
            lastRefreshTime = System.currentTimeMillis();
        }
        NetworkStateReceiver.register(this);
        NetworkStateReceiver.checkState(this);
    }

    private void openSuggestions() {
        // Bit 1 or bit 2 requests suggestions; without bit 1 only groups are suggested
        int docsType = com.renrero.next.auth.AuthManager.getCurrent().getSuggestionsFlags();
        // With flags 2, the screen opens with groups=true; with flags 3, it opens without the
        // extra; with flags 0 or 4, it does not open.
        if ((docsType & 1) > 0 || (docsType & 2) > 0) {
            Intent intent = new Intent(this, SuggestionsActivity.class);
            if ((docsType & 1) == 0) intent.putExtra("groups", true);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public final boolean isNavigationEnabled() {
        return true;
    }

    @Override
    public final void addActivityResultListener(NavigationSurface surface) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(surface);
    }

    @Override
    public final void removeActivityResultListener(NavigationSurface surface) {
        // Removes one occurrence only, and does nothing if no surface was ever added.
        if (listeners != null) {
            listeners.remove(surface);
        }
    }

    /**
     * Closes this task's activities, then clears the session, then starts a new MainActivity,
     * which finds no authorization and opens the auth screen.
     */
    public final void logout() {
        setResult(RESULT_CANCELED);
        finishAffinity();
        LogoutReceiver.performLogout();
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }


    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("key_logout", false)) {
            logout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 comes from the auth screen started in onCreate.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                L.e(AuthManager.getCurrent());
                NetworkStateReceiver.updateState();
                refreshDrawer();

                AuthConfig config = AuthManager.getCurrent();
                if (config.isAuthorized()) {
                    PersistentRequestQueue.instance.scheduleQueueCheck();

                    // Null token values become empty strings before they reach UserCredentials.
                    String userId = config.getAccessToken() == null ? "" : config.getAccessToken();
                    String token = config.getSecret() == null ? "" : config.getSecret();
                    UserCredentials credentials = new UserCredentials(config.getUserId(), userId, token);
                    ImEngineHolder.getEngine().changeConfig(
                            new EngineConfig.Builder()
                                    .setConfig(ImEngineHolder.getConfig())
                                    .setCredentials(credentials)
                                    .build());

                    ImBridgeController.start(getApplicationContext());
                    OnlineStatusSync.getInstance().start();
                    ImSyncFacade.onLogin();
                    // The IM session's receiver restores the session and registers the device for pushes.
                    sendBroadcast(new Intent("com.vk.im.ACTION_LOGIN").setClass(this, ImBroadcastReceiver.class));
                }
                // onResume runs after this callback, so setting the flag here makes that resume
                // open the start fragment.
                reloadOnResume = true;
                Friends.reload(false);
                Groups.reload(false);

                StickerStore.getInstance().refresh();
                VoipCallView.refresh();
                openSuggestions();
                getNavigationDelegate().onLogin();
            } else {
                // Leaving the auth screen without success closes the activity, since nothing can
                // be shown unauthorized.
                finish();
            }
        }
        if (requestCode == 101) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
        // Forwarding happens for every request code, including 100 and 101, after the handling
        // above.
        if (listeners != null) {
            for (NavigationSurface surface : listeners) {
                surface.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void processIntent(Bundle extras, Bundle savedInstanceState) {
        // A fragment entry in the extras wins. Without one, the default start fragment opens only
        // on a fresh start, and after recreation the restored fragments stay.
        FragmentEntry entry = NavigationBuilder.getFragmentEntry(extras);
        if (entry != null) {
            getNavigationDelegate().openFragment(entry.getFragmentClass(), entry.getArguments());
        } else if (savedInstanceState == null) {
            getNavigationDelegate().openFragment(SOVA.getOnCreateFragment(), new Bundle());
        }
        // An address of the app's own (vkontakte://vk.com/...) opens its screen over the first one.
        if (savedInstanceState == null && getIntent().getData() != null) {
            LinkHandler.open(this, getIntent().getDataString());
        }
    }
}
