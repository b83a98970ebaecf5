/*
 * Binds one leaderboard row showing rank, avatar, name and score text, and gives the current
 * user's row its own background. LeaderboardItem pairs a leaderboard entry with its displayed
 * position. A row click opens the entry's user profile.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.vk.dto.games.GameLeaderboard;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class LeaderboardHolder extends BaseViewHolder implements UsableRecyclerView.Clickable {
    /**
     * A US-locale formatter shared by all rows. The static block replaces its grouping separator
     * with a space, so 1234567 formats as 1 234 567.
     */
    private static final DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getInstance(Locale.US);
    private static final DecimalFormatSymbols formatSymbols = numberFormat.getDecimalFormatSymbols();
    private VKImageView avatar = (VKImageView) findView(R.id.image);
    private TextView nameText = (TextView) findView(R.id.text_name);
    private TextView numberText = (TextView) findView(R.id.text_number);
    private TextView pointsText = (TextView) findView(R.id.text_points);

    public static final class LeaderboardItem {
        public GameLeaderboard leaderboard;
        public int position;

      public LeaderboardItem(GameLeaderboard gameLeaderboard, int pos) {
        this.leaderboard = gameLeaderboard;
        this.position = pos;
      }
    }

    static {
        // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back for the
        // format to use them.
        formatSymbols.setGroupingSeparator(' ');
        numberFormat.setDecimalFormatSymbols(formatSymbols);
    }

    public LeaderboardHolder(@NonNull Context context) {
      super(R.layout.apps_leaderboard_item, context);
    }

    @Override
    public final void bind(Object item) {
        LeaderboardItem leaderboardItem = (LeaderboardItem) item;
        // An entry without a user hides the avatar and clears the texts.
        if (leaderboardItem.leaderboard.user != null) {
            this.avatar.setVisibility(View.VISIBLE);
            this.avatar.load(leaderboardItem.leaderboard.user.photo);
            this.nameText.setText(leaderboardItem.leaderboard.user.fullName);
            TextView textView = this.pointsText;
            GameLeaderboard gl = leaderboardItem.leaderboard;
            // Point scores use the points plural, and level scores use the level plural. The
            // exception is a zero level that belongs to the current user, which gets its own
            // string. Example: isPoints with a score of 5 picks the plural form for 5 and inserts
            // 5.
            String line2 = gl.isPoints ? getResources().getQuantityString(R.plurals.games_points, gl.score, gl.score) : (gl.score == 0 && AuthManager.isCurrentUser(gl.userId)) ? getString(R.string.game_zero_level) : getResources().getQuantityString(R.plurals.games_level, gl.score, gl.score);
            textView.setText(line2);
            // The rank comes from the item's position, not from the entry.
            this.numberText.setText(String.valueOf(leaderboardItem.position));
        } else {
            this.avatar.setVisibility(View.INVISIBLE);
            this.nameText.setText("");
            this.pointsText.setText("");
            this.numberText.setText("");
        }
        // Runs for every entry, including one without a user, by comparing the entry's userId. -1
        // is opaque white.
        if (AuthManager.isCurrentUser(leaderboardItem.leaderboard.userId)) {
            this.itemView.setBackgroundColor(-1315086);
        } else {
            this.itemView.setBackgroundColor(-1);
        }
    }

    @Override
    public final void onClick() {
        // Uses userId, which is read even when the entry has no user object.
        new ProfileActivities.ProfileBuilder(((LeaderboardItem) getItem()).leaderboard.userId).open(this.itemView.getContext());
    }
}
