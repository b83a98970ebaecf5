package com.vk.lists;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * What a paginated list shows when a page failed to load: a way to try again.
 */
public abstract class AbstractErrorView extends FrameLayout {
    public AbstractErrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setRetryClickListener(@Nullable View.OnClickListener listener);

    public final void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }
}
