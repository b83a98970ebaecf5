package com.vk.music.fragment;

import com.vk.core.fragments.BaseFragment2;

/**
 * The audio player screen: its class only names it to the headset manager, which holds back the headset notification while it shows.
 */
public class AudioPlayerFragment extends BaseFragment2 {
}
