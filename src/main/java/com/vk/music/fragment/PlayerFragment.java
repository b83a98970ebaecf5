package com.vk.music.fragment;

import com.vk.core.fragments.BaseFragment2;

/**
 * The player screen: its class only names it to the headset manager, which keeps whether it shows.
 */
public class PlayerFragment extends BaseFragment2 {
}
