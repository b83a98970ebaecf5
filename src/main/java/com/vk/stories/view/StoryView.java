package com.vk.stories.view;

import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.vk.attachpicker.fragment.StoryReporter;
import com.vk.core.util.Screen;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryEntryExtended;
import com.vk.dto.stories.model.StoryOwner;
import com.vk.imageloader.view.VKImageView;
import com.vk.stories.CreateStoryActivity;
import com.vk.stories.StoriesController;
import com.vk.stories.StoryCacheHelper;
import com.vk.stories.StoryParentView;
import com.vk.stories.StoryRepliesView;
import com.vk.stories.StoryViewDialog;
import com.renrero.next.R;

/**
 * One owner's stories in the viewer: the story's photo (or its video over the first frame), a
 * progress segment per story that fills while it shows, the owner's name and, for a reply, the
 * card of the story it answers, and a reply to another's story that takes one. A tap on the left
 * third goes back, elsewhere forward; a story shown is marked seen.
 */
public class StoryView extends FrameLayout {

    public final StoriesController.SourceType sourceType;
    public final StoryViewDialog host;
    private final StoriesContainer container;
    private final VKImageView imageView;
    private final VideoView videoView;
    private final LinearLayout progressView;
    private final StoryParentView parentView;
    /** Counts the shown story's time in steps, so a paused story keeps what it has shown. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            shown += now - lastTick;
            lastTick = now;
            ((ProgressBar) progressView.getChildAt(position)).setProgress((int) Math.min(1000, 1000 * shown / StoriesController.getMaxDuration()));
            if (shown >= StoriesController.getMaxDuration()) {
                running = false;
                next(false);
            } else {
                postDelayed(this, 50);
            }
        }
    };
    private long shown;
    private long lastTick;
    private boolean running;
    private StoryViewDialog dialog;
    private boolean repliesOpen;
    private int position;

    public StoryView(Context context, StoriesContainer container, StoriesController.SourceType sourceType, StoryViewDialog host) {
        super(context);
        this.container = container;
        this.sourceType = sourceType;
        this.host = host;
        LayoutInflater.from(context).inflate(R.layout.story_view, this);
        imageView = findViewById(R.id.iv_story);
        videoView = findViewById(R.id.story_video);
        progressView = findViewById(R.id.story_progress);
        parentView = findViewById(R.id.story_parent);
        parentView.storyView = this;
        ((TextView) findViewById(R.id.tv_story_owner)).setText(getOwnerName(container.getOwner()));
        // The author of the stories sees who watched and answered them.
        if (container.getOwner() != null && container.getOwner().isCurrentUser()) {
            View replies = findViewById(R.id.tv_story_replies);
            replies.setVisibility(VISIBLE);
            replies.setOnClickListener(v -> openReplies());
        }
        findViewById(R.id.tv_story_reply).setOnClickListener(v -> reply());
        for (int i = 0; i < container.stories.size(); i++) {
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(1000);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = params.rightMargin = Screen.dp(2);
            progressView.addView(bar, params);
        }
        // The first story not seen yet comes first; when all were seen, the first one.
        for (int i = container.stories.size() - 1; i >= 0; i--) {
            if (!container.stories.get(i).seen) {
                position = i;
            }
        }
    }

    /** A user's or a community's name, as a story's author is named. */
    public static String getOwnerName(StoryOwner owner) {
        String name = owner != null ? owner.getName() : null;
        return name != null ? name : "";
    }

    public StoryEntry getCurrentStory() {
        return position < container.stories.size() ? container.stories.get(position) : null;
    }

    /** Shows the current story from its start. */
    public void play() {
        StoryEntry story = getCurrentStory();
        if (story == null) {
            host.nextOwner(false);
            return;
        }
        for (int i = 0; i < progressView.getChildCount(); i++) {
            ((ProgressBar) progressView.getChildAt(i)).setProgress(i < position ? 1000 : 0);
        }
        imageView.load(story.url);
        if (story.isVideo && story.videoUrl != null) {
            videoView.setVisibility(VISIBLE);
            // The video plays from where the cache says (StoryCacheHelper), and the next story's is fetched ahead.
            StoryCacheHelper.resolveStoryUrl(getContext(), story, (url, cachedUrl) -> post(() -> {
                if (story == getCurrentStory()) {
                    videoView.setVideoURI(Uri.parse(cachedUrl));
                    videoView.start();
                }
            }));
            if (position + 1 < container.stories.size()) StoryCacheHelper.prefetch(container.stories.get(position + 1));
        } else {
            videoView.stopPlayback();
            videoView.setVisibility(GONE);
        }
        StoriesController.markStoryViewed(story, sourceType);
        removeCallbacks(tick);
        shown = 0;
        lastTick = SystemClock.uptimeMillis();
        running = true;
        post(tick);
        parentView.bind(story);
        boolean own = container.getOwner() != null && container.getOwner().isCurrentUser();
        findViewById(R.id.tv_story_reply).setVisibility(story.canReply && !own ? VISIBLE : GONE);
    }

    private void next(boolean byUserAction) {
        if (position + 1 < container.stories.size()) {
            StoryReporter.reportNavigation(byUserAction ? StoryReporter.ViewAction.GO_TO_NEXT_STORY_TAP : StoryReporter.ViewAction.GO_TO_NEXT_STORY_AUTO_BY_TIME, sourceType, getCurrentStory());
            position++;
            play();
            host.onStoryChanged(getCurrentStory(), byUserAction);
        } else {
            host.nextOwner(byUserAction);
        }
    }

    private void previous() {
        if (position > 0) {
            StoryReporter.reportNavigation(StoryReporter.ViewAction.GO_TO_PREVIOUS_STORY, sourceType, getCurrentStory());
            position--;
            play();
            host.onStoryChanged(getCurrentStory(), true);
        } else {
            host.previousOwner();
        }
    }

    public void pause() {
        if (running) {
            removeCallbacks(tick);
            shown += SystemClock.uptimeMillis() - lastTick;
            running = false;
        }
        videoView.pause();
    }

    public void resume() {
        if (dialog == null && !repliesOpen && !running && getCurrentStory() != null && shown < StoriesController.getMaxDuration()) {
            lastTick = SystemClock.uptimeMillis();
            running = true;
            post(tick);
            if (videoView.getVisibility() == VISIBLE)
                videoView.start();
        }
    }

    public void release() {
        removeCallbacks(tick);
        running = false;
        videoView.stopPlayback();
    }

    /** While the card of the answered story loads, the story waits for it. */
    public void onParentViewUpdated() {
        if (parentView.getCurrentState() == StoryParentView.State.InitialLoading) {
            pause();
        } else {
            resume();
        }
    }

    /** The current story's statistics, replies and viewers over it; the story waits until they close. */
    private void openReplies() {
        StoryEntry story = getCurrentStory();
        if (story == null)
            return;
        pause();
        repliesOpen = true;
        Dialog replies = new Dialog(getContext());
        replies.setContentView(new StoryRepliesView(getContext(), new StoryEntryExtended(story, container.getOwner()), sourceType));
        replies.setOnDismissListener(d -> {
            repliesOpen = false;
            resume();
        });
        replies.show();
    }

    /** The story camera makes the reply to the current story (CreateStoryActivity's parent_story); the viewer closes. */
    private void reply() {
        StoryEntry story = getCurrentStory();
        if (story == null)
            return;
        getContext().startActivity(new Intent(getContext(), CreateStoryActivity.class).putExtra("mode", 3)
                .putExtra("open_from", "story_reply").putExtra("parent_story", new StoryEntryExtended(story, container.getOwner())));
        host.dismiss();
    }

    /** Shows another viewer over this one; this story waits until it closes. */
    public void showDialog(StoryViewDialog storyViewDialog) {
        dialog = storyViewDialog;
        pause();
        storyViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                dialog = null;
                resume();
            }
        });
        storyViewDialog.show();
    }

    public void closeStoryViewDialogWithDelay(int delay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                    resume();
                }
            }
        }, delay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (event.getX() < getWidth() / 3f) {
                previous();
            } else {
                next(true);
            }
        }
        return true;
    }
}
