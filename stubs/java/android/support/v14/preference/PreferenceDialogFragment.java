/*
 * Stand-in for the support library's preference-v14 module (the registry refuses it): its preference dialog, handed
 * on to preference-v7's, which does the same work on the support library's fragments.
 */
package android.support.v14.preference;

import android.support.v7.preference.PreferenceDialogFragmentCompat;

public abstract class PreferenceDialogFragment extends PreferenceDialogFragmentCompat {
}
