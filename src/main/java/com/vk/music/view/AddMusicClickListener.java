package com.vk.music.view;

import android.content.Intent;
import android.view.View;

import com.vk.music.attach.AttachMusicActivity;

/**
 * The editor's add-music row: opens the music picker, whose picked and unpicked tracks come back to the editor
 * (request 10).
 */
final class AddMusicClickListener implements View.OnClickListener {
    private final AddMusicHeaderFactory factory;

    AddMusicClickListener(AddMusicHeaderFactory factory) {
        this.factory = factory;
    }

    @Override
    public void onClick(View v) {
        PlaylistEditView view = factory.playlistEditView;
        view.lifecycleHandler.startActivityForResult(view.eventHandler.getKey(), new Intent(view.activity, AttachMusicActivity.class), 10);
    }
}
