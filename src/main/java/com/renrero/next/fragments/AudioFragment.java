package com.renrero.next.fragments;

import com.vk.core.fragments.BaseFragment2;

/**
 * The audio screen: its class only names it to the headset manager, which keeps whether it shows.
 */
public class AudioFragment extends BaseFragment2 {
}
