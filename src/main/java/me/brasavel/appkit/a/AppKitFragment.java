package me.brasavel.appkit.a;

import com.vk.core.fragments.BaseFragment2;

/**
 * The app kit's plain screen: a fragment that the app's navigation opens, in a dialog-style activity or in the
 * main one, with nothing beyond BaseFragment2.
 */
public class AppKitFragment extends BaseFragment2 {
}
