package com.renrero.next.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.vk.api.base.ApiRequest;
import com.vk.core.concurrent.ExecutorHolder;
import com.vk.dto.games.GameRequest;
import com.vk.navigation.NavigationBuilder;
import com.vk.webapp.helpers.AppLauncher;
import com.renrero.next.R;
import com.renrero.next.api.apps.AppsGetGame;
import com.renrero.next.data.db.DatabaseHelper;
import com.renrero.next.fragments.HtmlGameFragment;
import com.renrero.next.ui.drawables.RequestBgDrawable;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens games and keeps their requests: an HTML5 game opens in its page (HtmlGameFragment, its address from
 * apps.getEmbeddedUrl), any other app on its app screen; a request seen is kept in the local game_requests table,
 * one removed is deleted on the server (apps.deleteAppRequests) and taken off the lists that show it.
 */
public final class GameLauncher {
    public static final String ACTION_DELETE_REQUEST = "com.vkontakte.android.games.DELETE_REQUEST";
    public static final String ACTION_DELETE_REQUEST_ALL = "com.vkontakte.android.games.DELETE_REQUEST_ALL";

    private GameLauncher() {
    }

    public static void launch(ApiApplication app, Bundle args, Activity activity, String ref, String refSource) {
        if (app == null || activity == null) {
            return;
        }
        if (!app.canLaunch()) {
            AppLauncher.openApp(app, activity);
            return;
        }
        final Bundle gameArgs = args == null ? new Bundle() : new Bundle(args);
        gameArgs.putParcelable("app", app);
        gameArgs.putString("ref", ref);
        gameArgs.putString("refSource", refSource);
        new ApiRequest<JSONObject>("apps.getEmbeddedUrl").putParam("app_id", app.id).observe().subscribe(res -> {
            gameArgs.putString("url", res.getJSONObject("response").getString("view_url"));
            new NavigationBuilder(HtmlGameFragment.class, gameArgs).start(activity);
        }, t -> Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show());
    }

    /** A request with no game in it: the game is fetched first (apps.getGame). */
    public static void launchById(int appId, Bundle args, Activity activity, String appType, String ref, String refSource) {
        new AppsGetGame(appId, 0).observe().subscribe(result -> launch(result.application, args, activity, ref, refSource),
                t -> Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show());
    }

    /** The request is deleted on the server and taken off the lists. */
    public static void removeRequest(Context context, GameRequest request) {
        if (request == null) {
            return;
        }
        new ApiRequest<JSONObject>("apps.deleteAppRequests").putParam("request_ids", request.id).observe().subscribe(res -> {
        }, t -> {
        });
        hideRequest(context, request);
    }

    /** The request leaves the lists that show it; it is seen, so it is kept as seen. */
    public static void hideRequest(Context context, GameRequest request) {
        if (request == null) {
            return;
        }
        markRequestsViewed(java.util.Collections.singletonList(request));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(context);
        broadcasts.sendBroadcast(new Intent(ACTION_DELETE_REQUEST).putExtra("request", request));
        broadcasts.sendBroadcast(new Intent(ACTION_DELETE_REQUEST_ALL).putExtra("request", request));
    }

    public static GameRequest requestFromIntent(Intent intent) {
        return intent.getParcelableExtra("request");
    }

    /** The highlight of the new requests shown fades: they have been seen. */
    public static void updateBackgrounds(ArrayList<WeakReference<RequestBgDrawable>> backgrounds) {
        for (WeakReference<RequestBgDrawable> ref : backgrounds) {
            RequestBgDrawable background = ref.get();
            if (background != null) {
                background.markViewed();
            }
        }
    }

    /** The requests are kept in the local table as seen, off the UI thread. */
    public static void markRequestsViewed(List<GameRequest> requests) {
        final ArrayList<GameRequest> copy = new ArrayList<>(requests);
        ExecutorHolder.BackgroundExecutor.execute(() -> {
            DatabaseHelper db = DatabaseHelper.getInstance(com.vk.core.util.AppContextHolder.context);
            for (GameRequest r : copy) {
                db.getWritableDatabase().insertWithOnConflict("game_requests", null, GameRequestMapper.toContentValues(r), 5);
                r.processed = true;
            }
        });
    }

    /** A new request of a game the user has: its text is shown once. */
    public static void notifyRequest(Activity activity, GameRequest request) {
        Toast.makeText(activity, request.text.isEmpty() ? request.appTitle : request.text, Toast.LENGTH_SHORT).show();
    }
}
