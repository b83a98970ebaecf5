package com.vk.stories;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vk.attachpicker.fragment.StoryReporter;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.stories.view.StoryView;
import com.renrero.next.R;

import java.util.List;

/**
 * The story viewer: a full-screen dialog that shows one owner's stories at a time (a StoryView
 * per container), starting at the given owner, and goes on to the next owner when one's stories
 * end; after the last one it closes.
 */
public class StoryViewDialog extends Dialog {

    public enum InOutAnimation {
        /** The viewer grows from a card's size to the full screen. */
        RectToFullScreen
    }

    /** The list that opened the viewer: its view of an owner, and the owner now shown. */
    public interface Listener {
        View getViewAt(int id);

        void onPositionChanged(int position);
    }

    /** What the viewer tells the screen that opened it. */
    public interface StoryViewAction {
        void onEmptyBecome();

        void onDialogClosed();

        void onStartPreparing();

        void onCloseButtonAnimationEnd();

        void onViewHideEnds();

        void onStartHiding();

        void onVerticalHide(float factor);

        void onStoryChanged(StoryEntry currentStory, boolean byUserAction);

        void onClosing(boolean fromSwipe);
    }

    public InOutAnimation inOutAnimation;

    private final List<StoriesContainer> containers;
    private final StoriesController.SourceType sourceType;
    private final Listener listener;
    private final StoryViewAction action;
    private final FrameLayout root;
    private StoryView storyView;
    private int position;

    public StoryViewDialog(Activity activity, List<StoriesContainer> containers, int ownerId, Listener listener, StoriesController.SourceType sourceType) {
        this(activity, containers, ownerId, listener, null, sourceType);
    }

    public StoryViewDialog(Activity activity, List<StoriesContainer> containers, int ownerId, StoryViewAction action, StoriesController.SourceType sourceType) {
        this(activity, containers, ownerId, null, action, sourceType);
    }

    private StoryViewDialog(Activity activity, List<StoriesContainer> containers, int ownerId, Listener listener, StoryViewAction action, StoriesController.SourceType sourceType) {
        super(activity, R.style.PickerFullScreenNoStatusDialog);
        this.containers = containers;
        this.listener = listener;
        this.action = action;
        this.sourceType = sourceType;
        for (int i = 0; i < containers.size(); i++) {
            if (containers.get(i).getOwner().getId() == ownerId) {
                position = i;
            }
        }
        root = new FrameLayout(activity);
        root.setBackgroundColor(0xFF000000);
        setContentView(root);
    }

    /** With no stories to show the viewer stays closed and says it is empty. */
    @Override
    public void show() {
        if (containers.isEmpty()) {
            if (action != null)
                action.onEmptyBecome();
            return;
        }
        if (action != null)
            action.onStartPreparing();
        showAt(position);
        super.show();
        root.setAlpha(0f);
        if (inOutAnimation == InOutAnimation.RectToFullScreen) {
            root.setScaleX(0.28f);
            root.setScaleY(0.28f);
        }
        root.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    private void showAt(int position) {
        if (storyView != null) {
            storyView.release();
            root.removeView(storyView);
        }
        this.position = position;
        storyView = new StoryView(getContext(), containers.get(position), sourceType, this);
        root.addView(storyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null)
            listener.onPositionChanged(position);
        storyView.play();
    }

    public void onStoryChanged(StoryEntry story, boolean byUserAction) {
        if (action != null)
            action.onStoryChanged(story, byUserAction);
    }

    /** The shown owner's stories ended: the next owner, or the viewer closes after the last. */
    public void nextOwner(boolean byUserAction) {
        StoryEntry story = storyView.getCurrentStory();
        if (position + 1 < containers.size()) {
            StoryReporter.reportNavigation(StoryReporter.ViewAction.GO_TO_NEXT_AUTHOR, sourceType, story);
            showAt(position + 1);
        } else {
            StoryReporter.reportNavigation(byUserAction ? StoryReporter.ViewAction.CLOSE_TAP : StoryReporter.ViewAction.CLOSE_AUTO_BY_TIME, sourceType, story);
            finish();
        }
    }

    /** Back from an owner's first story goes to the previous owner. */
    public void previousOwner() {
        if (position > 0) {
            StoryReporter.reportNavigation(StoryReporter.ViewAction.GO_TO_PREVIOUS_AUTHOR, sourceType, storyView.getCurrentStory());
            showAt(position - 1);
        }
    }

    @Override
    public void onBackPressed() {
        StoryReporter.reportNavigation(StoryReporter.ViewAction.CLOSE_BACK_BUTTON, sourceType, storyView.getCurrentStory());
        finish();
    }

    public void finish() {
        if (action != null) {
            action.onClosing(false);
            action.onStartHiding();
        }
        dismiss();
        if (action != null) {
            action.onViewHideEnds();
            action.onDialogClosed();
        }
    }

    @Override
    public void dismiss() {
        if (storyView != null)
            storyView.release();
        super.dismiss();
    }
}
