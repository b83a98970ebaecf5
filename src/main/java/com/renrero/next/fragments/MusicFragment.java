package com.renrero.next.fragments;

import android.support.annotation.NonNull;
import android.view.View;

import com.renrero.next.audio.AudioFacade;
import com.renrero.next.audio.player.PlayerState;
import com.vk.music.fragment.BaseMusicFragment;
import com.vk.music.fragment.MusicFragmentConfig;
import com.vk.music.model.AudioSectionsModel;
import com.vk.music.model.Observable;
import com.vk.music.view.MusicMainView;

/**
 * The music screen: the user's own music and the recommended sections, each behind a tab (MusicMainView over an
 * AudioSectionsModel). The headset manager holds back the headset notification while it shows.
 */
public class MusicFragment extends BaseMusicFragment {

    /** The tab it opens on: 0 the user's music, 1 the recommendations (else the last one chosen). */
    public static final String ARG_SECTION = "section";

    @Override
    protected MusicFragmentConfig createConfig() {
        AudioSectionsModel model = new AudioSectionsModel(false, AudioFacade.getPlayerState() == PlayerState.PLAYING);
        if (getArguments() != null && getArguments().containsKey(ARG_SECTION)) {
            model.setSelectedSection(getArguments().getInt(ARG_SECTION));
        }
        return new com.vk.music.fragment.MusicFragment(new com.vk.music.fragment.MusicFragment.ViewFactory() {
            @NonNull
            @Override
            public View createView(@NonNull com.vk.music.fragment.MusicFragment fd) {
                return new MusicMainView(getActivity(), (AudioSectionsModel) fd.getModel(0));
            }
        }, new Observable[]{model});
    }
}
