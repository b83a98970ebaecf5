/*
 * Draws the presenter's state as a text button whose background tint and text colour follow the
 * membership flag, with an optional arrow icon after the text. The first update after creation or
 * resume is applied at once. Later updates fade the button out, swap the content and fade it back
 * in. Clicks, pause, resume and release are forwarded to the presenter set through setPresenter.
 */
package com.renrero.next.live.views.addbutton;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import com.vk.core.util.Screen;
import com.renrero.next.R;

public class AddButtonView extends AppCompatButton implements AddButtonContract.ButtonView {
    private AddButtonContract.ButtonPresenter presenter;
    private boolean firstShow = true;

    public AddButtonView(Context context) {
        this(context, null);
    }

    public AddButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public AddButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Padding is 24 dp left and right and 8 dp top and bottom, converted to pixels by
        // Screen.dp.
        setPadding(Screen.dp(24.0F), Screen.dp(8.0F), Screen.dp(24.0F), Screen.dp(8.0F));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter must be set before the first click, because it is called here
                // without a null check.
                presenter.onActionClick();
            }
        });
    }

    /**
     * Members get a pale grey background with blue text, and others get a blue background with
     * white text. With showArrow, a space and a one-character span are appended, and that
     * character is drawn as the arrow drawable.
     */
    private void applyText(String text, boolean showArrow, boolean isMember){
        SpannableStringBuilder s = new SpannableStringBuilder(text);
        setColor(ContextCompat.getColor(getContext(), isMember ? R.color.pale_grey : R.color.header_blue));
        setTextColor(ContextCompat.getColor(getContext(), isMember ? R.color.header_blue : R.color.white));
        if (showArrow) {
            Spannable spannable = Spannable.Factory.getInstance().newSpannable("F");

            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ic_profile_btn_arrow);
            // ImageSpan sizes itself from the drawable's bounds, so the bounds are set to its
            // intrinsic size; level 10000 is the top of the 0 to 10000 drawable level range.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            d.setLevel(10000);
            spannable.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, 0);
            s.append(" ");
            s.append(spannable);
        }
        setText(s);
    }

    /**
     * All four state entries carry the same colour, so the tint does not change when the button is
     * pressed or disabled. SRC_IN keeps the background's shape and replaces its colours with the
     * tint.
     */
    private void setColor(int color) {
        ColorStateList csl = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled}, // enabled
                        new int[]{-android.R.attr.state_enabled}, // disabled
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_pressed}  // pressed
                },
                new int[]{color, color, color, color}
        );
        ViewCompat.setBackgroundTintList(this, csl);
        ViewCompat.setBackgroundTintMode(this, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public final void updateButton(final String text, final boolean showArrow, final boolean isMember) {
        if (firstShow) {
            applyText(text, showArrow, isMember);
            firstShow = false;
            return;
        }

        // Clearing the listener before cancelling stops a running fade's end callback from
        // applying older text, since cancelling a ViewPropertyAnimator also reports the end to its
        // listener.
        animate().setListener(null).cancel();
        animate().alpha(0)
                .setDuration(300)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator keeps its listener for later animations, so the listener is
                        // cleared first; otherwise the fade-in's end would run this callback
                        // again.
                        animate().setListener(null).cancel();
                        applyText(text, showArrow, isMember);
                        animate().alpha(1)
                                .setDuration(300)
                                .start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    @Override
    public final void onRelease() {
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public final void onPause() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    @Override
    public final void onResume() {
        // Makes the first update after resume appear immediately instead of fading in.
        firstShow = true;
        if (presenter != null) {
            presenter.resume();
        }
    }

    public AddButtonContract.ButtonPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    public void setPresenter(AddButtonContract.ButtonPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setVisible(boolean visible) {
        // GONE also removes the button from layout, not only from sight.
        setVisibility(visible ? VISIBLE : GONE);
    }
}
