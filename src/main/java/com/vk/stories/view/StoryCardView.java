/*
 * Builds a fixed-size card in code, with the image filling it and the name laid over its bottom.
 * setStory fills both views from a StoriesContainer, and getStoryImageView hands out that same
 * image view.
 */
package com.vk.stories.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.imageloader.view.VKImageView;
import com.vk.stories.holders.StoryPreview;

/**
 * The stories row's card entry: the preview of the owner's next story, the owner's name over its
 * foot, bold while a story is unseen.
 */
public class StoryCardView extends FrameLayout implements StoryPreview {
    private final VKImageView image;
    private final TextView name;
    private StoriesContainer story;

    public StoryCardView(Context context) {
        super(context);
        // RecyclerView layout params, so the card sits directly in the stories row's list at 96 by
        // 160dp.
        setLayoutParams(new RecyclerView.LayoutParams(Screen.dp(96), Screen.dp(160)));
        setPadding(Screen.dp(2), Screen.dp(2), Screen.dp(2), Screen.dp(2));
        image = new VKImageView(context);
        // The background colour shows until the image has loaded.
        image.setBackgroundColor(0xFFD7D8DB);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        name = new TextView(context);
        name.setTextColor(0xFFFFFFFF);
        name.setTextSize(12);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setPadding(Screen.dp(6), 0, Screen.dp(6), Screen.dp(6));
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    @Override
    public StoriesContainer getStory() {
        return story;
    }

    @Override
    public View getStoryImageView() {
        return image;
    }

    @Override
    public void setStory(StoriesContainer container) {
        story = container;
        // A null container is stored as the story, but the views keep showing the previous owner's
        // image and name.
        if (container == null) return;
        StoryEntry preview = container.getPreview();
        // Falls back to the owner's photo when the container has no preview story.
        image.load(preview != null ? preview.getImageUrl(false) : container.getOwner().getPhoto());
        name.setText(container.getOwner().getName());
        // An unseen count above zero makes the name bold; zero or less leaves it normal.
        name.setTypeface(null, container.getUnseenCount() > 0 ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
    }
}
