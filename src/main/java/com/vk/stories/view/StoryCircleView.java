/*
 * Builds a vertical layout in code: a 60dp round avatar over a one-line name, with the ring drawn
 * as the avatar's oval GradientDrawable background. setStory fills the image, the name and the
 * ring's colour from a StoriesContainer.
 */
package com.vk.stories.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.core.util.Screen;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.imageloader.view.VKCircleImageView;
import com.vk.stories.holders.StoryPreview;

/**
 * The stories row's round entry: the owner's avatar in a ring, blue while a story is unseen and grey
 * once all are seen, the owner's name under it.
 */
public class StoryCircleView extends LinearLayout implements StoryPreview {
    private final VKCircleImageView image;
    private final TextView name;
    /**
     * One drawable is reused for every container bound here; setStory only changes its stroke.
     */
    private final GradientDrawable ring = new GradientDrawable();
    private StoriesContainer story;

    public StoryCircleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // RecyclerView params, so the entry sits directly in the row's list, 72dp wide and as tall
        // as its content.
        setLayoutParams(new RecyclerView.LayoutParams(Screen.dp(72), RecyclerView.LayoutParams.WRAP_CONTENT));
        setPadding(0, Screen.dp(8), 0, Screen.dp(8));
        image = new VKCircleImageView(context);
        ring.setShape(GradientDrawable.OVAL);
        image.setBackground(ring);
        // The 3dp padding leaves a gap between the circular photo and the ring drawn on the
        // background behind it.
        image.setPadding(Screen.dp(3), Screen.dp(3), Screen.dp(3), Screen.dp(3));
        addView(image, new LayoutParams(Screen.dp(60), Screen.dp(60)));
        name = new TextView(context);
        name.setTextSize(12);
        name.setSingleLine();
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER);
        addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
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
        // With null, the previous owner's avatar, name and ring stay on screen; only the stored
        // container changes.
        if (container == null) return;
        image.load(container.getOwner().getPhoto());
        name.setText(container.getOwner().getName());
        // The stroke is 2dp wide, and its colour follows unseenCount alone, so one unseen story
        // among many is enough to get the unseen ring.
        ring.setStroke(Screen.dp(2), container.getUnseenCount() > 0 ? 0xFF5181B8 : 0xFFD7D8DB);
    }
}
