package com.renrero.next.fragments.video;

import com.vk.core.fragments.BaseFragment2;

/**
 * An owner's videos: its class only names it to the headset manager, which holds back the headset notification while it shows.
 */
public class VideoOwnerFragment extends BaseFragment2 {
}
