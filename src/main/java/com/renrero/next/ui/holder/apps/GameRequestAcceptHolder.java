/*
 * A variant of the game request row, using the item layout, in which a whole-row click starts the
 * game and then removes the request. launchGame is static so the base holder's OK button can reuse
 * it.
 */
package com.renrero.next.ui.holder.apps;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.vk.dto.games.GameRequest;
import com.renrero.next.R;
import com.renrero.next.data.GameLauncher;
import com.renrero.next.ui.drawables.RequestBgDrawable;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class GameRequestAcceptHolder extends GameRequestHolder implements UsableRecyclerView.Clickable {
    public GameRequestAcceptHolder(@NonNull Context context, @NonNull String source, RequestBgDrawable background, int width) {
        super(context, source, background, R.layout.apps_req_item);
    }

    /**
     * Passes the request key and sender name, together with a request flag, to the launcher. A
     * request that carries its app object launches with it; otherwise the app is looked up by id
     * and type. The label "request" is passed on in both paths.
     */
    public static void launchGame(GameRequest req, Activity activity, String source) {
        Bundle args = new Bundle();
        args.putString("key", req.key);
        args.putString("name", req.name);
        args.putBoolean("request", true);
        if (req.app != null) {
            GameLauncher.launch(req.app, args, activity, source, "request");
        } else {
            GameLauncher.launchById(req.appId, args, activity, req.appType, source, "request");
        }
    }

    @Override
    protected final void openRequestApp() {
        launchGame((GameRequest) getItem(), (Activity) this.itemView.getContext(), this.source);
    }

    @Override
    public final void onClick() {
        launchGame((GameRequest) getItem(), (Activity) this.itemView.getContext(), this.source);
        // Removal runs after the launch call and uses the row's context.
        GameLauncher.removeRequest(this.itemView.getContext(), (GameRequest) getItem());
    }
}
