/*
 * Base activity that turns its window into a centered dialog on tablets. The window width is
 * limited to 760 dp and to the screen width minus 32 dp on each side, the height fills the screen,
 * and the soft keyboard pans the content. The window background is applied on every device. This
 * layout runs after creation and again on each configuration change, so a rotation recomputes the
 * width. Content passed to setContentView is wrapped in a ContentContainerView.
 */
package com.renrero.next.activities;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vk.core.view.ContentContainerView;
import com.renrero.next.R;
import com.renrero.next.VKActivity;

import me.brasavel.appkit.c.ViewHelper;

public class TabletsDialogActivity extends VKActivity
{
    private int gravity = Gravity.CENTER;
    /**
     * Added on each side, so the total horizontal margin is twice this value.
     */
    private int horizontalMargin = ViewHelper.dp(32.0F);
    private int maxDialogWidth = ViewHelper.dp(760F);
    private int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    private int backgroundRes = android.R.color.white;

    public TabletsDialogActivity()
    {
    }

    // On tablets the window is shrunk to a centered, width-limited dialog
    private void applyDialogLayout(Window window, boolean flag)
    {
        if(flag)
        {
            WindowManager.LayoutParams layoutparams = window.getAttributes();
            int i = getResources().getDisplayMetrics().widthPixels;
            // Example at density 1: a 1000 px wide screen gives min(760, 1000 - 64) = 760, and a
            // 700 px screen gives 636.
            layoutparams.width = Math.min(maxDialogWidth, i - (horizontalMargin << 1));
            // -1 is MATCH_PARENT, so the dialog fills the full height.
            layoutparams.height = -1;
            layoutparams.softInputMode = softInputMode;
            layoutparams.gravity = gravity;
            window.setAttributes(layoutparams);
            window.setSoftInputMode(softInputMode);
        }
        // Runs on phones too, so a subclass must call setBackgroundRes before onPostCreate for the
        // first layout to use it.
        window.setBackgroundDrawableResource(backgroundRes);
    }

    public final void setBackgroundRes(int i){
        // Takes effect at the next applyDialogLayout call, after creation or on a configuration
        // change.
        backgroundRes = i;
    }

    public void onConfigurationChanged(Configuration configuration){
        super.onConfigurationChanged(configuration);
        Window window = getWindow();
        applyDialogLayout(window, isTablet);
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
    }
    protected void onPostCreate(Bundle bundle){
        super.onPostCreate(bundle);
        Window window = getWindow();
        applyDialogLayout(window, isTablet);
    }

    public void setContentView(int i) {
        setContentView(getLayoutInflater().inflate(i, null));
    }
    public void setContentView(View view){
        ContentContainerView container = new ContentContainerView(this);
        boolean clipping;
        if(Build.VERSION.SDK_INT >= 21)
            clipping = true;
        else
            clipping = false;
        // Clip-to-padding is turned on only for non-tablets on API 21 and later; otherwise the
        // view is added without it.
        if(!clipping || isTablet)
            container.addView(view);
        else
        {
            container.setClipToPadding(true);
            container.addView(view);
        }
        super.setContentView(container);
    }
}
