/*
 * Full card version of the spectators view, showing the owner's avatar, name and verified badge,
 * an optional balance, the viewer count and an elapsed-time label. A presenter pushes data in
 * through the SpectatorsView methods. The card forwards taps and its release, pause and resume
 * calls back to that presenter. The time label stays hidden until showTime is called, and a tap on
 * the avatar or on either info container opens the profile only when the presenter allows it.
 */
package com.renrero.next.live.views.spectators;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.emoji.EmojiManager;
import com.vk.imageloader.view.VKCircleImageView;
import com.renrero.next.R;
import com.renrero.next.live.base.LiveFormatter;
import com.renrero.next.utils.ShapeDrawables;

public final class SpectatorsCardView extends FrameLayout implements SpectatorsContract.SpectatorsView {
    private final VKCircleImageView avatar;
    private final ImageView balanceIcon;
    private final TextView nameView;
    private final TextView balanceView;
    private final TextView viewersView;
    private final TextView timeView;
    private final ImageView timeIcon;
    private final FrameLayout liveBadge;
    private final LinearLayout container1, container2;
    private final View verifiedView;
    private SpectatorsContract.SpectatorsPresenterContract presenter;

    public SpectatorsCardView(Context context) {
        this(context, null);
    }

    private SpectatorsCardView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    /**
     * Inflates live_spectators, caches its children, styles the live badge, and sets 12dp of
     * padding on every side except the right, which gets 6dp.
     */
    private SpectatorsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.live_spectators, this, true);
        avatar = (VKCircleImageView) view.findViewById(R.id.liveSpectatorsImage);
        nameView = (TextView) view.findViewById(R.id.liveSpectatorsName);
        balanceView = (TextView) view.findViewById(R.id.liveSpectatorsBalance);
        viewersView = (TextView) view.findViewById(R.id.liveSpectatorsViewers);
        timeView = (TextView) view.findViewById(R.id.liveSpectatorsTime);
        balanceIcon = (ImageView) view.findViewById(R.id.liveSpectatorsBalanceIcon);
        timeIcon = (ImageView) view.findViewById(R.id.liveSpectatorsTimeIcon);
        liveBadge = (FrameLayout) view.findViewById(R.id.liveSpectatorsLiveBadgeNew);
        verifiedView = (View) view.findViewById(R.id.liveSpectatorsVerified);
        container1 = (LinearLayout) view.findViewById(R.id.liveSpectatorsContainer1);
        container2 = (LinearLayout) view.findViewById(R.id.liveSpectatorsContainer2);

        liveBadge.setBackground(ShapeDrawables.createRoundRect(getResources(), 0f, 8f, ContextCompat.getColor(getContext(), R.color.white)));
        int padding = Screen.dp(12f);
        setPadding(padding, padding, Screen.dp(6f), padding);

        timeView.setVisibility(GONE);
        timeIcon.setVisibility(GONE);

        // One listener serves all three tap targets; it does nothing before setPresenter has been
        // called or while canOpenProfile returns false.
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (presenter != null && presenter.canOpenProfile()) {
                    presenter.openProfile();
                }
            }
        };

        avatar.setOnClickListener(listener);
        container1.setOnClickListener(listener);
        container2.setOnClickListener(listener);
    }

    @Override
    public void showTime() {
        timeView.setVisibility(VISIBLE);
        timeIcon.setVisibility(VISIBLE);
    }

    @Override
    public void setUserInfo(String name, String url, final Drawable verifiedIcon) {
        avatar.load(url);
        // Spaces become non-breaking spaces so the name is never broken across lines at a space.
        nameView.setText(EmojiManager.getInstance().replaceEmoji((CharSequence) name.replace(" ", "\u00A0")));
        // Posted so the new text has been laid out before its layout and line count are read.
        post(new Runnable() {
            @Override
            public void run() {
                Layout layout = nameView.getLayout();
                int index = nameView.getLineCount();
                if (verifiedIcon != null) {
                    verifiedView.setVisibility(VISIBLE);
                    verifiedView.setBackground(verifiedIcon);

                    // Pull the badge closer when the name is cut off with an ellipsis.
                    if (index > 0) {
                        final int lastLineIndex = index - 1;
                        boolean isEllipsize = layout.getEllipsisCount(lastLineIndex) > 0;
                        if (isEllipsize) {
                            verifiedView.setTranslationX(-Screen.dp(4f));
                        }
                    }
                } else {
                    // A null icon hides the badge, so a later call for an unverified owner clears
                    // a badge shown earlier.
                    verifiedView.setVisibility(GONE);
                }
            }
        });
    }

    @Override
    public void setBalance(boolean show, int count) {
        // Passing false is the same as calling hideBalance, and count is then ignored.
        if (show) {
            balanceView.setVisibility(VISIBLE);
            balanceIcon.setVisibility(VISIBLE);
            // Spaces in the formatted count are made non-breaking so the number stays on one line.
            balanceView.setText(LiveFormatter.formatCount(count).replace(" ", "\u00A0"));
        } else {
            hideBalance();
        }
    }

    @Override
    public void hideBalance() {
        balanceView.setVisibility(GONE);
        balanceIcon.setVisibility(GONE);
    }

    /**
     * release, pause and resume only forward to the presenter and are skipped when none is set.
     */
    @Override
    public void release() {
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public void resume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    public SpectatorsContract.SpectatorsPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public void setCurrentViewers(int viewers) {
        viewersView.setText(LiveFormatter.formatCount(viewers).replace(" ", "\u00A0"));
    }

    @Override
    public void setPresenter(SpectatorsContract.SpectatorsPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTimeText(int elapsedSeconds) {
        // formatElapsedTime gives MM:SS below one hour and H:MM:SS above it; for example, 125
        // becomes 02:05 and 3725 becomes 1:02:05.
        timeView.setText(DateUtils.formatElapsedTime(elapsedSeconds));
    }
}
