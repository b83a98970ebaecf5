package com.vk.music.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * What a music screen shows and keeps: its view and the models behind it, with the screen's
 * lifecycle passed on to them.
 */
public abstract class MusicFragmentConfig {

    public abstract void onCreate(@Nullable Bundle savedInstanceState);

    @NonNull
    public abstract View createView();

    public abstract void onSaveInstanceState(@NonNull Bundle outState);

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();
}
