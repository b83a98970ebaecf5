package com.renrero.next.fragments;

import com.vk.core.fragments.BaseFragment2;

/**
 * The debug screen that DebugBroadcastReceiver opens; the first commit names only its class, so it shows nothing.
 */
public class DebugFragment extends BaseFragment2 {
}
