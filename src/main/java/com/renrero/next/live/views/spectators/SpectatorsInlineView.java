/*
 * Compact spectators view that displays only the current viewer count on a rounded background. It
 * accepts the same calls as the full card, but owner info, balance and time updates have empty
 * bodies, so a presenter can drive either view unchanged. Lifecycle calls are passed on to the
 * presenter when one is set.
 */
package com.renrero.next.live.views.spectators;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renrero.next.R;
import com.renrero.next.live.base.LiveFormatter;

public class SpectatorsInlineView extends FrameLayout implements SpectatorsContract.SpectatorsView {
    private final TextView viewersView;
    private SpectatorsContract.SpectatorsPresenterContract presenter;

    public SpectatorsInlineView(Context context) {
        this(context, null);
    }

    public SpectatorsInlineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the card, this constructor passes attrs and defStyleAttr through to FrameLayout, so
     * attributes given when inflating from XML are applied.
     */
    public SpectatorsInlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.live_inline_spectators, this, true);
        viewersView = (TextView) view.findViewById(R.id.liveSpectatorsViewers);

        setBackgroundResource(R.drawable.bg_live_inline_spectators_rounded);
    }

    /**
     * Left empty because this view has no time label; setTimeText is likewise a no-op.
     */
    @Override
    public final void showTime() {
    }

    @Override
    public final void setUserInfo(String name, String url, Drawable verifiedIcon) {
    }

    public SpectatorsContract.SpectatorsPresenterContract getPresenter() {
        return presenter;
    }

    @Override
    public final void setBalance(boolean show, int count) {
    }

    @Override
    public final void hideBalance() {
    }

    /**
     * Each lifecycle call is skipped when no presenter has been set.
     */
    @Override
    public final void release() {
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public final void pause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public final void resume() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void setCurrentViewers(int viewers) {
        // Spaces in the formatted count become non-breaking spaces so the number is not split
        // across lines.
        viewersView.setText(LiveFormatter.formatCount(viewers).replace(" ", "\u00A0"));
    }

    @Override
    public void setPresenter(SpectatorsContract.SpectatorsPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setTimeText(int elapsedSeconds) {
    }
}
