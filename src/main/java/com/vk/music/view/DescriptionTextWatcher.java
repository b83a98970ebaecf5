package com.vk.music.view;

/**
 * The editor's description field: the header hears of each change, as it does of the title's.
 */
final class DescriptionTextWatcher extends TitleTextWatcher {

    DescriptionTextWatcher(PlaylistEditView.PlaylistHeaderHolder holder) {
        super(holder);
    }
}
