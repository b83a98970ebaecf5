package com.vk.music.fragment.section;

import android.content.Context;
import android.os.Bundle;

import com.vk.core.fragments.BaseFragment2;
import com.vk.music.dto.Section;
import com.vk.navigation.NavigationBuilder;

/**
 * A music section's screen; made without a section it is an owner's music (the user's own, "my
 * music", without an owner).
 * Callers make one and open it with start().
 */
public class SectionDetailFragment extends BaseFragment2 {

    /** The section it shows, kept in its arguments. */
    public SectionDetailFragment withSection(Section section) {
        args().putParcelable("section", section);
        return this;
    }

    /** The owner whose music it shows, kept in its arguments. */
    public SectionDetailFragment setOwnerId(int ownerId) {
        args().putInt("owner_id", ownerId);
        return this;
    }

    public SectionDetailFragment setTitle(String title) {
        args().putString("title", title);
        return this;
    }

    private Bundle args() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    public void start(Context context) {
        new NavigationBuilder(SectionDetailFragment.class, getArguments()).start(context);
    }
}
