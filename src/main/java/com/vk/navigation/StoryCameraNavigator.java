package com.vk.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.vk.core.fragments.BaseFragment;
import com.vk.core.fragments.FragmentHost;
import com.vk.stories.CreateStoryActivity;

/**
 * Навигация, открывающая создание истории по иконке камеры.
 */
public abstract class StoryCameraNavigator<T extends Activity & FragmentHost> extends NavigationDelegate<T> {
    public StoryCameraNavigator(T activity, boolean supportSwipes) {
        super(activity, supportSwipes);
    }

    /**
     * This navigator leaves toolbars unchanged.
     */
    public void setupToolbar(BaseFragment fragment, Toolbar toolbar) {}

    public void setupToolbar(me.brasavel.appkit.a.AppKitFragment toolbarOwner, Toolbar toolbar) {}

    private boolean storyLaunched;

    /**
     * Starts story creation on the first resume of the activity, and tags the launch source through
     * the "open_from" extra.
     */
    @Override
    public void onPostResume() {
        if (storyLaunched) {
            return;
        }
        storyLaunched = true;
        Intent intent = new Intent((Context) getActivity(), CreateStoryActivity.class)
                .putExtra("open_from", "news_tap_camera_icon");
        getActivity().startActivity(intent);
    }
}
