package com.renrero.next;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.vk.newsfeed.posting.PostingFragment;
import com.vk.newsfeed.posting.PostingFragmentBuilder;

/**
 * Posts photos on the signed-in user's wall: the posting screen (PostingFragment) with the photos
 * picked first. "option" says where they come from: 0, the device's gallery (the posting screen's
 * own photo picker). Leaving the picker without a photo closes the screen.
 */
public class PostPhotoActivity extends AppCompatActivity {
    private PostingFragment posting;
    private boolean pickingPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            posting = (PostingFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
            pickingPhotos = savedInstanceState.getBoolean("pickingPhotos");
            return;
        }
        posting = (PostingFragment) PostingFragmentBuilder.create().createFragment();
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, posting).commitNow();
        if (getIntent().getIntExtra("option", 0) == 0) {
            pickingPhotos = true;
            posting.getPostingPresenter().openPhotoPicker();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pickingPhotos", pickingPhotos);
    }

    /** The posting screen opened the picker and takes the picked photos; leaving it without one closes the screen. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean fromPicker = pickingPhotos;
        pickingPhotos = false;
        if (fromPicker && resultCode != Activity.RESULT_OK) {
            finish();
        }
    }
}
