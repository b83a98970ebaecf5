/*
 * Shows one application row with icon, title, description and an optional bubble marker. A row
 * click opens the game card for this application. The list it opens with comes from the AppSource
 * at click time, so the card gets the owner's current list and this item's index in it.
 * GenreAppsAdapter uses it this way, passing itself as the source.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.vk.imageloader.view.VKImageView;
import com.renrero.next.GameCardActivity;
import com.renrero.next.R;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.ArrayList;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class InstalledAppHolder extends BaseViewHolder implements View.OnClickListener, UsableRecyclerView.Clickable {

    private final VKImageView icon;
    private final TextView title;
    private final TextView subtitle;

    private final View bubble;

    @NonNull
    private final AppSource source;

    @NonNull
    private final String section;

    /**
     * Supplies the list a clicked row is looked up in.
     */
    public interface AppSource {
        ArrayList<ApiApplication> getApps();
    }

    public InstalledAppHolder(@NonNull AppSource source, @NonNull Context context, @NonNull String section) {
        super(R.layout.installed_apps_item, context);
        this.source = source;
        this.section = section;

        icon = (VKImageView) findView(R.id.app_icon);
        title = (TextView) findView(R.id.app_title);
        subtitle = (TextView) findView(R.id.app_subtitle);

        bubble = findView(R.id.app_bubble);
    }

    /**
     * Static so other code can pick the same 72dp photo variant.
     */
    public static String getIconUrl(ApiApplication resp) {
        return resp.photo.getImageByWidth(me.brasavel.appkit.c.ViewHelper.dp(72.0F)).getUrl();
    }

    @Override
    public final void bind(Object item) {
        ApiApplication resp = (ApiApplication) item;
        title.setText(resp.title);
        subtitle.setText(resp.description);

        // Visibility is changed only when it differs, so a rebind that keeps the bubble state
        // leaves the view alone.
        if (resp.hasBubble && bubble.getVisibility() != View.VISIBLE)
            bubble.setVisibility(View.VISIBLE);
        else if (!resp.hasBubble && bubble.getVisibility() != View.GONE)
            bubble.setVisibility(View.GONE);

        icon.load(getIconUrl(resp));
    }

    @Override
    public final void onClick(View v) {
        // The view click and the recycler row click both reach the same handler.
        onClick();
    }

    @Override
    public final void onClick() {
        ArrayList<ApiApplication> apps = source.getApps();
        // The bound item is found by an equals lookup in the source's list.
        GameCardActivity.openFromList(itemView.getContext(), section, "catalog", apps, apps.indexOf(getItem()));
    }
}
