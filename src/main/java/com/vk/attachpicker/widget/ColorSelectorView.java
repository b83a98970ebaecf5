/*
 * Shows the drawing colours as pages of round swatches, six per page, and keeps one selected
 * colour. The pager adapter builds each page's circles from a slice of DrawingColors.colors. Each
 * circle compares its own colour with selectedColor when it draws, so changing the selection only
 * needs a redraw of every circle. A tap on a circle goes through setSelectedColor before the
 * listener hears of it, while a call to setSelectedColor from code does not notify the listener.
 */
package com.vk.attachpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.vk.attachpicker.drawing.DrawingColors;
import com.vk.core.util.Screen;

/**
 * Pages of colour circles from DrawingColors, six to a page; a tap selects a colour and tells the
 * listener. The selected circle has a white ring.
 */
public class ColorSelectorView extends ViewPager {
    private static final int PER_PAGE = 6;

    public interface ColorListener {
        void onColorSelected(int color);
    }

    private ColorListener listener;
    /**
     * Before any call to setSelectedColor, the first colour is the selected one.
     */
    private int selectedColor = DrawingColors.colors[0];

    public ColorSelectorView(Context context) {
        this(context, null);
    }

    public ColorSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Ceiling division, so a partial last page still counts: 14 colours give (14 + 5)
                // / 6 = 3 pages, the last holding two circles.
                return (DrawingColors.colors.length + PER_PAGE - 1) / PER_PAGE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so the key and the view
                // are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LinearLayout page = new LinearLayout(getContext());
                page.setGravity(android.view.Gravity.CENTER);
                // Page 2 takes colours 12 up to 17, cut off at the array's end.
                for (int i = position * PER_PAGE; i < Math.min(DrawingColors.colors.length, (position + 1) * PER_PAGE); i++) {
                    page.addView(new ColorCircle(getContext(), DrawingColors.colors[i]), new LinearLayout.LayoutParams(Screen.dp(44), Screen.dp(44)));
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void setOnColorSelectedListener(ColorListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        // The whole array is scanned, so a colour listed twice ends on the page of its last match.
        // A colour not in the list leaves the current page as it is but is still stored and drawn
        // as selected.
        for (int i = 0; i < DrawingColors.colors.length; i++) {
            if (DrawingColors.colors[i] == color) setCurrentItem(i / PER_PAGE, false);
        }
        invalidateCircles(this);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Recurses through the pager, its pages and their circles, so every circle on an attached page
     * redraws against the new selectedColor.
     */
    private static void invalidateCircles(View view) {
        view.invalidate();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) invalidateCircles(group.getChildAt(i));
        }
    }

    private final class ColorCircle extends View {
        private final int color;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ColorCircle(Context context, int color) {
            super(context);
            this.color = color;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedColor(ColorCircle.this.color);
                    if (listener != null) listener.onColorSelected(ColorCircle.this.color);
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The white ring is a full circle of radius r, and the swatch is drawn over it
            // Screen.dp(3) smaller, so only a rim of white stays visible.
            float r = Math.min(getWidth(), getHeight()) / 2f;
            if (color == selectedColor) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
            }
            paint.setColor(color);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - Screen.dp(3), paint);
        }
    }
}
