/*
 * Renders one friend-activity entry from the games feed: the user's avatar, the game icon and a
 * single styled caption. The caption is built from the entry type (score, level, achievement, or
 * anything else as an install), the user's gender, whether the row is compact and whether the game
 * has a title, and is then cached on the entry so later binds reuse it. Tapping the avatar opens
 * that user's profile using the uid stored in the avatar's tag. Tapping the row either launches
 * the game or opens its card, as set by setLaunchInfo; until that is called, openInCard is false
 * and ref and refSource are null.
 */
package com.renrero.next.ui.holder.apps;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vk.core.ui.Font;
import com.vk.dto.games.GameFeedEntry;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.GameCardActivity;
import com.renrero.next.R;
import com.renrero.next.TimeUtils;
import com.renrero.next.data.GameLauncher;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.utils.SpanFormatter;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class GameFeedHolder extends BaseViewHolder implements View.OnClickListener, UsableRecyclerView.Clickable {

    private final VKImageView userPhoto;
    private final TextView nameView;
    private final VKImageView postPhoto;
    /**
     * Compact rows hide the game icon, use caption strings without the game title, and end with an
     * absolute date on its own line instead of a relative time.
     */
    private final boolean compact;
    private boolean openInCard = false;
    private String ref;
    private String refSource;

    public GameFeedHolder(@NonNull ViewGroup parent, boolean compact) {
        super(R.layout.apps_feed_item, parent);
        this.compact = compact;
        nameView = (TextView) findView(R.id.nc_user_name);
        userPhoto = (VKImageView) findView(R.id.nc_user_photo);
        userPhoto.setOnClickListener(this);
        postPhoto = (VKImageView) findView(R.id.nc_post_photo);

        if (compact) postPhoto.setVisibility(View.GONE);
    }

    /**
     * Wraps the whole string in a medium-weight font span; used for the score, level and
     * achievement values.
     */
    private static CharSequence boldText(String src) {
        Spannable span = Spannable.Factory.getInstance().newSpannable(src);
        span.setSpan(new Font.FontSpan(Font.Medium), 0, span.length(), 0);
        return span;
    }

    /**
     * Wraps the whole string in a single foreground color span; used for the game title and the
     * time.
     */
    private static CharSequence colorText(String src, int color) {
        Spannable span = Spannable.Factory.getInstance().newSpannable(src);
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), 0);
        return span;
    }

    /**
     * Returns the holder so the call can be chained right after construction.
     */
    public final GameFeedHolder setLaunchInfo(boolean openInCard, String ref, String refSource) {
        this.openInCard = openInCard;
        this.ref = ref;
        this.refSource = refSource;
        return GameFeedHolder.this;
    }

    @Override
    public final void bind(Object item) {
        GameFeedEntry info = (GameFeedEntry) item;

        // The uid is stored as the tag so onClick(View) can read it back and unbox it to an int.
        userPhoto.setTag(info.user.uid);
        userPhoto.load(info.user.photo);
        // Requests the game photo variant that fits a 48dp width.
        postPhoto.load(info.app.photo.getImageByWidth(me.brasavel.appkit.c.ViewHelper.dp(48.0F)).getUrl());

        // The formatted caption is built once and cached on the entry
        CharSequence caption = (CharSequence) info.getCachedText();
        if (caption == null) {
            int blue = getResources().getColor(R.color.text_blue);
            int gray = getResources().getColor(R.color.text_game_light_gray);

            final SpannableStringBuilder builder = new SpannableStringBuilder();
            String name = info.user.fullName;
            Spannable nameSpan = Spannable.Factory.getInstance().newSpannable(name);
            nameSpan.setSpan(new ForegroundColorSpan(blue), 0, nameSpan.length(), 0);
            nameSpan.setSpan(new Font.FontSpan(Font.Medium), 0, nameSpan.length(), 0);
            // hasGame is false for a null or empty title; in that case, or in compact mode, the
            // shorter string variants that take only the name and the value are used.
            boolean hasGame = !TextUtils.isEmpty(info.app.title);

            // Any type other than score, level or achievement falls to the install caption, which
            // always embeds the title.
            switch (info.type) {
                case score:
                    if (compact || !hasGame)
                        builder.append(SpanFormatter.format(getString(info.user.female ? R.string.games_score_f_date : R.string.games_score_m_date), nameSpan, boldText(String.valueOf(info.score))));
                    else
                        builder.append(SpanFormatter.format(getString(info.user.female ? R.string.games_score_f : R.string.games_score_m), nameSpan, boldText(String.valueOf(info.score)), colorText(info.app.title, blue)));
                    break;
                case level:
                    if (compact || !hasGame)
                        builder.append(SpanFormatter.format(getString(info.user.female ? R.string.games_level_f_date : R.string.games_level_m_date), nameSpan, boldText(String.valueOf(info.level))));
                    else
                        builder.append(SpanFormatter.format(getString(info.user.female ? R.string.games_level_f : R.string.games_level_m), nameSpan, boldText(String.valueOf(info.level)), colorText(info.app.title, blue)));
                    break;
                case achievement:
                    if (compact || !hasGame)
                        builder.append(SpanFormatter.format(getString(R.string.games_achievement_date), nameSpan, boldText(info.achievement)));
                    else
                        builder.append(SpanFormatter.format(getString(R.string.games_achievement), nameSpan, info.achievement, colorText(info.app.title, blue)));
                    break;
                default:
                    builder.append(SpanFormatter.format(getString(info.user.female ? R.string.games_installed_f : R.string.games_installed_m), nameSpan, colorText(info.app.title, blue)));
                    break;
            }

            // Both forms are colored gray and joined to the sentence by a space; compact adds a
            // line break before the formatted date, the full form uses the short elapsed-time
            // text.
            Spannable time = Spannable.Factory.getInstance().newSpannable(compact ? "\n" + TimeUtils.formatDate(info.time) : TimeUtils.formatElapsedShort(info.time, itemView.getContext()));
            time.setSpan(new ForegroundColorSpan(gray), 0, time.length(), 0);
            builder.append(" ").append(time);
            // The builder, spans included, is stored on the entry; the next bind of the same entry
            // skips straight to setText.
            info.setCachedText(builder);

            caption = builder;
        }

        nameView.setText(caption);
    }

    @Override
    public final void onClick(View v) {
        // The tag was set in bind to the user's uid.
        new ProfileActivities.ProfileBuilder((int) v.getTag()).open(itemView.getContext());
    }

    /**
     * Row click from UsableRecyclerView.Clickable; the launch path casts the context to Activity,
     * so the holder must sit in an Activity context when openInCard is false.
     */
    @Override
    public final void onClick() {
        if (!openInCard)
            GameLauncher.launch(((GameFeedEntry) getItem()).app, null, (Activity) itemView.getContext(), ref, refSource);
        else
            GameCardActivity.open(itemView.getContext(), ref, refSource, ((GameFeedEntry) getItem()).app);
    }
}
