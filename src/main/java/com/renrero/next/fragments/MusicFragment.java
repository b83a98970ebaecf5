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

    @Override
    protected MusicFragmentConfig createConfig() {
        AudioSectionsModel model = new AudioSectionsModel(false, AudioFacade.getPlayerState() == PlayerState.PLAYING);
        return new com.vk.music.fragment.MusicFragment(new com.vk.music.fragment.MusicFragment.ViewFactory() {
            @NonNull
            @Override
            public View createView(@NonNull com.vk.music.fragment.MusicFragment fd) {
                return new MusicMainView(getActivity(), (AudioSectionsModel) fd.getModel(0));
            }
        }, new Observable[]{model});
    }
}
