/*
 * Click handler that finishes the activity hosting the given fragment; getActivity() is
 * dereferenced without a check, so the fragment must still be attached.
 */
package com.renrero.next.fragments;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final HtmlGameFragment fragment;

    FinishClickListener(HtmlGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.getActivity().finish();
    }
}
