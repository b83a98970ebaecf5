package com.vk.music.fragment.section;

import android.content.Context;
import android.os.Bundle;

import com.vk.core.fragments.BaseFragment2;
import com.vk.music.dto.Section;
import com.vk.navigation.NavigationBuilder;

/**
 * A music section's screen; made without a section it is the user's own music ("my music").
 * Callers make one and open it with start().
 */
public class SectionDetailFragment extends BaseFragment2 {

    /** The section it shows, kept in its arguments. */
    public SectionDetailFragment withSection(Section section) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putParcelable("section", section);
        setArguments(args);
        return this;
    }

    public void start(Context context) {
        new NavigationBuilder(SectionDetailFragment.class, getArguments()).start(context);
    }
}
