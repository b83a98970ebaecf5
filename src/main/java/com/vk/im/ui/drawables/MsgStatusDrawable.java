package com.vk.im.ui.drawables;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;

import com.vk.core.util.AppContextHolder;
import com.vk.core.util.Screen;
import com.vk.im.ui.R;
import com.renrero.next.autotheme.ThemedResources;

/**
 * Draws at most one status icon (sending, unread dot or error), centred in its bounds and scaled
 * about that centre. READ shows nothing.
 */
public final class MsgStatusDrawable extends Drawable {
    private static final float DURATION_COEFF = 0.865f;
    /**
     * Both filters are built once, when the class loads, and are shared by every instance.
     */
    private static final ColorFilter sendingFilter = new PorterDuffColorFilter(ThemedResources.getThemedColor(AppContextHolder.context.getResources().getColor(R.color.vkim_msg_sending_ic)), PorterDuff.Mode.SRC_ATOP);
    private static final ColorFilter errorFilter = new PorterDuffColorFilter(AppContextHolder.context.getResources().getColor(R.color.vkim_msg_error_ic), PorterDuff.Mode.SRC_ATOP);
    private static final TimeInterpolator accelerateInterpolator = new AccelerateCubicInterpolator();
    private static final TimeInterpolator decelerateInterpolator = new DecelerateCubicInterpolator();
    private final Drawable sendingIcon;
    private final Drawable unreadDot;
    private final Drawable errorIcon;
    private float sendingScale;
    private float unreadScale;
    private float errorScale;
    private Animator animator = null;
    private StatusState state = null;

    protected static final class AccelerateCubicInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Ease-in cubic: 0.5 maps to 0.125.
            return input * input * input;
        }
    }

    protected static final class DecelerateCubicInterpolator implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            // Ease-out cubic, (t - 1)^3 + 1: 0.5 maps to 0.875.
            input -= 1f;
            return (input) * (input) * (input) + 1;
        }
    }

    public enum StatusState {
        SENDING, UNREAD, READ, ERROR
    }

    public MsgStatusDrawable(Context style) {

        // mutate() stops the filter and alpha changes below from reaching other drawables loaded
        // from the same resource.
        sendingIcon = loadStatusIcon(style, R.drawable.ic_chats_sending_16).mutate();
        unreadDot = loadStatusIcon(style, R.drawable.vkim_msg_status_unread_dot).mutate();
        errorIcon = loadStatusIcon(style, R.drawable.ic_chats_error_16).mutate();

        sendingIcon.setColorFilter(sendingFilter);
        unreadDot.setColorFilter(sendingFilter);
        errorIcon.setColorFilter(errorFilter);

        resetState();
    }

    /** Converts a duration in seconds to scaled milliseconds. */
    private static int scaledDuration(float input) {
        // For example, 0.17 s gives 147 ms, 0.0595 s gives 51 ms and 0.085 s gives 73 ms, after
        // truncation.
        return (int) (input * 1000 * DURATION_COEFF);
    }

    private static Drawable loadStatusIcon(Context styleContext, @DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= 21) {
            return styleContext.getResources().getDrawable(resId, styleContext.getTheme());
        }
        return styleContext.getResources().getDrawable(resId);
    }

    /**
     * Hides all three icons and restores unit scale. Callers then make only the icon of the new
     * state visible.
     */
    private void resetState() {
        state = StatusState.READ;

        sendingScale = 1;
        errorScale = 1;
        unreadScale = 1;

        sendingIcon.setAlpha(0);
        errorIcon.setAlpha(0);
        unreadDot.setAlpha(0);
    }

    private void playAnimators(Animator[] set, Animator[] set2) {
        AnimatorSet set3 = new AnimatorSet();
        Animator[] set4 = new Animator[(set.length + set2.length)];
        System.arraycopy(set, 0, set4, 0, set.length);
        System.arraycopy(set2, 0, set4, set.length, set2.length);
        set3.playTogether(set4);
        // The previous animator is cancelled only after the new set is built, and just before the
        // new set starts.
        cancelAnimator();

        animator = set3;
        animator.start();
    }

    private float unreadToSendingScale(float input) {
        // Converts an unread-dot scale into a sending-icon scale. With an 8 px dot and a 16 px
        // icon, 0.9 gives 0.45.
        return unreadDot.getIntrinsicWidth() / (float) sendingIcon.getIntrinsicHeight() * input;
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private Animator[] errorAnimators() {
        // ObjectAnimator resolves property names by reflection to a setter on this object, so each
        // name must match a setter exactly.
        Animator error = ObjectAnimator.ofFloat(this, "errorScale", errorScale, 0).setDuration(100L);
        return new Animator[]{error};
    }

    private Animator[] readAnimators() {
        Animator unreadAnimator = ObjectAnimator.ofFloat(this, "unreadScale", 1, 0);
        unreadAnimator.setDuration(100L);
        unreadAnimator.setInterpolator(accelerateInterpolator);
        Animator sendingAnimator = ObjectAnimator.ofFloat(this, "sendingScale", unreadToSendingScale(1), 0);
        sendingAnimator.setDuration(100L);
        sendingAnimator.setInterpolator(accelerateInterpolator);
        return new Animator[]{unreadAnimator, sendingAnimator};
    }

    public void setStatus(StatusState input, boolean animated) {
        // Setting the current state again does nothing, even if the animated flag differs.
        if (this.state == input) {
            return;
        }

        // The running animator must be cancelled before the reset, or its next frame would
        // overwrite the reset values.
        cancelAnimator();
        resetState();

        this.state = input;
        switch (this.state) {
            case READ:
                if (animated) {
                    playAnimators(readAnimators(), errorAnimators());
                }
                break;
            case UNREAD:
                if (animated) {
                    Animator an;
                    AnimatorSet an2;
                    AnimatorSet an3;

                    // UNREAD morph: the dot shrinks to 0.9, overshoots to 1.06 and settles at 1
                    // (147, 51 and 51 ms in sequence). At the same time the sending icon fades out
                    // and the dot fades in over 73 ms.
                    AnimatorSet set0 = new AnimatorSet();
                    set0.setDuration(scaledDuration(0.17f));
                    Animator[] set2 = new Animator[2];
                    // The dot starts at sending-width / dot-height, so it first appears at the
                    // sending icon's size.
                    an = ObjectAnimator.ofFloat(this, "unreadScale", sendingIcon.getIntrinsicWidth() / (float) unreadDot.getIntrinsicHeight() * 1.0f, 0.90f);
                    set2[0] = an;
                    // The sending icon follows the same apparent size, expressed in its own scale.
                    an = ObjectAnimator.ofFloat(this, "sendingScale", 1.0f, unreadToSendingScale(0.90f));
                    set2[1] = an;
                    set0.playTogether(set2);
                    set0.setInterpolator(accelerateInterpolator);

                    AnimatorSet set1 = new AnimatorSet();
                    set1.setDuration(scaledDuration(0.0595f));
                    Animator[] set3 = new Animator[2];
                    an = ObjectAnimator.ofFloat(this, "unreadScale", 0.90f, 1.06f);
                    set3[0] = an;
                    an = ObjectAnimator.ofFloat(this, "sendingScale", unreadToSendingScale(0.90f), unreadToSendingScale(1.06f));
                    set3[1] = an;
                    set1.playTogether(set3);
                    set1.setInterpolator(decelerateInterpolator);

                    set3 = new Animator[2];
                    an = ObjectAnimator.ofFloat(this, "unreadScale", 1.06f, 1);
                    set3[0] = an;
                    an = ObjectAnimator.ofFloat(this, "sendingScale", unreadToSendingScale(1.06f), unreadToSendingScale(1));
                    set3[1] = an;
                    an2 = new AnimatorSet();
                    an2.setDuration(scaledDuration(0.0595f));
                    an2.playTogether(set3);
                    an2.setInterpolator(accelerateInterpolator);

                    an3 = new AnimatorSet();
                    an3.playSequentially(set0, set1, an2);
                    set0 = new AnimatorSet();
                    set0.setDuration(scaledDuration(0.085f));
                    set2 = new Animator[2];
                    an = ObjectAnimator.ofInt(this, "sendingAlpha", 255, 0);
                    set2[0] = an;
                    an = ObjectAnimator.ofInt(this, "unreadAlpha", 0, 255);
                    set2[1] = an;
                    set0.playTogether(set2);
                    set0.setInterpolator(accelerateInterpolator);

                    Animator[] set4 = new Animator[2];
                    set4[0] = set0;
                    set4[1] = an3;
                    playAnimators(set4, errorAnimators());
                    break;
                }
                // Without animation the dot simply becomes visible at full size.
                unreadDot.setAlpha(255);
                break;
            case SENDING:
                if (animated) {
                    Animator a;
                    Animator[] set4 = new Animator[3];
                    a = ObjectAnimator.ofInt(this, "sendingAlpha", 0, 255).setDuration(150);
                    set4[0] = a;
                    // These constant animators hold the unread alpha at 0 and the sending scale at
                    // 1 for the 150 ms fade-in.
                    a = ObjectAnimator.ofInt(this, "unreadAlpha", 0, 0).setDuration(150);
                    set4[1] = a;
                    a = ObjectAnimator.ofFloat(this, "sendingScale", 1.0f, 1.0f).setDuration(150);
                    set4[2] = a;
                    playAnimators(set4, errorAnimators());
                    break;
                }
                sendingIcon.setAlpha(255);
                break;
            case ERROR:
                if (animated) {
                    Animator a;
                    Animator[] set5 = new Animator[1];
                    a = ObjectAnimator.ofFloat(this, "errorScale", errorScale, 1.0f).setDuration(100L);
                    set5[0] = a;
                    playAnimators(readAnimators(), set5);
                    break;
                }
                errorIcon.setAlpha(255);
                break;
        }
        // Invalidates on every path, so a state change without animation is still redrawn.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Icons scaled to 0.05 or below, or fully transparent, are skipped.
        boolean visibleSending = sendingScale > 0.05f && sendingIcon.getAlpha() != 0;
        boolean visibleUnread = unreadScale > 0.05f && unreadDot.getAlpha() != 0;
        boolean visibleError = errorScale > 0.05f && errorIcon.getAlpha() != 0;
        if (visibleSending || visibleUnread || visibleError) {
            canvas.save();
            // Child bounds are centred on the origin (see setBounds), so translating to the centre
            // makes each scale pivot about the middle.
            canvas.translate(getBounds().centerX(), getBounds().centerY());
            if (visibleSending) {
                canvas.save();
                canvas.scale(sendingScale, sendingScale);
                sendingIcon.draw(canvas);
                canvas.restore();
            }
            if (visibleUnread) {
                canvas.save();
                canvas.scale(unreadScale, unreadScale);
                unreadDot.draw(canvas);
                canvas.restore();
            }
            if (visibleError) {
                canvas.save();
                canvas.scale(errorScale, errorScale);
                errorIcon.draw(canvas);
                canvas.restore();
            }
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return Screen.dp(24);
    }

    @Override
    public int getIntrinsicWidth() {
        return Screen.dp(24);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public void setAlpha(int alpha) {
        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        int w = right - left;
        // Each icon is centred on the origin and clamped to the smaller of this drawable's size
        // and its own intrinsic size. A 16 px icon in 48 px bounds gets -8..8. Integer halving
        // turns 15 px into -7..7.
        int resizeW = Math.min(w, sendingIcon.getIntrinsicWidth()) / 2;
        int h = bottom - top;
        int resizeH = Math.min(h, sendingIcon.getIntrinsicHeight()) / 2;
        sendingIcon.setBounds(-resizeW, -resizeH, resizeW, resizeH);

        resizeW = Math.min(w, unreadDot.getIntrinsicWidth()) / 2;
        resizeH = Math.min(h, unreadDot.getIntrinsicHeight()) / 2;
        unreadDot.setBounds(-resizeW, -resizeH, resizeW, resizeH);

        resizeW = Math.min(w, errorIcon.getIntrinsicWidth()) / 2;
        resizeH = Math.min(h, errorIcon.getIntrinsicHeight()) / 2;
        errorIcon.setBounds(-resizeW, -resizeH, resizeW, resizeH);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // This replaces the per-icon filters set in the constructor, including the error icon's
        // own colour.
        sendingIcon.setColorFilter(colorFilter);
        unreadDot.setColorFilter(colorFilter);
        errorIcon.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
