/*
 * Shows a small card for the story an entry replies to. It hides itself when there is no loadable
 * parent, shows a deleted, private or blank placeholder, or shows the parent's preview image with
 * the owner's name. bind tracks two states separately: one for fetching the parent story through
 * StoriesLoader, one for loading its preview into parentImage. The fetch callback sets the first
 * state and starts the image load, whose callback sets the second. getCurrentState merges the two,
 * and updateViews redraws only when that merged state changes. A tap either finishes the host
 * screen or opens the parent in a StoryViewDialog.
 */
package com.vk.stories;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.attachpicker.fragment.StoryReporter;
import com.vk.core.util.Screen;
import com.vk.dto.stories.model.StoriesContainer;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryEntryExtended;
import com.vk.extensions.ViewExtKt;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.imageloader.OnLoadCallback;
import com.vk.imageloader.view.VKImageView;
import com.vk.stories.view.StoryView;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.utils.L;

import java.util.ArrayList;

public class StoryParentView extends FrameLayout {

    /**
     * The entry whose parent is shown. Load callbacks compare their captured entry against it to
     * drop results that arrive after another entry was bound.
     */
    StoryEntry boundEntry;
    /**
     * Owning story screen, may be null. It is notified after each visible redraw and hosts the
     * dialog opened on tap.
     */
    public StoryView storyView;
    /**
     * When false, onTouchEvent returns false, so the card neither plays the press animation nor
     * gets the click.
     */
    public boolean clickable = true;
    private View gradientView;
    /**
     * Fetch and preview-image states are kept apart and combined by getCurrentState; both start at
     * Initial.
     */
    private State fetchState = State.Initial;
    private State imagePreviewState = State.Initial;

    VKImageView parentImage;
    private TextView parentNameView;
    private ImageView iconView;
    private TextView infoTextView;

    private static void log(String message) {
        L.logVerbose("StoryParentView", message);
    }

    /**
     * Fixed card size computed once in init and forced in onMeasure.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Last press-feedback animation; the click handler cancels and clears it before opening the
     * dialog.
     */
    private ViewPropertyAnimator scaleAnimator;

    public StoryParentView(Context context) {
        super(context);
        init();
    }

    public StoryParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StoryParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The parent is shown only when an entry is bound, it has a parent story and that parent may
     * be loaded.
     */
    private boolean canShowParent() {
        return (boundEntry != null && boundEntry.hasParentStory() && boundEntry.canLoadParentStory());
    }

    /**
     * Resets to the icon-and-text layout first, then picks one case in order, so a deleted parent
     * is checked before a private one. Initial and loading states match no case and keep the last
     * icon and text.
     */
    private void updateViews() {
        if (!StoriesController.isStoriesAllowed() || !canShowParent()) {
            setVisibility(GONE);
            return;
        }
        State state = getCurrentState();

        setVisibility(VISIBLE);
        iconView.setVisibility(VISIBLE);
        infoTextView.setVisibility(VISIBLE);
        gradientView.setVisibility(GONE);
        parentNameView.setVisibility(GONE);

        if (state == State.Success && boundEntry.isParentStoryDeleted()) {
            iconView.setImageResource(R.drawable.ic_stories_replies_deleted_24);
            infoTextView.setText(R.string.story_deleted);
        } else if (state == State.Success && !boundEntry.isParentStoryDeleted() && boundEntry.parentStory != null && !boundEntry.parentStory.getStory().canSee) {
            iconView.setImageResource(R.drawable.ic_stories_replies_private_24);
            infoTextView.setText(R.string.story_private);
        } else if (state == State.Failure) {
            iconView.setImageResource(0);
            infoTextView.setText("");
        } else if (state == State.Success) {
            // The first space in the owner name becomes a line break, e.g. "First Last" is shown
            // on two lines; a missing name shows empty.
            String name = !TextUtils.isEmpty(boundEntry.getParentOwnerName()) ? boundEntry.getParentOwnerName() : "";
            parentNameView.setText(name.replaceFirst(" ", "\n"));
            parentNameView.setVisibility(VISIBLE);
            gradientView.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
            infoTextView.setVisibility(GONE);
        }
        // Hidden states return early, so the owner is only told about redraws where the card is
        // visible.
        if (storyView != null) {
            storyView.onParentViewUpdated();
        }
    }

    private void init() {
        // 7dp padding on every side, matching the dp(14) added to the measured size below.
        int offset = Screen.dp(7);
        setPadding(offset, offset, offset, offset);

        setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_stories_parent_card));
        LayoutInflater.from(getContext()).inflate(R.layout.story_parent_view, this);
        parentImage = findViewById(R.id.iv_parent);

        ViewExtKt.setClickListenerSafe(this, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // When the owner was opened from the replies list, a tap finishes its host rather
                // than opening a dialog.
                if (storyView != null && storyView.sourceType == StoriesController.SourceType.REPLIES_LIST && storyView.host != null) {
                    storyView.host.finish();
                } else if (boundEntry.parentStory != null && storyView != null) {
                    if (scaleAnimator != null) {
                        scaleAnimator.cancel();
                        scaleAnimator = null;
                    }
                    StoryEntry entry2 = storyView.getCurrentStory();
                    if (entry2 != null)
                        StoryReporter.reportNavigation(StoryReporter.ViewAction.OPEN_PARENT_STORY, storyView.sourceType, entry2);
                    // The dialog gets a one-element list built from the parent, starts on the
                    // parent owner's id and is tagged with the REPLY_STORY source.
                    StoryViewDialog storyViewDialog = new StoryViewDialog((Activity) getContext(), getParentAsStoriesContainer(), boundEntry.parentStory.getOwner().getId(), new StoryViewDialog.StoryViewAction() {
                        // When the dialog has nothing left to show, the owning story view closes
                        // it with a delay of 100.
                        @Override public void onEmptyBecome() {
                            if (storyView != null)
                                storyView.closeStoryViewDialogWithDelay(100);
                        }

                        @Override public void onDialogClosed() {

                        }

                        @Override public void onStartPreparing() {

                        }

                        @Override public void onCloseButtonAnimationEnd() {

                        }

                        @Override public void onViewHideEnds() {

                        }

                        @Override public void onStartHiding() {

                        }

                        @Override public void onVerticalHide(float factor) {

                        }

                        @Override public void onStoryChanged(StoryEntry currentStory, boolean byUserAction) {

                        }

                        @Override public void onClosing(boolean fromSwipe) {

                        }
                    }, StoriesController.SourceType.REPLY_STORY);
                    // Animates the parent from the card's rectangle to full screen.
                    storyViewDialog.inOutAnimation = StoryViewDialog.InOutAnimation.RectToFullScreen;
                    storyView.showDialog(storyViewDialog);
                }
            }
        });

        infoTextView = (TextView) findViewById(R.id.tv_info_text);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        parentNameView = (TextView) findViewById(R.id.tv_parent_name);

        // A solid-color placeholder is shown until the preview loads.
        parentImage.setPlaceholderImage(new ColorDrawable(0xFF3B3C3D));
        // The loader outcome drives the second state, so a failed preview makes the merged state
        // Failure even after a successful fetch.
        parentImage.setOnLoadCallback(new OnLoadCallback() {
            @Override public void onLoadFailed() {
                setLoadParentStoryImagePreviewState(State.Failure);
            }

            @Override public void onLoaded(int w, int h) {
                setLoadParentStoryImagePreviewState(State.Success);
            }
        });
        gradientView = findViewById(R.id.gradient_corners);

        // The card is 28% of the screen width and height plus dp(14). If dp(14) is 42 px, a
        // 1080x1920 screen gives 302.4+42=344.4 by 537.6+42=579.6, rounded to 344 by 580.
        float width = 28 * Screen.width() / 100.f;
        float height = 28 * Screen.height() / 100.f;

        width += Screen.dp(14);
        height += Screen.dp(14);

        measuredWidth = Math.round(width);
        measuredHeight = Math.round(height);
    }

    /**
     * Returns an empty list when the parent has not been fetched; the click handler checks
     * parentStory before calling this.
     */
    private ArrayList<StoriesContainer> getParentAsStoriesContainer() {
        ArrayList<StoriesContainer> containers = new ArrayList<>();
        if (boundEntry.parentStory != null) {
            containers.add(new StoriesContainer(boundEntry.parentStory.getOwner(), boundEntry.parentStory.getStory()));
        }
        return containers;
    }

    /**
     * Compares the merged state before and after, so changing one part without changing the merged
     * result causes no redraw.
     */
    final void setFetchParentStoryState(State state) {
        log("setFetchParentStoryState to " + state);
        State oldState = getCurrentState();
        fetchState = state;
        if (getCurrentState() != oldState) {
            updateViews();
        }
    }

    final void setLoadParentStoryImagePreviewState(State state) {
        log("setLoadParentStoryImagePreviewState to " + state);
        State oldState = getCurrentState();
        imagePreviewState = state;
        if (getCurrentState() != oldState) {
            updateViews();
        }
    }

    /**
     * Resets both states only for a different entry. Rebinding the same entry keeps the states but
     * still clears the image controller and starts a new fetch.
     */
    public final void bind(StoryEntry entry) {
        if (boundEntry != entry) {
            boundEntry = entry;
            log("Bind to childEntry");
            setLoadParentStoryImagePreviewState(State.Initial);
            setFetchParentStoryState(State.Initial);
        }

        parentImage.setController(null);
        final StoryEntry loadingEntry = boundEntry;

        if (canShowParent()) {
            setFetchParentStoryState(State.InitialLoading);
            // The listener captures the entry at call time; its result is dropped if another entry
            // is bound before the loader answers.
            StoriesLoader.getInstance().loadStories(new ArrayList<StoryEntry>() {{ add(boundEntry); }}, new StoryParentView.StoriesLoadListener(loadingEntry, true));
        } else {
            // With no loadable parent both parts become Success; the resulting redraw hides the
            // card because canShowParent is false.
            setFetchParentStoryState(State.Success);
            setLoadParentStoryImagePreviewState(State.Success);
        }
    }

    /**
     * Binds a fresh StoryEntry filled from the extended one, so it never equals boundEntry and
     * both states are reset on each call.
     */
    public final void bindExtended(StoryEntryExtended entry) {
        StoryEntry entry2 = new StoryEntry();
        entry2.fillFrom(entry);
        bind(entry2);
    }

    /**
     * Overrides only the blank failure layout, and only when not uploading. The state is left as
     * it is, so the next redraw replaces this text.
     */
    public final void showUploadError(boolean uploading) {
        if (getCurrentState() == State.Failure && !uploading) {
            iconView.setImageResource(R.drawable.ic_stories_replies_failed_24);
            infoTextView.setText(R.string.upload_error);
            iconView.setVisibility(VISIBLE);
            infoTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Success needs both parts to succeed. Otherwise the first match in the order InitialLoading,
     * Loading, Failure wins. For example, fetch Success with image Failure gives Failure, and
     * fetch InitialLoading with image Failure gives InitialLoading.
     */
    public State getCurrentState() {
        if (fetchState == State.Success && imagePreviewState == State.Success) {
            return State.Success;
        }
        if (fetchState == State.InitialLoading || imagePreviewState == State.InitialLoading) {
            return State.InitialLoading;
        }
        if (fetchState == State.Loading || imagePreviewState == State.Loading) {
            return State.Loading;
        }
        if (fetchState == State.Failure || imagePreviewState == State.Failure) {
            return State.Failure;
        }
        return State.Initial;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and forces the size computed in init.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickable)
            return false;

        // Shrinks to 95% on a single-pointer press and scales back on up or cancel, over 300 ms
        // with a fast-out-slow-in curve.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (event.getPointerCount() == 1) {
                scaleAnimator = animate().scaleX(0.95f).scaleY(0.95f);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            scaleAnimator = animate().scaleX(1).scaleY(1);
        }

        // The field keeps the last animator between events, so any other action, such as a move,
        // starts that animator again.
        if (scaleAnimator != null) {
            scaleAnimator.setInterpolator(new FastOutSlowInInterpolator()).setDuration(300);
            scaleAnimator.start();
        }
        // Passing the event to the base handler lets the click listener fire.
        return super.onTouchEvent(event);
    }

    public enum State {
        Initial, InitialLoading, Success, Failure, Loading
    }

    private class StoriesLoadListener extends ApiCallback<StoriesContainer> implements StoriesLoader.LoadCallback {
        private final StoryEntry sourceEntry;

        StoriesLoadListener(StoryEntry entry, boolean initialLoad) {
            super(StoryParentView.this.getContext());
            sourceEntry = entry;
        }

        /** The loader has put the parent on the entry, or failed. */
        @Override
        public void onResult(boolean success) {
            // On success the parent is read back from the captured entry; a missing parent is
            // passed on as null, which onSuccess treats as failure.
            if (success)
                onSuccess(sourceEntry.parentStory != null ? new StoriesContainer(sourceEntry.parentStory.getOwner(), sourceEntry.parentStory.getStory()) : null);
            else
                onError(null);
        }

        @Override
        public void onError(VKApiExecutionException ex) {
            // Results for an entry that is no longer bound are ignored
            if (sourceEntry != boundEntry)
                return;
            log("Fetch not success for " + boundEntry + ". Exception: " + ex);
            // Failing both parts makes the merged state Failure regardless of any earlier image
            // result.
            setFetchParentStoryState(State.Failure);
            setLoadParentStoryImagePreviewState(State.Failure);
        }

        @Override
        public void onSuccess(final StoriesContainer container) {
            // Same stale-result check as in onError.
            if (sourceEntry != boundEntry)
                return;
            if (container == null) {
                log("Fetch success, but container is null");
                setFetchParentStoryState(State.Failure);
                setLoadParentStoryImagePreviewState(State.Failure);
            } else {
                log("Fetch success for " + boundEntry);
                setFetchParentStoryState(State.Success);
                // Only the fetch is marked done here. With the preview still Initial the merged
                // state reads Initial until the image callback reports, and the first story's
                // preview URL is what loads.
                parentImage.load(container.stories.get(0).previewUrl);
            }
        }
    }
}
