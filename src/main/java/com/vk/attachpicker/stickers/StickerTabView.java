/*
 * Horizontally scrolling strip of sticker tabs. Each tab is a FrameLayout holding either a tinted
 * icon or a loaded pack image, added in order to one LinearLayout. Tab positions come from a
 * running counter, so clearTabs must run before the tabs are rebuilt. Selection is stored as an
 * index: selectTab updates the children's selected state and icon tint, scrolls the chosen tab
 * into view and redraws. onDraw then paints the underline and a circle behind the selected tab.
 * Clicks select the tab and then notify the listener set through setDelegate.
 */
package com.vk.attachpicker.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vk.attachpicker.UiHandler;
import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.core.util.Screen;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.imageloader.view.VKImageView;
import com.vk.stickers.StickerConfig;
import com.renrero.next.R;

public final class StickerTabView extends HorizontalScrollView
{
    private final LinearLayout tabContainer;
    private int selectedPosition = 0;
    private int tabCount;
    private OnTabSelectedListener listener;
    private Paint indicatorPaint;
    /**
     * Colour of the filled circle drawn behind the selected tab.
     */
    private int indicatorColor = 0xffe6e8eb;
    private int underlineColor = 0;
    private int indicatorRadius = Screen.dp(20);
    /**
     * Fixed width used for scroll arithmetic, independent of the tabs' measured width.
     */
    private int tabWidth = Screen.dp(52);
    private int underlineHeight = Screen.dp(2);
    /**
     * Last scroll offset requested, so a repeated request for the same tab does not restart the
     * smooth scroll.
     */
    private int scrollTarget = 0;

    public StickerTabView(Context context)
    {
        super(context);

        setFillViewport(true);
        // Needed so onDraw runs for the indicator, since view groups skip their own drawing by
        // default.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabContainer);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    private void scrollToTab(int tabPosition)
    {
        if (tabCount == 0 || tabContainer.getChildAt(tabPosition) == null) {
            return;
        }
        int newScroll = tabContainer.getChildAt(tabPosition).getLeft();
        // Keeps one tab-width of the previous tab visible on the left, except for the first tab.
        if (tabPosition > 0) {
            newScroll -= tabWidth;
        }
        int currentScroll = getScrollX();
        if (newScroll == scrollTarget) {
            return;
        }
        // A tab to the left of the visible area is scrolled to directly.
        if (newScroll < currentScroll) {
            scrollTarget = newScroll;
            smoothScrollTo(scrollTarget, 0);
        } else if (newScroll + tabWidth > getWidth() + currentScroll - tabWidth * 2) {
            scrollTarget = newScroll - getWidth() + tabWidth * 3;
            smoothScrollTo(scrollTarget, 0);
        }
    }

    public final void clearTabs()
    {
        tabContainer.removeAllViews();
        // Positions restart at 0, matching the indices that the click handlers of new tabs will
        // capture.
        tabCount = 0;
        selectedPosition = 0;
    }

    public final void addIconTab(int resId)
    {
        // The position is read before the increment, so the click handler keeps this tab's index.
        final int position = tabCount++;
        FrameLayout tab = new FrameLayout(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tab.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.picker_white_ripple_bounded));
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // listener has no null check, so setDelegate must be called before any tab can be
                // clicked.
                selectTab(position);
                listener.onTabSelected(position);
            }
        });
        ImageView imageView = new ImageView(getContext());
        // Initial tint; selectTab replaces it with the selected or unselected tint.
        imageView.setColorFilter(UiHandler.getColor(R.color.picker_dark_icon));
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        tab.addView(imageView, new LayoutParams(Screen.dp(48), Screen.dp(48), Gravity.CENTER));
        tabContainer.addView(tab);
    }

    public final void addTab(StickerStockItem item)
    {
        final int position = tabCount++;
        FrameLayout tab = new FrameLayout(getContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tab.setForeground(ContextCompat.getDrawable(getContext(), R.drawable.picker_white_ripple_bounded));
        }
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectTab(position);
                listener.onTabSelected(position);
            }
        });
        tabContainer.addView(tab);
        // Marks the tab selected when it is added at the stored selected position, for example the
        // first tab after clearTabs reset the position to 0.
        tab.setSelected(position == selectedPosition);
        VKImageView imageView = new VKImageView(getContext());
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE);
        imageView.load(item.getIconUrl(StickerConfig.iconSize));
        tab.addView(imageView, new LayoutParams(Screen.dp(48), Screen.dp(48), Gravity.CENTER));
    }

    public final void selectTab(int position)
    {
        // Out-of-range indices and reselecting the current tab do nothing.
        if (position < 0 || position >= tabCount || selectedPosition == position) {
            return;
        }

        selectedPosition = position;

        if (position >= tabContainer.getChildCount()) {
            return;
        }
        for (int i = 0; i < tabContainer.getChildCount(); ++i) {
            final FrameLayout child = (FrameLayout) tabContainer.getChildAt(i);
            child.setSelected(i == position);
            final View grandkid = child.getChildAt(0);
            // Exact class match, so only plain icon tabs are retinted; pack images in VKImageView
            // keep their colours.
            if (grandkid.getClass() == ImageView.class) {
                ((ImageView) grandkid).setColorFilter(i == position ? 0xff518bcc : 0xff909499);
            }
        }

        if (position == 0 && position > 1) {
            scrollToTab(position - 1);
        } else {
            scrollToTab(position);
        }
        invalidate();
    }

    public final void setDelegate(OnTabSelectedListener onTabSelectedListener)
    {
        this.listener = onTabSelectedListener;
    }

    public final void setIndicatorColor(int color)
    {
        indicatorColor = color;
        invalidate();
    }

    public final void setUnderlineColor(int color)
    {
        underlineColor = color;
        invalidate();
    }

    public final void setUnderlineColorResource(int resId)
    {
        underlineColor = getResources().getColor(resId);
        invalidate();
    }

    public final void setUnderlineHeight(int height)
    {
        underlineHeight = height;
        invalidate();
    }

    public final int getCurrentPosition()
    {
        return selectedPosition;
    }

    public interface OnTabSelectedListener
    {
        void onTabSelected(int position);
    }

    @Override
    protected final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        indicatorPaint.setColor(underlineColor);
        // The underline spans the whole tab row along the bottom edge and is drawn before the
        // indicator.
        canvas.drawRect(0, height - underlineHeight, tabContainer.getWidth(), height, indicatorPaint);

        View currentTab = tabContainer.getChildAt(selectedPosition);
        float lineLeft = 0;
        float lineRight = 0;

        if (currentTab != null) {
            lineLeft = currentTab.getLeft();
            lineRight = currentTab.getRight();
        }

        indicatorPaint.setColor(indicatorColor);
        // The circle is centred horizontally on the selected tab and vertically at mid-height
        // minus the top padding; with no such child it is centred at x 0. onDraw runs before the
        // children are drawn, so the circle sits behind the tab images.
        canvas.drawCircle(lineLeft + (lineRight - lineLeft) / 2, getMeasuredHeight() / 2 - getPaddingTop(), indicatorRadius, indicatorPaint);
    }

    @Override
    protected final void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
