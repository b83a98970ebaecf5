/*
 * Builds a vertical tile for one share target: a 56dp circular image on top and a name below it,
 * both centred, with 4dp side and 8dp top and bottom padding. The constructor adds both children
 * once, and setTarget refills them from a Target, so the same view can be bound again to another
 * target.
 */
package com.vk.sharing.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.imageloader.view.VKCircleImageView;
import com.vk.sharing.target.Target;

/**
 * One target to share to or post as: its photo in a circle over its name; a selected one has its name highlighted.
 */
public final class TargetView extends LinearLayout {
    private final VKCircleImageView icon;
    private final TextView name;

    public TargetView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(Screen.dp(4), Screen.dp(8), Screen.dp(4), Screen.dp(8));
        icon = new VKCircleImageView(context);
        addView(icon, new LayoutParams(Screen.dp(56), Screen.dp(56)));
        name = new TextView(context);
        name.setMaxLines(2);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        // The name is held to 72dp wide and at most two lines, so a long title wraps under the
        // 56dp icon instead of widening the tile.
        addView(name, new LayoutParams(Screen.dp(72), LayoutParams.WRAP_CONTENT));
    }

    public void setIconContentDescription(@Nullable CharSequence description) {
        icon.setContentDescription(description);
    }

    public void setTarget(Target target) {
        icon.load(target.photo);
        name.setText(target.title);
        // Both branches set a colour on every bind, so a rebound view never keeps the highlight of
        // a previously selected target.
        name.setTextColor(target.selected ? Color.rgb(0x2a, 0x5f, 0x9e) : Color.DKGRAY);
    }
}
