package com.vk.music.fragment.section;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.vk.music.dto.Section;
import com.vk.music.fragment.BaseMusicFragment;
import com.vk.music.fragment.MusicFragment;
import com.vk.music.fragment.MusicFragmentConfig;
import com.vk.music.model.CatalogBlockMusicModel;
import com.vk.music.model.MusicDataSource;
import com.vk.music.model.Observable;
import com.vk.music.model.PlaylistMusicModel;
import com.vk.music.view.MusicHeaderView;
import com.vk.navigation.NavigationBuilder;
import com.renrero.next.auth.AuthManager;

/**
 * A music section's screen; made without a section it is an owner's music (the user's own, "my
 * music", without an owner).
 * Callers make one and open it with start().
 */
public class SectionDetailFragment extends BaseMusicFragment {

    /** MusicHeaderView over the section's tracks, or over the owner's music. */
    @NonNull
    @Override
    protected MusicFragmentConfig createConfig() {
        Bundle args = args();
        Section section = args.getParcelable("section");
        MusicDataSource model = section != null ? new CatalogBlockMusicModel(section)
                : new PlaylistMusicModel(args.getInt("owner_id", AuthManager.getCurrent().getUid()), args.getString("title"), null);
        return new MusicFragment(new MusicFragment.ViewFactory() {
            @NonNull
            @Override
            public View createView(@NonNull MusicFragment fd) {
                return new MusicHeaderView(getActivity(), (MusicDataSource) fd.getModel(0));
            }
        }, new Observable[]{model});
    }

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
