/*
 * Shows a row of share action buttons, one for each action that an ActionsInfo enables, and
 * reports taps as integer action ids to an ActionListener. setInfo rebuilds the row and counts the
 * buttons. onLayout then widens them to share the available width equally when all fit at their
 * fixed width; otherwise each keeps that width and the row scrolls horizontally. Each button is a
 * custom View that measures itself to a fixed size and draws a shadow, a tinted icon and a centred
 * label.
 */
package com.vk.sharing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.vk.core.util.Screen;
import com.vk.sharing.action.ActionsInfo;
import com.renrero.next.R;

public final class SharingActionsView extends HorizontalScrollView {

    /**
     * Holds one FrameLayout cell per action, in setInfo's order.
     */
    private LinearLayout container;
    private ActionListener listener;
    /**
     * Must equal the container's child count, since onLayout divides the width by it.
     */
    private int actionCount;
    private final View.OnClickListener itemClickListener;

    {
        // One listener is shared by every button; the cast is valid because addAction attaches it
        // only to ActionButton instances.
        itemClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                if (listener != null) {
                    listener.onActionSelected(((ActionButton) view).actionId);
                }
            }
        };
    }

    public SharingActionsView(final Context context) {
        super(context);
        init();
    }

    public SharingActionsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SharingActionsView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; it hides the scroll bar and adds the row container at full
     * width.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(getContext());
        addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Wraps the button in a FrameLayout cell so the button stays centred when onLayout makes the
     * cell wider than it. The cell starts at width 0 with weight 1.
     */
    private void addAction(final int actionId, @DrawableRes final int icon, @StringRes final int text) {
        final Context context = getContext();
        final ActionButton button = new ActionButton(
                context,
                actionId,
                ContextCompat.getDrawable(context, icon),
                context.getString(text)
        );
        button.setOnClickListener(itemClickListener);
        final FrameLayout layout = new FrameLayout(getContext());
        layout.addView(button, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL
        ));
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        container.addView(layout, params);
    }

    @Override
    protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: at a density where BUTTON_WIDTH is 80 px, a 400 px view with 4 actions fits
        // (320 ≤ 400) and each cell gets 100 px. With 5 actions in 300 px it does not fit (400 >
        // 300), so each cell stays 80 px and the row scrolls.
        final int viewWidth = (right - left - getPaddingLeft() - getPaddingRight());
        // With no actions, fit is true but the container has no children, so the loop never
        // divides by zero.
        final boolean fit = (ActionButton.BUTTON_WIDTH * actionCount) <= viewWidth;
        for (int i = 0; i != container.getChildCount(); ++i) {
            final ViewGroup.LayoutParams params = container.getChildAt(i).getLayoutParams();
            params.width = fit ? viewWidth / actionCount : ActionButton.BUTTON_WIDTH;
        }
        // The new widths only take effect in another layout pass, which this call schedules.
        container.requestLayout();
    }

    public final void setInfo(@NonNull final ActionsInfo actionsInfo) {
        // Rebuilds from scratch, so calling setInfo again replaces the buttons rather than
        // appending to them.
        container.removeAllViews();
        actionCount = 0;
        // Ids 1 to 5 come in a fixed order, and only enabled actions are added, so a button's
        // position need not match its id.
        if (actionsInfo.hasRepostToWall()) {
            addAction(1, R.drawable.ic_repost_24, R.string.sharing_action_button_label1);
            ++actionCount;
        }
        if (actionsInfo.hasRepostToCommunity()) {
            addAction(2, R.drawable.ic_users_24, R.string.sharing_action_button_label2);
            ++actionCount;
        }
        if (actionsInfo.hasShareToStory()) {
            addAction(3, R.drawable.ic_story_24, R.string.sharing_action_button_label_story);
            ++actionCount;
        }
        if (actionsInfo.hasCopyLink()) {
            addAction(4, R.drawable.ic_copy_24, R.string.sharing_action_button_label3);
            ++actionCount;
        }
        if (actionsInfo.hasShareExternal()) {
            addAction(5, R.drawable.ic_share_external_24, R.string.sharing_action_button_label4);
            ++actionCount;
        }
    }

    public final void setListener(@Nullable final ActionListener listener) {
        this.listener = listener;
    }

    /**
     * A fixed-size button drawn entirely in onDraw; all its geometry is in pixels converted from
     * dp once, when the class loads.
     */
    private static final class ActionButton extends View {

        static final int BUTTON_WIDTH = Screen.dp(80);
        static final int BUTTON_HEIGHT = Screen.dp(104);

        /**
         * A 24 dp square, centred across the 80 dp width (28 + 24 + 28) and centred on the shadow:
         * both centres sit 40 dp across and 36 dp down.
         */
        static final Rect ICON_BOUNDS = new Rect(
                Screen.dp(28),
                Screen.dp(24),
                Screen.dp(52),
                Screen.dp(48)
        );
        /**
         * A 64 dp square with an 8 dp margin on each side across the width.
         */
        static final Rect SHADOW_BOUNDS = new Rect(
                Screen.dp(8),
                Screen.dp(4),
                Screen.dp(72),
                Screen.dp(68)
        );

        /**
         * The label is 76 dp wide and starts 2 dp in, so it is centred with 2 dp margins. It
         * starts 70 dp down, just below the shadow's bottom edge at 68 dp.
         */
        static final int TEXT_WIDTH = Screen.dp(76);
        static final int TEXT_LEFT = Screen.dp(2);
        static final int TEXT_TOP = Screen.dp(70);

        final int actionId;
        final Drawable shadowDrawable;
        @ColorInt
        final int iconTint;
        final TextPaint textPaint;
        Drawable iconDrawable;
        Layout textLayout;

        public ActionButton(final Context context, final int actionId, @Nullable final Drawable icon, @Nullable final String text) {
            super(context);

            iconTint = ContextCompat.getColor(context, R.color.cool_grey);
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTypeface(Typeface.SANS_SERIF);
            textPaint.setTextSize(Screen.dp(12));
            textPaint.setColor(ContextCompat.getColor(context, R.color.dark_grey));

            shadowDrawable = ContextCompat.getDrawable(context, R.drawable.bg_sharing_action_shadow);
            shadowDrawable.setBounds(SHADOW_BOUNDS);
            this.actionId = actionId;

            if (icon == null) {
                iconDrawable = null;
            } else {
                // Wrapping and mutating give this button its own drawable state, so the tint does
                // not change other users of the same icon resource.
                final Drawable drawable = DrawableCompat.wrap(icon).mutate();
                drawable.setBounds(ICON_BOUNDS);
                DrawableCompat.setTint(drawable, iconTint);
                iconDrawable = drawable;
            }
            invalidate();

            if (text != null) {
                // The label is laid out once here, centred and wrapped to TEXT_WIDTH; a null text
                // leaves the button without a label.
                textLayout = new StaticLayout(text, textPaint, TEXT_WIDTH, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
            }
            invalidate();

            setBackgroundResource(R.drawable.rounded_list_selector);
        }

        @Override
        protected final void onDraw(final Canvas canvas) {
            // Drawing order is shadow, then icon, then label, so each paints over the one before.
            shadowDrawable.draw(canvas);
            if (iconDrawable != null) {
                iconDrawable.draw(canvas);
            }
            if (textLayout != null) {
                // restore undoes the translate, leaving the canvas as it was.
                canvas.save();
                canvas.translate(TEXT_LEFT, TEXT_TOP);
                textLayout.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Ignores the parent's measure specs: the button is always 80 by 104 dp, and the cell
            // around it supplies any extra width.
            setMeasuredDimension(BUTTON_WIDTH, BUTTON_HEIGHT);
        }
    }

    interface ActionListener {
        /**
         * Receives the id given to addAction, from 1 to 5.
         */
        void onActionSelected(int actionId);
    }
}
