package me.brasavel.appkit.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.renrero.next.R;
import com.vk.core.fragments.BaseFragment2;
import com.vk.core.util.Screen;

/**
 * The app kit's screen with its own toolbar: the subclass's layout holds a Toolbar with the id
 * toolbar; its navigation button closes the screen. Knows the screen's width in dp and whether it
 * is a tablet's.
 */
public class AppToolbarOwner extends BaseFragment2 {
    protected boolean isTablet;
    protected int screenWidth;
    private Toolbar toolbar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isTablet = Screen.isTablet(context);
        screenWidth = context.getResources().getConfiguration().screenWidthDp;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        screenWidth = newConfig.screenWidthDp;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setTitle(@StringRes int title) {
        toolbar.setTitle(title);
    }
}
