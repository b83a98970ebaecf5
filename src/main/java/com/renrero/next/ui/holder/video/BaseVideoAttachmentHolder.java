/*
 * Base holder for video attachments that tracks whether its item view is attached to a window and
 * gives a video dialog host the on-screen geometry of the player view. The constructor registers
 * the holder as its own attach listener. The attach callback sets the attached flag and finds the
 * enclosing list, and the geometry methods read it. Subclasses supply the player view through
 * getPlayerView.
 */
package com.renrero.next.ui.holder.video;

import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.vk.media.player.video.VideoResizer;
import com.vk.newsfeed.holders.attachments.AttachmentHolder;
import com.renrero.next.R;
import com.renrero.next.dialog.VideoDialogHost;

public abstract class BaseVideoAttachmentHolder extends AttachmentHolder implements View.OnAttachStateChangeListener, VideoDialogHost {

    /**
     * A shared buffer that isAnimating and getCoverRect both overwrite on every call.
     */
    protected final int[] location = new int[2];
    protected ViewGroup parentList;
    private boolean attached;

    BaseVideoAttachmentHolder(@LayoutRes int layoutId, ViewGroup parent) {
        super(layoutId, parent);
        itemView.addOnAttachStateChangeListener(this);
    }

    /**
     * Returns the attach flag: true between onViewAttachedToWindow and onViewDetachedFromWindow.
     */
    public final boolean isAdPlaying() {
        return attached;
    }

    @Override
    public final Rect getDisplayRect() {
        View view = getPlayerView();
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    @Override
    public void onShowRequested() {
    }

    @Override
    public final boolean isAnimating() {
        // While attached, any non-zero screen position counts as true. A detached view returns
        // false without being measured.
        if (attached) {
            getPlayerView().getLocationOnScreen(location);
            return location[0] != 0 || location[1] != 0;
        }
        return false;
    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void resetPosition() {
    }

    @Override
    public final VideoResizer.VideoFitType getFitType() {
        return VideoResizer.VideoFitType.CROP;
    }

    /**
     * Screen coordinates plus the view size. A view at (10, 200) that is 300×169 gives Rect(10,
     * 200, 310, 369).
     */
    @Override
    public final Rect getCoverRect() {
        View view = getPlayerView();
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    @NonNull
    protected abstract View getPlayerView();

    @Override
    public void onViewAttachedToWindow(View v) {
        attached = true;
        // Looks up R.id.list first and then R.id.recycle in the root view. The first match is
        // cached and kept across later reattachments.
        if (parentList == null)
            parentList = (ViewGroup) v.getRootView().findViewById(R.id.list);
        if (parentList == null)
            parentList = (ViewGroup) v.getRootView().findViewById(R.id.recycle);
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        attached = false;
    }
}
