/*
 * Frame layout that clips itself and its children to a pill: a rounded rectangle about 48 dp high,
 * centred vertically and spanning the width between the left and right padding. The clip path is
 * rebuilt whenever the size changes and applied in draw, before anything is painted.
 */
package com.vk.attachpicker.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.vk.core.util.Screen;

public class StickersTabStripContainer extends FrameLayout
{
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final int cornerRadius = Screen.dp(48) / 2;

    public StickersTabStripContainer(Context context)
    {
        super(context);
        setup();
    }

    public StickersTabStripContainer(Context context, AttributeSet attr)
    {
        super(context, attr);
        setup();
    }

    public StickersTabStripContainer(Context context, AttributeSet attr, int defStyleAttr)
    {
        super(context, attr, defStyleAttr);
        setup();
    }

    private void setup()
    {
        setWillNotDraw(false);
        setPadding(Screen.dp(4), Screen.dp(4), Screen.dp(4), 0);
        // Программный слой для clipPath на старых версиях API
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Clipping in draw rather than dispatchDraw also cuts the background to the pill.
        canvas.clipPath(clipPath);
        super.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        clipPath.rewind();
        // A radius of half the pill height makes the ends fully round; with cornerRadius 72 and
        // height 200 the pill spans y 28 to 172.
        bounds.set(getPaddingLeft(), h / 2 - cornerRadius, w - getPaddingRight(), h / 2 + cornerRadius);
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }
}
