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

    /** The owner whose music it shows, and the screen's title; kept in its arguments. */
    public SectionDetailFragment setOwnerId(int ownerId) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putInt("owner_id", ownerId);
        setArguments(args);
        return this;
    }

    public SectionDetailFragment setTitle(String title) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putString("title", title);
        setArguments(args);
        return this;
    }

    public void start(Context context) {
        new NavigationBuilder(SectionDetailFragment.class, getArguments()).start(context);
    }
}
