package com.vk.stories;

import android.content.DialogInterface;
import android.os.Bundle;

import com.vk.dto.stories.model.StoriesContainer;
import com.renrero.next.VKActivity;

import java.util.ArrayList;

/**
 * Opens the story viewer over the stories it is given ("get_stories_response": an owner's story
 * containers, "source_type": where they were opened from) and closes with it.
 */
public class StoryViewActivity extends VKActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<StoriesContainer> containers = (ArrayList<StoriesContainer>) getIntent().getSerializableExtra("get_stories_response");
        StoriesController.SourceType sourceType = (StoriesController.SourceType) getIntent().getSerializableExtra("source_type");
        if (containers == null || containers.isEmpty()) {
            finish();
            return;
        }
        StoryViewDialog dialog = new StoryViewDialog(this, containers, containers.get(0).getOwner().getId(), (StoryViewDialog.Listener) null, sourceType);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                finish();
            }
        });
        dialog.show();
    }
}
