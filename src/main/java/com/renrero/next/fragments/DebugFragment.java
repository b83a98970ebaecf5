package com.renrero.next.fragments;

import com.vk.core.fragments.BaseFragment2;

/**
 * The debug screen that DebugBroadcastReceiver opens; the app gives it no content, so it shows nothing.
 */
public class DebugFragment extends BaseFragment2 {
}
