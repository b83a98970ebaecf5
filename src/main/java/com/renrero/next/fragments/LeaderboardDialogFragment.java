/*
 * Presents a game leaderboard as a bottom sheet built from the "leaderboard_data" argument: a
 * header with the game title and the user's score, one row per entry, a trailing invite row, and a
 * separate button added to the sheet's coordinator. setupDialog builds the list, hooks the bottom
 * sheet behavior and adds the button; onResume then sizes the dialog window. The public listener
 * receives onClose when the sheet is swiped hidden or the dialog is cancelled, and onInvite when
 * the invite row is tapped, just before the sheet is dismissed.
 */
package com.renrero.next.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.core.util.NumberFormatter;
import com.vk.core.util.Screen;
import com.vk.dto.games.GameLeaderboard;
import com.vk.imageloader.view.VKImageView;
import com.vk.profile.ui.ProfileActivities;
import com.renrero.next.R;
import com.renrero.next.api.apps.AppsGetGameLeaderboard;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.ui.holder.BaseViewHolder;

import java.util.ArrayList;

import me.brasavel.appkit.views.UsableRecyclerView;

public final class LeaderboardDialogFragment extends BottomSheetDialogFragment {
    /**
     * Set in setupDialog from the arguments; leaderboard is the entry list inside it, read by the
     * adapter and by the medal check in the item holder.
     */
    private AppsGetGameLeaderboard.LeaderboardData leaderboardData;
    private UsableRecyclerView recyclerView;
    private ArrayList<GameLeaderboard> leaderboard;

    /**
     * Assigned by the host and may stay null; every call through it is guarded.
     */
    public LeaderboardListener listener;

    /**
     * Swiping the sheet fully down reports the close and then dismisses the dialog; slide progress
     * is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                notifyClosed();
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    private void notifyClosed() {
        if (listener != null)
            listener.onClose();
    }

    /**
     * A back press or a touch outside cancels the dialog, and that cancellation reports the close
     * just as a swipe does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        notifyClosed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any exception here, for instance from a missing window or a detached activity, is
        // swallowed so that resume goes on and the window keeps its earlier size.
        try {
            getDialog().getWindow().getDecorView().setSystemUiVisibility(3332);

            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();

            display.getMetrics(metrics);

            int x;

            // The width is capped at 480dp: full screen width on narrower displays, 480dp
            // otherwise. The height is MATCH_PARENT.
            if (metrics.widthPixels < Screen.dp(480))
                x = metrics.widthPixels;
            else
                x = Screen.dp(480);

            // Example: if Screen.dp(480) returns 1440, a 1080px-wide display gets a width of 1080,
            // while a 1600px display gets 1440.
            getDialog().getWindow().setLayout(x, -1);
        } catch (Exception e) { }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // The arguments must hold "leaderboard_data", and its list must be non-empty, because the
        // button label below reads the first entry.
        leaderboardData = getArguments().getParcelable("leaderboard_data");
        leaderboard = leaderboardData.leaderboard;

        recyclerView = new UsableRecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new LeaderboardAdapter());

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, Screen.dp(48));

        dialog.setContentView(recyclerView, params);

        // The content's parent is the sheet container of the bottom sheet dialog, and the behavior
        // in its layout params drives dragging and hiding.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) ((View) recyclerView.getParent())
                .getLayoutParams()).getBehavior();

        // The collapsed sheet peeks at 70% of the screen height; for example, a 2000px screen
        // gives 1400px.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(sheetCallback);
            ((BottomSheetBehavior) behavior).setPeekHeight((int) (Screen.height() * 70f / 100f));
        }

        ((View) recyclerView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        // The sheet container is made transparent, and its parent coordinator receives the button
        // at the end of this method.
        CoordinatorLayout parent = (CoordinatorLayout) recyclerView.getParent().getParent();
        View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.htmlapp_leaderboard_button, parent, false);
        TextView buttonText = buttonView.findViewById(R.id.tv_button);

        // Elevation exists only from Lollipop on; the high value draws the button above the sheet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            buttonView.setElevation(200f);

        // The first entry chooses the label: a points leaderboard offers to play again, and a
        // level leaderboard offers to continue playing.
        buttonText.setText(getString(leaderboard.get(0).isPoints
                ? R.string.htmlgame_leaderboard_play_again
                : R.string.htmlgame_leaderboard_continue_playing));

        // The button dismisses the sheet directly, without calling the listener itself.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        parent.addView(buttonView);
    }

    /**
     * Position 0 is the header, the last position is the invite row, and each position between
     * them maps to leaderboard entry position - 1. With 5 entries the count is 7: position 3 binds
     * entry 2 and position 6 is the invite row. An empty list still yields the header and the
     * invite row.
     */
    public final class LeaderboardAdapter extends UsableRecyclerView.a_2 {
        /**
         * These are constant final fields, so they can serve as case labels in onCreateViewHolder.
         */
        private final int headerType = 0;
        private final int itemType = 1;
        private final int footerType = 2;

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return headerType;
            }

            if (position == getItemCount() - 1) {
                return footerType;
            }

            return itemType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case headerType:
                    return new LeaderboardHeaderHolder(parent);
                case itemType:
                    return new LeaderboardItemHolder(parent);
                case footerType:
                    return new InviteFriendsHolder(parent);
                default:
                    return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UsableRecyclerView.m viewHolder = (UsableRecyclerView.m) holder;
            int viewType = getItemViewType(position);

            // The header and the invite row both receive the whole leaderboard data, and the
            // invite row ignores it.
            if (viewType == headerType) {
                ((LeaderboardHeaderHolder) viewHolder).bindItem(leaderboardData);
                return;
            }

            if (viewType == itemType) {
                ((LeaderboardItemHolder) viewHolder).bindItem(leaderboard.get(position - 1));
                return;
            }

            if (viewType == footerType) {
                ((InviteFriendsHolder) viewHolder).bindItem(leaderboardData);
                return;
            }
        }

        @Override
        public int getItemCount() {
            return leaderboard.size() + 2;
        }
    }

    /**
     * Reuses the entry row layout with fixed texts and a plus icon, all set once in the
     * constructor, so bind has nothing to do. It is an inner class so its click can reach the
     * listener and dismiss.
     */
    public final class InviteFriendsHolder extends BaseViewHolder {
        public InviteFriendsHolder(ViewGroup parent) {
            super(R.layout.htmlapp_leaderboard_item, parent);

            ((TextView) itemView.findViewById(R.id.text_name)).setText(R.string.games_invite_friends);
            ((TextView) itemView.findViewById(R.id.text_points)).setText(R.string.games_to_compete_together);
            itemView.findViewById(R.id.image_place).setVisibility(View.GONE);

            ImageView imageView = itemView.findViewById(R.id.image);

            imageView.setBackgroundResource(R.drawable.circle_invite_friends_bg);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.ic_add_24);

            // The height and bottom padding set here make this row differ from the entry rows that
            // share its layout.
            itemView.getLayoutParams().height = Screen.dp(72);
            itemView.setPadding(0, 0, 0, Screen.dp(8));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onInvite();

                    dismiss();
                }
            });
        }

        @Override
        public void bind(Object item) { }
    }

    /**
     * Static because it uses only its own views and the data it is bound to.
     */
    public static final class LeaderboardHeaderHolder extends BaseViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private VKImageView imageView;

        public LeaderboardHeaderHolder(ViewGroup parent) {
            super(R.layout.htmlapp_leaderboard_header, parent);

            titleView = itemView.findViewById(R.id.tv_title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            imageView = itemView.findViewById(R.id.image);
        }

        @Override
        public void bind(Object item) {
            AppsGetGameLeaderboard.LeaderboardData data = (AppsGetGameLeaderboard.LeaderboardData) item;

            titleView.setText(data.application.title);

            CharSequence subtitle = "";

            // Type 1 shows a level: a reached-level line for a nonzero score, or the zero-level
            // text. Type 2 shows a points line pluralised by the score, and any other type leaves
            // the subtitle empty.
            switch (data.application.leaderboardType) {
                case 1:
                    if (data.score != 0) {
                        subtitle = Html.fromHtml(getFormattedString(R.string.htmlgame_leaderboard_you_reached_level_x,
                                new Object[]{NumberFormatter.format(data.score)}));
                    } else {
                        subtitle = getString(R.string.game_zero_level);
                    }
                    break;
                case 2:
                    subtitle = Html.fromHtml(getQuantityString(R.plurals.htmlgame_leaderboard_you_got_points, data.score,
                            new Object[]{NumberFormatter.format(data.score)}));
                    break;
            }

            subtitleView.setText(subtitle);
            // The icon is used here without a null check, so the data must carry one.
            imageView.load(data.application.icon.getImageByWidth(Screen.dp(72)).getUrl());
        }
    }

    /**
     * An inner class because bind reads the outer leaderboard size for the medal rule.
     */
    public final class LeaderboardItemHolder extends BaseViewHolder {
        private TextView nameView;
        private TextView pointsView;
        private ImageView placeView;
        private VKImageView avatarView;

        /**
         * Holds the last bound entry for the click handler; it is null until the first bind, and
         * clicks do nothing until then.
         */
        private GameLeaderboard item;

        public LeaderboardItemHolder(ViewGroup parent) {
            super(R.layout.htmlapp_leaderboard_item, parent);

            nameView = itemView.findViewById(R.id.text_name);
            pointsView = itemView.findViewById(R.id.text_points);
            placeView = itemView.findViewById(R.id.image_place);
            avatarView = itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item != null)
                        new ProfileActivities.ProfileBuilder(item.userId).open(itemView.getContext());
                }
            });
        }

        @Override
        public void bind(Object item) {
            GameLeaderboard leader = (GameLeaderboard) item;

            this.item = leader;

            nameView.setText(leader.user.fullName);
            avatarView.load(leader.user.photo);

            if (leader.isPoints) {
                pointsView.setText(getQuantityString(R.plurals.games_points, leader.score, new Object[]{leader.score}));
            } else {
                // A zero level gets the zero-level text only for the signed-in user; other users
                // at zero get the plural level form.
                if (leader.score == 0 && AuthManager.isCurrentUser(leader.userId)) {
                    pointsView.setText(getString(R.string.game_zero_level));
                } else {
                    pointsView.setText(getQuantityString(R.plurals.games_level, leader.score, new Object[]{leader.score}));
                }
            }

            // Both the name and the score of the signed-in user's row are tinted.
            nameView.setTextColor(AuthManager.isCurrentUser(leader.userId) ? 0xFF528BCC : 0xFF2C2D2E);
            pointsView.setTextColor(AuthManager.isCurrentUser(leader.userId) ? 0xFF528BCC : 0xFF909499);

            // Medal icons are shown only for the top three places of a longer list
            if (leaderboard.size() > 3 && leader.place > 0 && leader.place < 4) {
                placeView.setVisibility(View.VISIBLE);

                switch (leader.place) {
                    case 1:
                        placeView.setImageResource(R.drawable.ic_leaderboard_1st);
                        break;
                    case 2:
                        placeView.setImageResource(R.drawable.ic_leaderboard_2nd);
                        break;
                    case 3:
                        placeView.setImageResource(R.drawable.ic_leaderboard_3rd);
                        break;
                }

                return;
            }

            // Holders are recycled and may have shown a medal, so the view is hidden for every row
            // that skips the branch above, such as place 4 or any row of a list with three or
            // fewer entries.
            placeView.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host: onClose follows a swipe-hide or a cancel, and onInvite follows a
     * tap on the invite row, just before dismissal.
     */
    public interface LeaderboardListener {
        void onClose();
        void onInvite();
    }
}
