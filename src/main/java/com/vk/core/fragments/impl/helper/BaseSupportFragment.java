/*
 * Fragment base that exposes its host activity, applies saved state before the fragment is added,
 * and shows itself as a dialog through a FragmentManagerWrapper.
 */
package com.vk.core.fragments.impl.helper;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.HackSupportFragment;

import com.vk.core.fragments.FragmentManagerWrapper;

public class BaseSupportFragment extends HackSupportFragment {

    public Activity getHostActivity() {
        return getActivity();
    }

    public final void setSavedState(Parcelable state) {
        // The argument must be a Fragment.SavedState, or the cast throws ClassCastException.
        super.setInitialSavedState((Fragment.SavedState) state);
    }

    public final void showDialog(FragmentManagerWrapper fragmentManager, String tag) {
        // Only a FragmentHelper wrapper yields a support FragmentManager; any other wrapper, or
        // null, leaves the dialog unshown without error.
        if (!(fragmentManager instanceof FragmentHelper)) {
            fragmentManager = null;
        }
        FragmentHelper fragmentHelper = (FragmentHelper) fragmentManager;
        if (fragmentHelper != null) {
            show(fragmentHelper.getFragmentManager(), tag);
        }
    }
}
