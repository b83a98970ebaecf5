/*
 * Hands the fragment's lifecycle to a MusicFragmentConfig that a subclass builds in createConfig.
 * The config is made in onCreate, and after that it gets view creation, state saving, pause, stop
 * and destroy, each after the fragment's own super call.
 */
package com.vk.music.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.core.fragments.BaseFragment2;

/**
 * A music screen whose view and models come from its config, made once per fragment.
 */
public abstract class BaseMusicFragment extends BaseFragment2 {
    /**
     * Set in onCreate, and every later callback reads it, so none of them may run before onCreate.
     */
    private MusicFragmentConfig config;

    @NonNull
    protected abstract MusicFragmentConfig createConfig();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = createConfig();
        config.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container go unused because the config builds the whole view itself.
        return config.createView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        config.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        config.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        config.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        config.onDestroy();
    }
}
