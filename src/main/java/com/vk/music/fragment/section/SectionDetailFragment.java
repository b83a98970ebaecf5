package com.vk.music.fragment.section;

import android.content.Context;

import com.vk.core.fragments.BaseFragment2;
import com.vk.navigation.NavigationBuilder;

/**
 * A music section's screen; made without a section it is the user's own music ("my music").
 * Callers make one and open it with start().
 */
public class SectionDetailFragment extends BaseFragment2 {

    public void start(Context context) {
        new NavigationBuilder(SectionDetailFragment.class, getArguments()).start(context);
    }
}
