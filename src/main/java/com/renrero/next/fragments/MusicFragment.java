package com.renrero.next.fragments;

import com.vk.core.fragments.BaseFragment2;

/**
 * The music screen: its class only names it to the headset manager, which holds back the headset notification while it shows.
 */
public class MusicFragment extends BaseFragment2 {
}
